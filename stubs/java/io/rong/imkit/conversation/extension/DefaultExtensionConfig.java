// Stands in for the IM SDK's kit: which plugins the "+" panel offers; the app subclasses it.
package io.rong.imkit.conversation.extension;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public class DefaultExtensionConfig {
    public List<IPluginModule> getPluginModules(Conversation.ConversationType type, String targetId) {
        // Always returns an empty list in this stub, unlike the kit's default config, which offers
        // built-in plugins such as image and file.
        return new ArrayList<>();
    }
}
