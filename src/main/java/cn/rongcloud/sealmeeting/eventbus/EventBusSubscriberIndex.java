/*
 * Gives EventBus a prebuilt table of which methods on each activity, fragment and the application
 * object receive which event types, on which thread, at what priority and whether as sticky
 * events, so registration can skip scanning those classes by reflection. The static block builds
 * one SimpleSubscriberInfo per subscriber class and stores it in a shared map through putIndex.
 * getSubscriberInfo then answers lookups by exact class. The table only takes effect once an
 * instance of this index is added to the EventBus builder. Each listed method name must match a
 * method declared on that class whose parameter is the listed event type, or registering that
 * class fails.
 */
package cn.rongcloud.sealmeeting.eventbus;

import cn.rongcloud.common.net.event.NetEvent;
import cn.rongcloud.sealmeeting.base.Event;
import cn.rongcloud.sealmeetinglib.event.LibEvent;
import cn.rongcloud.sealmeetinglib.event.RTCEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/** EventBus subscriber method index, keyed by subscriber class. */
public class EventBusSubscriberIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the concrete subscriber class. It is written only inside the static block and only
     * read after that, so lookups need no locking once class initialization has finished.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // Eleven classes are added below, each exactly once, so no put replaces an earlier entry.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Entries built with the three-argument constructor get priority 0 and are not sticky.
        // This set of three handlers is the same one StartMeetingActivity registers.
        putIndex(new SimpleSubscriberInfo(cn.rongcloud.sealmeeting.ui.activity.detail.DetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventJoinMeetingNeedPassword", Event.JoinMeetingNeedPasswordEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventJoinMeetingPasswordError", Event.JoinMeetingPasswordErrorEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventRequestError", Event.ResultCodeSendEvent.class, ThreadMode.MAIN),
        }));

        // initData and onEventSetData are sticky. When the activity registers, EventBus at once
        // hands them the latest MemberListUserInfoEvent or UserInfoChangeEvent posted with
        // postSticky, so data posted before the screen existed still arrives. Its
        // MemberOperationEvent handler has priority 0, below CallMeetingActivity's 100, so
        // CallMeetingActivity is called first when both are registered.
        putIndex(new SimpleSubscriberInfo(cn.rongcloud.sealmeeting.ui.activity.manager.MemberManagerActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveRecordStatusChangeEvent", Event.OnReceiveMeetingRecordStatusChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMeetingRecordMostTime", Event.MeetingRecordMostTimeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("initData", Event.MemberListUserInfoEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEventRoomResourceChangeEvent", Event.RoomResourceChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventSendMembers", Event.SendAllMemberNumEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMeetingMemberMessage", Event.OnReceiveMeetingMemberEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventSetData", Event.UserInfoChangeEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEventRoom", Event.EndMeetingEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", LibEvent.MemberOperationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventSetSelfDevice", LibEvent.RequestDeviceControlNtfyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventResponse", LibEvent.DeviceControlResultNtfyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventRemoteUserPublishResource", RTCEvent.RemoteUserPublishResourceEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventRemoteUserJoinRoom", RTCEvent.RemoteUserJoinRoomEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventRemoteUserMuteVideo", RTCEvent.RemoteUserMuteVideoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventRemoteUserMuteAudio", RTCEvent.RemoteUserMuteAudioEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventRemoteUserLeaveRoom", RTCEvent.RemoteUserLeaveRoomEvent.class, ThreadMode.MAIN),
        }));

        // Only ResultCodeSendEvent is handled here. DetailActivity and StartMeetingActivity take
        // the same event, and each registered instance gets its own call.
        putIndex(new SimpleSubscriberInfo(cn.rongcloud.sealmeeting.ui.activity.info.InfoSetActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventRequestError", Event.ResultCodeSendEvent.class, ThreadMode.MAIN),
        }));

        // EndMeetingEvent also reaches MemberManagerActivity and SettingActivity through a method
        // of the same name. Every registered instance of those classes receives the event, so each
        // screen handles meeting end on its own.
        putIndex(new SimpleSubscriberInfo(cn.rongcloud.sealmeeting.ui.activity.white.WhiteActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onOrientationChangeEvent", Event.OrientationChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMeetingResource", LibEvent.MeetingResourceEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventSetSelfDevice", LibEvent.RequestDeviceControlNtfyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onShareResourceRefusedEvent", LibEvent.ShareResourceRefused.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventQuitWhiteRoom", Event.WhiteBroadRoomEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventRoom", Event.EndMeetingEvent.class, ThreadMode.MAIN),
        }));

        // Priorities set the order against other subscribers on the main thread.
        // DoubleClickVideoEvent at 100 reaches this fragment before CallMeetingActivity at 0. The
        // sticky SendUserToTargetFragmentEvent at 1000 comes before MeetingListFragment's 900. The
        // page-change handler is BACKGROUND: if the event is posted from the main thread, EventBus
        // runs it on its own background thread, so that method cannot assume the UI thread.
        // MeetingListFragment uses the opposite thread modes for these two pager events.
        putIndex(new SimpleSubscriberInfo(cn.rongcloud.sealmeeting.ui.fragment.MeetingScreenFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventViewPagerStateChange", Event.MeetingViewPagerStateChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventViewPagerCurrentPageChange", Event.MeetingViewPagerCurrentPageEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEventUserQuitSendVideoToThis", Event.UserQuitSendVideoToScreenEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventVideoSendTarget", Event.DoubleClickVideoEvent.class, ThreadMode.MAIN, 100, false),
            new SubscriberMethodInfo("onEventIdentityChange", Event.MeetingIdentityChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventSetUserTop", Event.MeetingSetTopEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMeetingMemberMessage", Event.OnReceiveMeetingMemberEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventScreenResource", Event.SendScreenShareResourceEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventSendUserToScreen", Event.SendUserToScreenFragmentEvent.class, ThreadMode.MAIN, 200, true),
            new SubscriberMethodInfo("onEventSendUserToTarget", Event.SendUserToTargetFragmentEvent.class, ThreadMode.MAIN, 1000, true),
            new SubscriberMethodInfo("onEventRoomMemberChange", Event.RoomMemberChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventRoomResourceChange", Event.RoomResourceChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMeetingResource", LibEvent.MeetingResourceEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventReJoinHereWhite", Event.NotifyScreenJoinHereWhiteEvent.class, ThreadMode.MAIN),
        }));

        // The IMConnectionStatusChangeEvent type comes from a different Event class than the
        // imported one, so it is fully qualified. Its priority of 100 puts this activity ahead of
        // CallMeetingActivity, which receives the same event at 0.
        putIndex(new SimpleSubscriberInfo(cn.rongcloud.sealmeeting.ui.activity.main.MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onImConnectionOffLineEvent", cn.rongcloud.rce.lib.event.Event.IMConnectionStatusChangeEvent.class, ThreadMode.MAIN, 100, false),
            new SubscriberMethodInfo("onEventOrderSuccess", Event.OrderSuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventUserPortraitChangeEvent", Event.ThumbUriEvent.class, ThreadMode.MAIN),
        }));

        // This repeats DetailActivity's handlers as a separate entry because lookup matches the
        // exact class only.
        putIndex(new SimpleSubscriberInfo(cn.rongcloud.sealmeeting.ui.activity.start.StartMeetingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventJoinMeetingNeedPassword", Event.JoinMeetingNeedPasswordEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventJoinMeetingPasswordError", Event.JoinMeetingPasswordErrorEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventRequestError", Event.ResultCodeSendEvent.class, ThreadMode.MAIN),
        }));

        // Most of this activity's handlers run on the main thread at priority 0.
        // onEventReceiveRCRTCRoom is sticky, so on registration it receives the last
        // SendRCRTCRoomEvent posted with postSticky. onEventOperationChanged at 100 takes
        // MemberOperationEvent before MemberManagerActivity does. DoubleClickVideoEvent and
        // IMConnectionStatusChangeEvent, by contrast, reach this activity after the
        // higher-priority fragment and MainActivity.
        putIndex(new SimpleSubscriberInfo(cn.rongcloud.sealmeeting.ui.activity.call.CallMeetingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onImConnectionOffLineEvent", cn.rongcloud.rce.lib.event.Event.IMConnectionStatusChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNetworkAbleEvent", NetEvent.NetworkAbleEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOffLineEvent", LibEvent.OnOffLineEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventViewPagerLocate", Event.MeetingViewPagerLocatePageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventClickVideoItem", Event.ControlNavigationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSetOrientationEvent", Event.CallMeetingJumpOtherEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onReceiveMessage", Event.OnReceiverMessageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventReceiveRCRTCRoom", Event.SendRCRTCRoomEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEventVideoSendTarget", Event.DoubleClickVideoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventSetFragment", Event.SetFragmentEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMeetingReOrder", Event.MeetingReOrderMemberAndOperatorEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMeetingPingMessage", LibEvent.MeetingPingMessageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMeetingMemberMessage", Event.OnReceiveMeetingMemberEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventNetStateChange", RTCEvent.NetStateChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMeetingResource", LibEvent.MeetingResourceEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventSetUserTop", Event.MeetingSetTopEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventOperationChanged", LibEvent.MemberOperationEvent.class, ThreadMode.MAIN, 100, false),
            new SubscriberMethodInfo("onReceiveRecordStatusChangeEvent", Event.OnReceiveMeetingRecordStatusChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMeetingRecordStatusChange", Event.MeetingRecordStatusChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventSetSelfDevice", LibEvent.RequestDeviceControlNtfyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventResponse", LibEvent.DeviceControlResultNtfyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventOperatorDevice", Event.OperatorDeviceEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventSelfControlMic", LibEvent.SelfControlMic.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventSelfControlCamera", LibEvent.SelfControlCamera.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventChangeResolution", Event.ChangeResolutionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventRoomAudioChange", RTCEvent.RoomAudioChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventRemoteUserPublishResource", RTCEvent.RemoteUserPublishResourceEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventRemoteUserUnPublishResource", RTCEvent.RemoteUserUnPublishResourceEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventRemoteUserJoinRoom", RTCEvent.RemoteUserJoinRoomEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventRemoteUserMuteVideo", RTCEvent.RemoteUserMuteVideoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventRemoteUserMuteAudio", RTCEvent.RemoteUserMuteAudioEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventSelfOffLine", RTCEvent.SelfOffLineEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventRemoteUserLeaveRoom", RTCEvent.RemoteUserLeaveRoomEvent.class, ThreadMode.MAIN),
        }));

        // Two handlers are sticky: SendUserToTargetFragmentEvent at 900, which runs after
        // MeetingScreenFragment's 1000, and RoomResourceChangeEvent at 0. The screen fragment's
        // RoomResourceChangeEvent handler is not sticky. The pager state handler is BACKGROUND, so
        // it runs off the UI thread whenever the event is posted from the main thread.
        putIndex(new SimpleSubscriberInfo(cn.rongcloud.sealmeeting.ui.fragment.MeetingListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventViewPagerStateChange", Event.MeetingViewPagerStateChangeEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEventViewPagerCurrentPageChange", Event.MeetingViewPagerCurrentPageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOrientationChangeEvent", Event.OrientationChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventSendUserToTarget", Event.SendUserToTargetFragmentEvent.class, ThreadMode.MAIN, 900, true),
            new SubscriberMethodInfo("onEventIdentityChange", Event.MeetingIdentityChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMeetingMemberMessage", Event.OnReceiveMeetingMemberEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventVideoSendToListFragment", Event.VideoSendToListFragmentEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventSetUserTop", Event.MeetingSetTopEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventRoomMemberChange", Event.RoomMemberChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventRoomResourceChange", Event.RoomResourceChangeEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // Two overloads share the name onEventMainThread. SimpleSubscriberInfo finds a method by
        // name and event type together, so each one resolves to its own parameter type:
        // NetErrorCodeEvent or LibNetErrorCodeEvent.
        putIndex(new SimpleSubscriberInfo(cn.rongcloud.sealmeeting.MeetingApp.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventMainThread", NetEvent.NetErrorCodeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", NetEvent.LibNetErrorCodeEvent.class, ThreadMode.MAIN),
        }));

        // ThumbUriEvent also goes to MainActivity, and both handlers are at priority 0, so
        // priority sets no order between them. RequestDeviceControlNtfyEvent is handled here as
        // well as in MemberManagerActivity, WhiteActivity and CallMeetingActivity.
        putIndex(new SimpleSubscriberInfo(cn.rongcloud.sealmeeting.ui.activity.setting.SettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventRoom", Event.EndMeetingEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onReceiveHostChangeMicAndCamera", Event.SendJoinMeetingMicAndCameraStatusEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onReceiveHostChangeMeetingLockStatus", Event.SendJoinMeetingLockStatusEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onReceiveMeetingHostChangeToSelf", Event.MeetingHostChangeToSelfEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventSetSelfDevice", LibEvent.RequestDeviceControlNtfyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventUserPortraitChangeEvent", Event.ThumbUriEvent.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Keys on the class the info object reports. A second info for the same class would silently
     * replace the first, which is why each class is added once.
     */
    private static void putIndex(SubscriberInfo info) {
        // HashMap.put is not synchronized. That is fine here only because the static initializer
        // alone calls it.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * EventBus asks for each class while it gathers subscriber methods during register. The match
     * is on the exact Class object, so a subclass of an indexed activity does not inherit its
     * parent's entry from this table.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // A single map lookup by class gives either the prebuilt info or null.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        // Both branches return the lookup result as it is. The check only makes the two outcomes
        // explicit.
        if (info != null) {
            return info;
        } else {
            // Null tells EventBus that the class is not indexed. EventBus then finds that class's
            // subscriber methods by reflection instead.
            return null;
        }
    }
}
