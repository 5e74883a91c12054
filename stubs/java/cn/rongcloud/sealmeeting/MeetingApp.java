// Stand-in for the meeting module's Application (the maker's, not rebuilt); getApplication() is MeetingLibApp's.
package cn.rongcloud.sealmeeting;

import cn.rongcloud.MeetingLibApp;

public class MeetingApp extends MeetingLibApp {
}
