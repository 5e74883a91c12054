// Stand-in for the meeting module's events (the maker's, not rebuilt): event types named only by the meeting EventBus index.
package cn.rongcloud.sealmeeting.base;

public class Event {
    public static class CallMeetingJumpOtherEvent {}
    public static class ChangeResolutionEvent {}
    public static class ControlNavigationEvent {}
    public static class DoubleClickVideoEvent {}
    public static class EndMeetingEvent {}
    public static class JoinMeetingNeedPasswordEvent {}
    public static class JoinMeetingPasswordErrorEvent {}
    public static class MeetingHostChangeToSelfEvent {}
    public static class MeetingIdentityChangeEvent {}
    public static class MeetingReOrderMemberAndOperatorEvent {}
    public static class MeetingRecordMostTimeEvent {}
    public static class MeetingRecordStatusChangeEvent {}
    public static class MeetingSetTopEvent {}
    public static class MeetingViewPagerCurrentPageEvent {}
    public static class MeetingViewPagerLocatePageEvent {}
    public static class MeetingViewPagerStateChangeEvent {}
    public static class MemberListUserInfoEvent {}
    public static class NotifyScreenJoinHereWhiteEvent {}
    public static class OnReceiveMeetingMemberEvent {}
    public static class OnReceiveMeetingRecordStatusChangeEvent {}
    public static class OnReceiverMessageEvent {}
    public static class OperatorDeviceEvent {}
    public static class OrderSuccessEvent {}
    public static class OrientationChangeEvent {}
    public static class ResultCodeSendEvent {}
    public static class RoomMemberChangeEvent {}
    public static class RoomResourceChangeEvent {}
    public static class SendAllMemberNumEvent {}
    public static class SendJoinMeetingLockStatusEvent {}
    public static class SendJoinMeetingMicAndCameraStatusEvent {}
    public static class SendRCRTCRoomEvent {}
    public static class SendScreenShareResourceEvent {}
    public static class SendUserToScreenFragmentEvent {}
    public static class SendUserToTargetFragmentEvent {}
    public static class SetFragmentEvent {}
    public static class ThumbUriEvent {}
    public static class UserInfoChangeEvent {}
    public static class UserQuitSendVideoToScreenEvent {}
    public static class VideoSendToListFragmentEvent {}
    public static class WhiteBroadRoomEvent {}
}
