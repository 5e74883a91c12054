// Stands in for the IM SDK's kit: the kit's settings and the app's registrations (message providers,
// multi-select actions, list behaviour).
package io.rong.imkit.config;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider;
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
        private boolean reference;
        private Conversation.ConversationType[] readReceiptTypes = new Conversation.ConversationType[0];

        public void enableReference(boolean enable) {
            reference = enable;
        }

        public boolean isReferenceEnable() {
            return reference;
        }

        public void enableReadReceipt(Conversation.ConversationType... types) {
            readReceiptTypes = types;
        }

        public Conversation.ConversationType[] getReadReceiptTypes() {
            return readReceiptTypes;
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
        private final List<BaseMessageItemProvider<?>> providers = new ArrayList<>();
        private final TreeMap<Integer, IClickActions> moreClickActions = new TreeMap<>();

        /** Rows whose content the provider claims are drawn by it. */
        public void addMessageProvider(BaseMessageItemProvider<?> provider) {
            providers.add(provider);
        }

        public List<BaseMessageItemProvider<?>> getMessageProviders() {
            return providers;
        }

        /** An action of the multi-select bar, placed by order. */
        public void addMoreClickAction(int order, IClickActions action) {
            moreClickActions.put(order, action);
        }

        public List<IClickActions> getMoreClickActions() {
            return new ArrayList<>(moreClickActions.values());
        }
    }
}
