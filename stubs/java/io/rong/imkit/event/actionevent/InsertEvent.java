// Stands in for the IM SDK's kit: a message was inserted into the store.
package io.rong.imkit.event.actionevent;

public class InsertEvent {
}
