// Stand-in for the meeting library's RTC events (the maker's, not rebuilt): event types named only by the meeting EventBus index.
package cn.rongcloud.sealmeetinglib.event;

public class RTCEvent {
    public static class NetStateChangeEvent {}
    public static class RemoteUserJoinRoomEvent {}
    public static class RemoteUserLeaveRoomEvent {}
    public static class RemoteUserMuteAudioEvent {}
    public static class RemoteUserMuteVideoEvent {}
    public static class RemoteUserPublishResourceEvent {}
    public static class RemoteUserUnPublishResourceEvent {}
    public static class RoomAudioChangeEvent {}
    public static class SelfOffLineEvent {}
}
