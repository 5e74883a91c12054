// Stands in for the IM SDK's kit: messages of a conversation were deleted.
package io.rong.imkit.event.actionevent;

public class DeleteEvent {
}
