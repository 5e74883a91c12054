// Stands in for the IM SDK's kit: a step of sending a media message.
package io.rong.imkit.event.actionevent;

public class SendMediaEvent {
}
