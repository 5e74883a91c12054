// Stands in for the IM SDK's kit: opens the kit's screens.
package io.rong.imkit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.rong.imkit.conversation.RongConversationActivity;
import io.rong.imkit.conversationlist.RongSubConversationListActivity;
import io.rong.imlib.model.Conversation;

public class RouteUtils {
    public static final String CONVERSATION_TYPE = "conversationType";
    public static final String TARGET_ID = "targetId";
    public static final String TITLE = "title";

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void routeToConversationActivity(Context context, Conversation.ConversationType type,
            String targetId) {
        start(context, new Intent(context, RongConversationActivity.class)
                .putExtra(CONVERSATION_TYPE, type.getValue()).putExtra(TARGET_ID, targetId));
    }

    public static void routeToSubConversationListActivity(Context context, Conversation.ConversationType type,
            String title) {
        start(context, new Intent(context, RongSubConversationListActivity.class)
                .putExtra(CONVERSATION_TYPE, type.getValue()).putExtra(TITLE, title));
    }
}
