// Stands in for the IM SDK's kit: a message was recalled.
package io.rong.imkit.event.actionevent;

public class RecallEvent {
}
