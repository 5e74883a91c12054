// Stand-in for the meeting library's signalling events (the maker's, not rebuilt): event types named only by the meeting EventBus index.
package cn.rongcloud.sealmeetinglib.event;

public class LibEvent {
    public static class DeviceControlResultNtfyEvent {}
    public static class MeetingPingMessageEvent {}
    public static class MeetingResourceEvent {}
    public static class MemberOperationEvent {}
    public static class OnOffLineEvent {}
    public static class RequestDeviceControlNtfyEvent {}
    public static class SelfControlCamera {}
    public static class SelfControlMic {}
    public static class ShareResourceRefused {}
}
