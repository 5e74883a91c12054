// Stands in for the IM SDK's kit: the kit's settings and the app's registrations (multi-select actions,
// list behaviour).
package io.rong.imkit.config;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import io.rong.imkit.feature.forward.IClickActions;
import io.rong.imlib.model.Conversation;

public class RongConfigCenter {
    private static final FeatureConfig FEATURE = new FeatureConfig();
    private static final ConversationListConfig LIST = new ConversationListConfig();
    private static final ConversationConfig CONVERSATION = new ConversationConfig();

    public static FeatureConfig featureConfig() {
        return FEATURE;
    }

    public static ConversationListConfig conversationListConfig() {
        return LIST;
    }

    public static ConversationConfig conversationConfig() {
        return CONVERSATION;
    }

    public static class FeatureConfig {
        // The plain conversation screen shows neither quotes nor read receipts.
        public void enableReference(boolean enable) {
        }

        public void enableReadReceipt(Conversation.ConversationType... types) {
        }
    }

    public static class ConversationListConfig {
        private ConversationListBehaviorListener behaviorListener;

        public void setBehaviorListener(ConversationListBehaviorListener listener) {
            behaviorListener = listener;
        }

        public ConversationListBehaviorListener getBehaviorListener() {
            return behaviorListener;
        }
    }

    public static class ConversationConfig {
        private final TreeMap<Integer, IClickActions> moreClickActions = new TreeMap<>();

        /** An action of the multi-select bar, placed by order. */
        public void addMoreClickAction(int order, IClickActions action) {
            moreClickActions.put(order, action);
        }

        public List<IClickActions> getMoreClickActions() {
            return new ArrayList<>(moreClickActions.values());
        }
    }
}
