/*
 * Keeps app-wide values such as login identity, tokens, server endpoints, and current-meeting
 * flags and settings in one singleton, which reads and writes each value by a string key through
 * SPUtil. Callers must call init with a Context before any other accessor, because every read and
 * write passes that stored context to SPUtil. Boolean, int and Long values come back by casting
 * SPUtil.get with a typed default, so each key must always be written with the same value type.
 * Two string lists are stored as Gson JSON text. clearMeetingInfo resets most meeting entries
 * together, and quitLogin hands the whole store to SPUtil.clear. The server and settingH5List
 * fields are held only in memory.
 */
package cn.rongcloud.common.manager;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import cn.rongcloud.common.util.SPUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @类名: CacheManager
 */
public class CacheManager {

    //     缓存的用户id：用户id
    private static final String USER_ID = "user_id";
    // 缓存的用户电话：用户电话
    private static final String USER_PHONE = "user_phone";
    //缓存的用户名称：用户名称
    private static final String USER_NAME = "user_name";
    //     缓存的用户头像：用户头像
    private static final String USER_PORTRAIT = "user_portrait";
    //     缓存的用户是否是新用户：是否新用户
    private static final String USER_IS_NEW_USER = "user_is_new_user";
    //     缓存的用户登录token：用户登录token
    private static final String IM_TOKEN = "im_token";
    //     缓存的用户是否登录：用户是否登录
    private static final String IS_LOGIN = "is_login";
    //     TBS是否初始化完成
    private static final String TBS_INIT_FINISH = "tbs_init_finish";
    //  用户个人会议号
    private static final String USER_MEETING_CODE = "user_meeting_code";
    //  用户个人会议号密码
    private static final String USER_MEETING_PASSWORD = "user_meeting_password";
    //    会议id：会议id
    private static final String MEETING_ID = "meeting_id";
    /**
     * Written by cacheMeetingCallCode and reset to empty text by clearMeetingInfo along with the
     * other current-meeting string keys.
     */
    private static final String MEETING_CALL_CODE = "meeting_call_code";
    //    会议创建者id：会议创建者id
    private static final String HOST_ID = "host_id";
    //     会议讲演者id：会议讲演者id
    private static final String SPEAKER_ID = "speaker_id";
    //    会议音视频id：会议音视频id
    private static final String SESSION_ID = "session_id";
    //    置顶聊天id列表
    private static final String SET_TOP_ID = "set_top_id";
    //    是否打开日志：是否打开日志
    private static final String IS_OPEN_DEBUG = "is_open_debug";

    //    音视频地址：offline_uri
    private static final String OFFLINE_URI = "offline_uri";

    /**
     * Holds the string form of a Uri; like OFFLINE_URI, it is read back as text with an empty
     * default, not as a Uri.
     */
    private static final String LARGE_URI = "large_uri";
    //  rcmt token
    private static final String RCMT_TOKEN = "rcmt_token";

    /**
     * Read through getAuth with an empty-text default, so a missing value and an empty value look
     * the same to callers.
     */
    private static final String AUTH = "auth";

    private static final String DEVICE_ID = "device_id";

    //    分享链接
    private static final String SHARE_LINK = "share_link";
    //    分享BASE链接
    private static final String SHARE_BASE_URL = "share_base_url";

    /**
     * These four flags and ids are all reset by clearMeetingInfo; MEETING_IS_CALL is also the only
     * entry that clearMeetingPart resets.
     */
    private static final String MEETING_HOST_STREAM_ID = "meeting_host_stream_id";
    private static final String MEETING_IS_CALL = "meeting_is_call";
    private static final String WHITE_IS_CALL = "white_is_call";
    private static final String MEETING_SAVE_PUBLISH_STATUS = "meeting_save_publish_def_status";

    /**
     * Stored as free text by cacheMeetingResolution; this class does not check its format.
     */
    private static final String MEETING_RESOLUTION = "meeting_resolution";

    /**
     * The setters for this key and the three below store a null argument as empty text.
     */
    private static final String MEETING_RESOURCE_EXTRA = "meeting_resource_extra";
    private static final String MEETING_USER_NAME = "meeting_user_name";
    private static final String MEETING_SCREEN_USER = "meeting_screen_userId";
    private static final String MEETING_SWITCH_SCREEN_USER = "meeting_switch_screen_user";

    /**
     * The start and end time, both pager counts, and the share-email time are not reset by
     * clearMeetingInfo; they keep their last values until overwritten or until quitLogin clears
     * the store.
     */
    private static final String MEETING_START_TIME = "meeting_start_time";
    private static final String MEETING_END_TIME = "meeting_end_time";
    /**
     * The pager count is kept as a Long, but the current pager position below is kept as an int;
     * their getters cast to those exact types.
     */
    private static final String MEETING_VIEWPAGER_COUNT = "meeting_viewPager_count";
    private static final String MEETING_VIEWPAGER_CURRENT_COUNT = "meeting_viewPager_current_count";

    private static final String MEETING_SHARE_EMAIL_TIME = "meeting_share_email";

    /**
     * Lock, join-mic and join-camera settings all default to false when unset and are reset to
     * false by clearMeetingInfo.
     */
    private static final String MEETING_SETTING_LOCK_STATUS = "meeting_setting_lock_status";
    private static final String MEETING_SETTING_USER_JOIN_MIC_STATUS = "meeting_setting_user_join_mic_status";
    private static final String MEETING_SETTING_USER_JOIN_VIDEO_STATUS = "meeting_setting_user_join_video_status";
    private static final String MEETING_AUDIO_STATUS = "audio_status";
    private static final String MEETING_VIDEO_STATUS = "video_status";
    private static final String MEETING_RECORD_STATUS = "meeting_record_status";
    /**
     * These keys are camelCase unlike the snake_case ones above; saved entries are found only by
     * these exact strings, so changing a value loses access to what was already stored.
     */
    private static final String EXCLUSIVE_ENABLED_PWD = "enabledJoinMeetingPwd";
    private static final String EXCLUSIVE_PWD = "userExclusiveMeetingPwd";
    private static final String START_MEETING = "userStartMeeting";
    /**
     * Stored as JSON text of a string list, the same way as START_MEETING.
     */
    private static final String TEAM_PERMISSION = "teamPermissions";
    //  存储白板server
    private static final String WHITE_BOARD_SERVER_API = "whiteBoardServerApi";
    //  存储录像地址server
    private static final String RECORD_DOWNLOAD_SERVER_API = "recordDownloadServerApi";
    //图片上传的类型
    private static final String MEDIA_UPLOAD_IMG_TYPE = "mediaUploadImgType";
    //图片下载的server
    private static final String MEDIA_DOWNLOAD_SERVER_API = "mediaDownloadServerApi";
    //图片上传的server
    private static final String MEDIA_UPLOAD_SERVER_API = "mediaUploadServerApi";
    /**
     * Unlike the other server API keys, its setter stores the argument as given without turning
     * null into empty text.
     */
    private static final String MEETING_LIB_SERVER_API = "meetingLibServerApi";
    private static final String DEVICE_TYPE = "device_type";
    /**
     * A generic status string, read with an empty-text default through getStatus.
     */
    private static final String STATUS = "status";
    //存储cookie
    private static final String COOKIE = "cookie";
    /**
     * Read through getMomentBaseUrl with an empty-text default.
     */
    private static final String MOMENT_BASE_URL = "moment_base_url";

    /**
     * Stays null until init runs; every cache and get method passes it to SPUtil unchanged.
     */
    private Context context = null;

    /**
     * Public and filled from outside this class; getH5Bean searches it, and a null list means
     * every lookup returns a fresh empty bean.
     */
    public ArrayList<SettingUrlBean> settingH5List;

    /**
     * Public, so it can be assigned directly as well as through setServer; it is kept in memory
     * only, so quitLogin does not reset it.
     */
    public String server;

    /**
     * 单例管理CacheManager
     */
    private CacheManager() {
    }

    public String getServer() {
        // Maps a null server to empty text, so callers can concatenate or compare without a null
        // check.
        return server == null ? "" : server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void init(Context context) {
        // Must be called before any other instance method.
        this.context = context;
    }

    public static CacheManager getInstance() {
        // The instance is created once, when the holder class is first initialized on the first
        // getInstance call; the private constructor blocks any other instance.
        return CacheManagerHelper.INSTANCE;
    }

    private static class CacheManagerHelper {
        private static final CacheManager INSTANCE = new CacheManager();
    }

    /**
     * 缓存token
     */
    public void cacheToken(String token) {
        // The log line records only that a save happened, not the token value.
        Log.d("CacheManager", "保存token");
        SPUtil.put(context, IM_TOKEN, token);
    }

    public void cacheCookie(HashSet<String> external) {
        // The whole HashSet is stored under one key; getCookie reads it back with the same cast.
        SPUtil.put(context, COOKIE, external);
    }

    public HashSet<String> getCookie() {
        // When nothing is stored, a new empty HashSet is passed as the default, so a caller that
        // changes it does not affect any stored value.
        return (HashSet<String>) SPUtil.get(context, COOKIE, new HashSet<>());
    }

    /**
     * Scans settingH5List in order and returns the first entry whose code equals the argument; a
     * later duplicate code is never returned.
     */
    public SettingUrlBean getH5Bean(String code) {
        if (settingH5List == null) {
            // A null list and a missing code both give a new SettingUrlBean that is not in the
            // list, so changes to it are not kept.
            return new SettingUrlBean();
        }
        for (SettingUrlBean settingUrlBean : settingH5List) {
            if (settingUrlBean.getCode().equals(code)) {
                return settingUrlBean;
            }
        }
        return new SettingUrlBean();
    }


    public void cacheMeetingStatusIsLock(boolean isLock) {
        SPUtil.put(context, MEETING_SETTING_LOCK_STATUS, isLock);
    }

    public boolean getMeetingLockStatus() {
        // Casts the Object from SPUtil.get to boolean; the false default is used when the key is
        // unset, including after clearMeetingInfo writes false explicitly.
        return (boolean) SPUtil.get(context, MEETING_SETTING_LOCK_STATUS, false);
    }

    public void cacheMeetingJoinIsCloseMic(boolean isClose) {
        SPUtil.put(context, MEETING_SETTING_USER_JOIN_MIC_STATUS, isClose);
    }

    public boolean getMeetingJoinIsCloseMic() {
        return (boolean) SPUtil.get(context, MEETING_SETTING_USER_JOIN_MIC_STATUS, false);
    }


    public void cacheMeetingAudioStatus(boolean status) {
        SPUtil.put(context, MEETING_AUDIO_STATUS, status);
    }

    public boolean getMeetingAudioStatus() {
        return (boolean) SPUtil.get(context, MEETING_AUDIO_STATUS, false);
    }

    public void cacheMeetingVideoStatus(boolean status) {
        SPUtil.put(context, MEETING_VIDEO_STATUS, status);
    }

    public boolean getMeetingVideoStatus() {
        return (boolean) SPUtil.get(context, MEETING_VIDEO_STATUS, false);
    }


    public void cacheMeetingJoinIsCloseCamera(boolean isClose) {
        SPUtil.put(context, MEETING_SETTING_USER_JOIN_VIDEO_STATUS, isClose);
    }

    public boolean getMeetingJoinIsCloseCamera() {
        return (boolean) SPUtil.get(context, MEETING_SETTING_USER_JOIN_VIDEO_STATUS, false);
    }

    public void cacheMeetingRecordStatus(boolean status) {
        SPUtil.put(context, MEETING_RECORD_STATUS, status);
    }

    public boolean getMeetingRecordStatus() {
        return (boolean) SPUtil.get(context, MEETING_RECORD_STATUS, false);
    }

    public void cacheUserMeetingPwdStatus(boolean enabled) {
        SPUtil.put(context, EXCLUSIVE_ENABLED_PWD, enabled);
    }

    public boolean getUserMeetingPwdStatus() {
        return (boolean) SPUtil.get(context, EXCLUSIVE_ENABLED_PWD, false);
    }

    public void cacheUserMeetingExclusivePwd(String pwd) {
        // A null password is stored as empty text.
        pwd = pwd == null ? "" : pwd;
        SPUtil.put(context, EXCLUSIVE_PWD, pwd);
    }

    public String getUserMeetingExclusivePwd() {
        return SPUtil.get(context, EXCLUSIVE_PWD);
    }

    public void cacheUserStartMeeting(List<String> list) {
        // A non-null list is stored as JSON text, so ["a","b"] is saved as the string ["a","b"]; a
        // null list passes an empty ArrayList object to SPUtil instead of text.
        Object result = list == null ? new ArrayList<String>() : new Gson().toJson(list);
        SPUtil.put(context, START_MEETING, result);
    }

    public List<String> getUserStartMeeting() {
        String result = SPUtil.get(context, START_MEETING);
        // Gson parses with the raw List.class, so a stored ["a","b"] comes back as a list holding
        // the two strings "a" and "b".
        return new Gson().fromJson(result, List.class);
    }

    public void cacheUserTeamPermissions(List<String> list) {
        // Same encoding as cacheUserStartMeeting, under the team-permission key.
        Object result = list == null ? new ArrayList<String>() : new Gson().toJson(list);
        SPUtil.put(context, TEAM_PERMISSION, result);
    }

    public List<String> getUserTeamPermissions() {
        String result = SPUtil.get(context, TEAM_PERMISSION);
        // Decoded with raw List.class in the same way as getUserStartMeeting.
        return new Gson().fromJson(result, List.class);
    }

    public void cachePhone(String phone) {
        SPUtil.put(context, USER_PHONE, phone);
    }

    public void cacheUserName(String name) {
        SPUtil.put(context, USER_NAME, name);
    }

    public String getUserName() {
        return SPUtil.get(context, USER_NAME);
    }

    public void cacheShareLink(String link) {
        SPUtil.put(context, SHARE_LINK, link);
    }

    public String getShareLink() {
        return SPUtil.get(context, SHARE_LINK);
    }

    public void cacheShareBaseUrl(String url) {
        SPUtil.put(context, SHARE_BASE_URL, url);
    }

    public String getShareBaseUrl() {
        return SPUtil.get(context, SHARE_BASE_URL);
    }

    public void cacheMeetingHostStreamUserId(String userId) {
        SPUtil.put(context, MEETING_HOST_STREAM_ID, userId);
    }

    public String getMeetingHostStreamUserId() {
        return SPUtil.get(context, MEETING_HOST_STREAM_ID);
    }

    public void cacheMeetingCallCode(String callCode) {
        SPUtil.put(context, MEETING_CALL_CODE, callCode);
    }

    public String getMeetingCallCode() {
        return SPUtil.get(context, MEETING_CALL_CODE);
    }

    public void cacheMeetingCallStatus(boolean isCall) {
        SPUtil.put(context, MEETING_IS_CALL, isCall);
    }

    public boolean getMeetingCallStatus() {
        return (boolean) SPUtil.get(context, MEETING_IS_CALL, false);
    }

    public void cacheWhiteCallStatus(boolean status) {
        SPUtil.put(context, WHITE_IS_CALL, status);
    }

    public boolean getWhiteCallStatus() {
        return (boolean) SPUtil.get(context, WHITE_IS_CALL, false);
    }

    public void cacheMeetingPublishDefStatus(boolean status) {
        SPUtil.put(context, MEETING_SAVE_PUBLISH_STATUS, status);
    }

    public boolean getMeetingPublishDefStatus() {
        return (boolean) SPUtil.get(context, MEETING_SAVE_PUBLISH_STATUS, false);
    }

    public void cacheMeetingResolution(String resolution) {
        SPUtil.put(context, MEETING_RESOLUTION, resolution);
    }

    public String getMeetingResolution() {
        return SPUtil.get(context, MEETING_RESOLUTION);
    }

    public void cacheMeetingResource(String resource) {
        // A null resource is stored as empty text so later reads get a string; the three setters
        // below do the same.
        resource = resource == null ? "" : resource;
        SPUtil.put(context, MEETING_RESOURCE_EXTRA, resource);
    }

    public String getMeetingResource() {
        return SPUtil.get(context, MEETING_RESOURCE_EXTRA);
    }

    public void cacheMeetingUserName(String userName) {
        userName = userName == null ? "" : userName;
        SPUtil.put(context, MEETING_USER_NAME, userName);
    }

    public String getMeetingUserName() {
        return SPUtil.get(context, MEETING_USER_NAME);
    }

    public void cacheMeetingScreenUserId(String userId) {
        userId = userId == null ? "" : userId;
        SPUtil.put(context, MEETING_SCREEN_USER, userId);
    }

    public String getMeetingScreenUserId() {
        return SPUtil.get(context, MEETING_SCREEN_USER);
    }

    public void cacheMeetingSwitchScreenUserId(String userId) {
        userId = userId == null ? "" : userId;
        SPUtil.put(context, MEETING_SWITCH_SCREEN_USER, userId);
    }

    public String getMeetingSwitchScreenUserId() {
        return SPUtil.get(context, MEETING_SWITCH_SCREEN_USER);
    }

    public void cacheMeetingStartTime(Long result) {
        // The boxed Long is stored as is; getMeetingStartTime casts the read value back to Long.
        SPUtil.put(context, MEETING_START_TIME, result);
    }

    public Long getMeetingStartTime() {
        // Long.parseLong("0") gives 0L, so the default is a Long that matches the cast; an unset
        // start time reads as 0.
        return (Long) SPUtil.get(context, MEETING_START_TIME, Long.parseLong("0"));
    }

    public void cacheMeetingViewPagerCount(Long result) {
        SPUtil.put(context, MEETING_VIEWPAGER_COUNT, result);
    }

    public Long getMeetingViewPagerCount() {
        return (Long) SPUtil.get(context, MEETING_VIEWPAGER_COUNT, Long.parseLong("0"));
    }

    public void cacheMeetingViewPagerCurrentCount(int result) {
        // Stored as an int; writing a Long under this key would make the int cast in the getter
        // fail.
        SPUtil.put(context, MEETING_VIEWPAGER_CURRENT_COUNT, result);
    }

    public int getMeetingViewPagerCurrentCount() {
        // An unset position reads as 0, the same value clearMeetingInfo writes.
        return (int) SPUtil.get(context, MEETING_VIEWPAGER_CURRENT_COUNT, 0);
    }

    public void cacheMeetingEndTime(Long result) {
        SPUtil.put(context, MEETING_END_TIME, result);
    }

    public Long getMeetingEndTime() {
        // Like the start time, an unset end time reads as 0L.
        return (Long) SPUtil.get(context, MEETING_END_TIME, Long.parseLong("0"));
    }

    public void cacheMeetingShareEmailTime(String result) {
        SPUtil.put(context, MEETING_SHARE_EMAIL_TIME, result);
    }

    public String getMeetingShareEmailTime() {
        return SPUtil.get(context, MEETING_SHARE_EMAIL_TIME);
    }

    public String getUserPhone() {
        return SPUtil.get(context, USER_PHONE);
    }

    public void cacheUserPortrait(String portrait) {
        SPUtil.put(context, USER_PORTRAIT, portrait);
    }

    public String getUserPortrait() {
        return SPUtil.get(context, USER_PORTRAIT);
    }

    public void cacheUserPersonalMeetingNumber(String code) {
        SPUtil.put(context, USER_MEETING_CODE, code);
    }

    public String getUserPersonalMeetingNumber() {
        return SPUtil.get(context, USER_MEETING_CODE);
    }

    public void cacheMeetingId(String meetingId) {
        SPUtil.put(context, MEETING_ID, meetingId);
    }

    public String getMeetingId() {
        return SPUtil.get(context, MEETING_ID);
    }

    public void cacheIsNewUser(boolean isNew) {
        SPUtil.put(context, USER_IS_NEW_USER, isNew);
    }

    public boolean isNewUser() {
        // An unset flag reads as false.
        return (boolean) SPUtil.get(context, USER_IS_NEW_USER, false);
    }

    /**
     * 缓存用户id
     */
    public void cacheUserId(String userId) {
        SPUtil.put(context, USER_ID, userId);
    }

    public void cacheAuth(String auth) {
        SPUtil.put(context, AUTH, auth);
    }

    public void cacheDeviceId(String deviceId) {
        SPUtil.put(context, DEVICE_ID, deviceId);
    }

    public String getDeviceId() {
        // An unset device id reads as empty text rather than null.
        return (String) SPUtil.get(context, DEVICE_ID, "");
    }

    public String getAuth() {
        return (String) SPUtil.get(context, AUTH, "");
    }

    /**
     * 从缓存取token
     */
    public String getToken() {
        // Uses the two-argument SPUtil.get with no explicit default, unlike getAuth or
        // getDeviceId.
        return SPUtil.get(context, IM_TOKEN);
    }

    public String getUserId() {
        return SPUtil.get(context, USER_ID);
    }

    public void cacheIsLogin(Boolean isLogin) {
        // Stored as a boxed Boolean; getIsLogin casts back to Boolean with a false default.
        SPUtil.put(context, IS_LOGIN, isLogin);
    }

    public Boolean getIsLogin() {
        return (Boolean) SPUtil.get(context, IS_LOGIN, false);
    }

    public void cacheIsOpenDebug(boolean isDebug) {
        SPUtil.put(context, IS_OPEN_DEBUG, isDebug);
    }

    public boolean getIsOpenDebug() {
        return (boolean) SPUtil.get(context, IS_OPEN_DEBUG, false);
    }

    public void quitLogin() {
        // Clears everything SPUtil holds for this context, meeting entries included; the in-memory
        // server and settingH5List are left as they are.
        SPUtil.clear(context);
    }

    /**
     * Writes empty text to every current-meeting string key and false or 0 to the meeting flags
     * and pager position; times, pager count, share-email time, and user and login values are left
     * unchanged.
     */
    public void clearMeetingInfo() {
        cacheMeetingId("");
        cacheMeetingHostId("");
        cacheMeetingUserName("");
        cacheMeetingSpeakerId("");
        cacheMeetingCallCode("");
        cacheShareLink("");
        cacheMeetingSessionId("");
        cacheMeetingHostStreamUserId("");
        cacheMeetingResource("");
        cacheMeetingResolution("");
        cacheMeetingScreenUserId("");
        cacheMeetingSwitchScreenUserId("");
        cacheMeetingCallStatus(false);
        cacheMeetingAudioStatus(false);
        cacheMeetingVideoStatus(false);
        cacheMeetingJoinIsCloseMic(false);
        cacheMeetingJoinIsCloseCamera(false);
        cacheMeetingStatusIsLock(false);
        cacheMeetingPublishDefStatus(false);
        cacheWhiteCallStatus(false);
        cacheMeetingRecordStatus(false);
        cacheMeetingViewPagerCurrentCount(0);
    }

    public void clearMeetingPart() {
        // Resets only the call flag; every other meeting entry is left for clearMeetingInfo.
        cacheMeetingCallStatus(false);
    }

    /**
     * 缓存会议房主id
     */
    public void cacheMeetingHostId(String hostId) {
        // isHost compares against this value, so it must be written before host checks give a true
        // result.
        SPUtil.put(context, HOST_ID, hostId);
    }

    public String getMeetingHostId() {
        return SPUtil.get(context, HOST_ID);
    }

    public void cacheMeetingSessionId(String sessionId) {
        SPUtil.put(context, SESSION_ID, sessionId);
    }

    public String getMeetingSessionId() {
        return SPUtil.get(context, SESSION_ID);
    }

    /**
     * 缓存会议演讲者id
     */
    public void cacheMeetingSpeakerId(String speakerId) {
        SPUtil.put(context, SPEAKER_ID, speakerId);
    }

    public String getMeetingSpeakerId() {
        return SPUtil.get(context, SPEAKER_ID);
    }

    /**
     * 缓存置顶聊天id列表
     */
    public void cacheStringSet(Set<String> set) {
        SPUtil.putSet(context, SET_TOP_ID, set);
    }

    public Set<String> getStringSet() {
        return SPUtil.getSet(context, SET_TOP_ID);
    }

    /**
     * 当期用户是否是会议的创建者
     */
    public boolean isHost(String userId) {
        // Compares the stored host id with the argument; with "u1" stored, isHost("u1") is true
        // and isHost("u2") is false.
        return getMeetingHostId().equals(userId);
    }

    /**
     * 当期用户是否是会议的讲演者
     */
    public boolean isSpeaker(String userId) {
        // Works like isHost but uses the stored speaker id.
        return getMeetingSpeakerId().equals(userId);
    }

    public void cacheOffLineUri(Uri uri) {
        // The uri must be non-null, because toString is called on it; only its string form is
        // stored, so getOffLineUri returns text that callers parse back into a Uri if they need
        // one.
        SPUtil.put(context, OFFLINE_URI, uri.toString());
    }

    public void cacheLargeUri(Uri uri) {
        // Same rule as cacheOffLineUri: a non-null uri, stored as text.
        SPUtil.put(context, LARGE_URI, uri.toString());
    }

    public String getOffLineUri() {
        return (String) SPUtil.get(context, OFFLINE_URI, "");
    }

    public String getLargeUri() {
        return (String) SPUtil.get(context, LARGE_URI, "");
    }

    public void cacheRcmtToken(String token) {
        SPUtil.put(context, RCMT_TOKEN, token);
    }

    public String getRcmtToken() {
        // An unset token reads as empty text.
        return (String) SPUtil.get(context, RCMT_TOKEN, "");
    }

    public void cacheDeviceType(String deviceType) {
        SPUtil.put(context, DEVICE_TYPE, deviceType);
    }

    public String getDeviceType() {
        return (String) SPUtil.get(context, DEVICE_TYPE, "");
    }

    public void cacheStatus(String status) {
        SPUtil.put(context, STATUS, status);
    }

    public String getStatus() {
        return (String) SPUtil.get(context, STATUS, "");
    }

    public void cacheWhiteBoardServerApi(String whiteBoardServerApi) {
        // A null argument is stored as empty text; the record, media download and media upload
        // server setters below do the same.
        SPUtil.put(context, WHITE_BOARD_SERVER_API, whiteBoardServerApi == null ? "" : whiteBoardServerApi);
    }

    public void cacheRecordDownloadServerApi(String recordServerApi) {
        SPUtil.put(context, RECORD_DOWNLOAD_SERVER_API, recordServerApi == null ? "" : recordServerApi);
    }

    public void cacheMediaUploadImgType(int mediaUploadImgType) {
        // Stored as an int; getMediaUploadImgType reads it back with a 0 default.
        SPUtil.put(context, MEDIA_UPLOAD_IMG_TYPE, mediaUploadImgType);
    }

    public void cacheMediaDownloadServerApi(String mediaDownloadServerApi) {
        SPUtil.put(context, MEDIA_DOWNLOAD_SERVER_API, mediaDownloadServerApi == null ? "" : mediaDownloadServerApi);
    }

    public void cacheMediaUploadServerApi(String mediaUploadServerApi) {
        SPUtil.put(context, MEDIA_UPLOAD_SERVER_API, mediaUploadServerApi == null ? "" : mediaUploadServerApi);
    }

    public void cacheMeetingLibServerApi(String meetingLibServerApi) {
        // The argument is stored as given; getMeetingLibServerApi still returns empty text when
        // the key is unset.
        SPUtil.put(context, MEETING_LIB_SERVER_API, meetingLibServerApi);
    }

    public String getMeetingLibServerApi() {
        return (String) SPUtil.get(context, MEETING_LIB_SERVER_API, "");
    }

    public String getWhiteBoardServerApi() {
        return (String) SPUtil.get(context, WHITE_BOARD_SERVER_API, "");
    }

    public String getRecordDownloadServerApi() {
        return (String) SPUtil.get(context, RECORD_DOWNLOAD_SERVER_API, "");
    }

    public int getMediaUploadImgType() {
        // An unset upload type reads as 0.
        return (int) SPUtil.get(context, MEDIA_UPLOAD_IMG_TYPE, 0);
    }

    public String getMediaDownloadServerApi() {
        return (String) SPUtil.get(context, MEDIA_DOWNLOAD_SERVER_API, "");
    }

    public String getMediaUploadServerApi() {
        return (String) SPUtil.get(context, MEDIA_UPLOAD_SERVER_API, "");
    }

    public void cacheMomentBaseUrl(String url) {
        SPUtil.put(context, MOMENT_BASE_URL, url);
    }

    public String getMomentBaseUrl() {
        return (String) SPUtil.get(context, MOMENT_BASE_URL, "");
    }

    public void cacheTbsInitFinish(boolean isFinish) {
        SPUtil.put(context, TBS_INIT_FINISH, isFinish);
    }

    public boolean getTbsInitFinish() {
        // An unset flag reads as false.
        return (boolean) SPUtil.get(context, TBS_INIT_FINISH, false);
    }


    public boolean checkShow() {
        // Looks up the settings entry with code check through the singleton, which here is the
        // same instance as this.
        SettingUrlBean jaicaBean = CacheManager.getInstance().getH5Bean("check");
        jaicaBean.getUrl();
        // Returns true unless that entry's URL is exactly the text check.
        return !jaicaBean.getUrl().equals("check");
    }
}
