// Stands in for the IM SDK's kit: a message changed and its row must be redrawn.
package io.rong.imkit.event.actionevent;

public class RefreshEvent {
}
