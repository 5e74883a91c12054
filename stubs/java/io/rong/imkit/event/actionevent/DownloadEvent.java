// Stands in for the IM SDK's kit: a media file of a message was downloaded.
package io.rong.imkit.event.actionevent;

public class DownloadEvent {
}
