// Stands in for the IM SDK's kit: how the conversation screen frames a provider's rows.
package io.rong.imkit.conversation.messgelist.provider;

public class MessageItemProviderConfig {
    public boolean showReadState;
}
