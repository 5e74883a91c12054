// Stands in for the IM SDK's kit: all messages of a conversation were cleared.
package io.rong.imkit.event.actionevent;

public class ClearEvent {
}
