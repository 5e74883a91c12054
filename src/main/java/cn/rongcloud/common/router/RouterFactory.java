/*
 * Central place for the action strings and extra keys used to open screens, together with helpers
 * that start them through implicit intents. Every launch helper builds an Intent whose action is
 * the given string, optionally adds extras or task flags, and starts it from the calling Activity.
 * The picker helper bundles the selection parameters under the key constants declared here, so the
 * receiving screen must read them with the same keys. One shared instance is created lazily
 * through a nested holder class.
 */
package cn.rongcloud.common.router;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class RouterFactory {

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private RouterFactory() {
    }

    /**
     * The JVM initializes the holder class the first time it is accessed here, which makes
     * creation lazy and done only once even when several threads call this at the same time.
     */
    public static RouterFactory getInstance() {
        return RouterFactoryHelper.instance;
    }

    /**
     * These strings are passed as intent actions. Starting one that no installed activity declares
     * in an intent filter makes startActivity throw ActivityNotFoundException.
     */
    public static final String RCE_MAIN = "cn.rongcloud.rce.kit.ui.MainActivity";
    public static final String RCE_LOGIN = "cn.rongcloud.rce.kit.ui.login.LoginActivity";

    public static final String USER_DETAIL = "cn.rongcloud.contact.UserDetailActivity";
    public static String USER_ID = "USER_ID";

    public static final String SEAL_MEETING_MAIN = "cn.rongcloud.sealmeeting.ui.activity.main.MainActivity";
    public static final String SEAL_MEETING_START = "cn.rongcloud.sealmeeting.ui.activity.start.StartMeetingActivity";

    public static final String PIN_LIST = "cn.rongcloud.rce.kit.ui.pin.PinActivity";
    public static final String PIN_RECEIVER_LIST = "cn.rongcloud.rce.kit.ui.pin.PinReceiverListActivity";
    public static final String PIN_ADD_MEMBER_SELECT = "cn.rongcloud.rce.kit.ui.pin.PinAddMemberSelectActivity";
    /**
     * 是否从详情进入（action pin)
     */
    public static final String PIN_IS_FROM_DETAIL = "pinIsFromDetail";
    public static final String RECEIVER_ID_LIST = "receiver_id_list";
    public static String RE_LOGIN = "reLogin";
    public static final int PIN_MAX_SELECT_NUMBER = 500;
    /** pin内容最大长度 */
    public static final int PIN_CONTENT_MAX_CHARACTER_COUNT = 5001;


    //选人参数
    /** 已选择的 id */
    public static final String INITIAL_CHECKED_IDS = "initialCheckedIds";
    /** 不可选择的 id */
    public static final String UN_CHECKABLE_IDS = "uncheckableIds";
    /** 最多选择人数 */
    public static final String LIMIT = "limit";
    /** 不可以选择自己 */
    public static final int FLAG_SELF_UNCHECKABLE_AND_NOT_INCLUDE = 0;
    /** 不可选择自己，但包含在结果中 */
    public static final int FLAG_SELF_UNCHECKABLE_BUT_INCLUDE = 1;
    /** 可以选择自己并包含在结果中 */
    public static final int FLAG_SELF_CHECKABLE = 2;
    /** 是否可选自己 */
    public static final String SELF_CHECK_FLAG = "selfCheckFlag";
    /** 来自哪里 */
    public static final String FROM = "from";
    /** Pin接收人列表的来源标识 */
    public static final int INTENT_FLAG_FOR_PIN_RECEIVER_LIST = 1;
    /** 返回数据 */
    public static final String PICKED_IDS = "pickedIds";
    /** Pin请求码 */
    public static final int REQUEST_SELECT_RECEIPT = 101;
    /** 初始tab索引 */
    public static final String INITIAL_TAB_INDEX = "initialTabIndex";
    /** pin列表页的tab索引 */
    public static final int TAB_PIN_INDEX = 1;
    /** 上一页传递过来的选中人id list */
    public static final String SELECTED_CONTACTS = "selectedContacts";

    /**
     * Action only, with no extras or flags, so the new screen opens in the caller's task.
     */
    public void toAction(Activity context, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        context.startActivity(intent);
    }

    /**
     * The bundle's entries are copied into the intent as extras.
     */
    public void toAction(Activity context, String action, Bundle bundle) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The result comes back to the caller's onActivityResult with this requestCode, for example
     * REQUEST_SELECT_RECEIPT.
     */
    public void toAction(Activity context, String action, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * When isLogin is true, NEW_TASK together with CLEAR_TASK removes the existing task, so the
     * target becomes its root and Back cannot return to earlier screens.
     */
    public void toAction(Activity context, String action, boolean isLogin, Bundle bundle) {
        Intent intent = new Intent();
        intent.setAction(action);
        if (isLogin) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    // 启动选人页面并等待结果
    public void startPickActivityForResult(Activity context, String clazzName, int requestCode,
                                           ArrayList<String> initialCheckedIds,
                                           ArrayList<String> uncheckableIds,
                                           int limit,
                                           int selfCheckFlag,
                                           int from) {

        // The picker's result is delivered to the caller's onActivityResult under requestCode. Per
        // PICKED_IDS, the returned ids are expected under that key.
        Intent start = buildStartPickIntent(clazzName, initialCheckedIds, uncheckableIds, limit, selfCheckFlag, from);
        context.startActivityForResult(start, requestCode);
    }

    /**
     * The clazzName value is set as the intent action, not as a component. The ArrayList arguments
     * go through the putExtra(String, Serializable) overload, and null lists are stored as null
     * extras.
     */
    private Intent buildStartPickIntent(String clazzName, ArrayList<String> initialCheckedIds,
                                        ArrayList<String> uncheckableIds,
                                        int limit,
                                        int selfCheckFlag,
                                        int from) {
        Intent start = new Intent();
        start.setAction(clazzName);
        start.putExtra(INITIAL_CHECKED_IDS, initialCheckedIds);
        start.putExtra(UN_CHECKABLE_IDS, uncheckableIds);
        start.putExtra(LIMIT, limit);
        // One of the FLAG_SELF_* constants.
        start.putExtra(SELF_CHECK_FLAG, selfCheckFlag);
        // For example, INTENT_FLAG_FOR_PIN_RECEIVER_LIST when the picker is opened from the pin
        // receiver list.
        start.putExtra(FROM, from);
        return start;
    }


    /**
     * Not loaded until getInstance first refers to it, so the instance is not built when
     * RouterFactory itself is loaded.
     */
    private static class RouterFactoryHelper {
        private final static RouterFactory instance = new RouterFactory();
    }
}
