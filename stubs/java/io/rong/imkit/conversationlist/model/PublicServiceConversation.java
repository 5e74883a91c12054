// Stands in for the IM SDK's kit: a row of a public-service or system conversation.
package io.rong.imkit.conversationlist.model;

import android.content.Context;

import io.rong.imlib.model.Conversation;

public class PublicServiceConversation extends BaseUiConversation {
    public PublicServiceConversation(Context context, Conversation conversation) {
        super(context, conversation);
    }
}
