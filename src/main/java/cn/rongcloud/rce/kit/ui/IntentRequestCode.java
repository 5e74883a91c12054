/*
 * Holds public static final int codes that screens compare to tell requests and results apart. The
 * values are grouped by feature area in bands of about ten: group creation in the twenties, group
 * members in the thirties, personal and staff information in the forties, contact selection in the
 * fifties, and forwarding in the seventies and eighties. Because these are compile-time constants,
 * they are inlined into callers, so changing a value only takes effect in code that is recompiled.
 */
package cn.rongcloud.rce.kit.ui;

public class IntentRequestCode {
    /**
     * 群创建
     */
    public static final int GROUP_CREATE = 0;
    /**
     * 设置背景
     */
    public static final int CHAT_BACKGROUND = 10;


    /**
     * 创建群
     */
    public static final int CHAT_GROUP_CREATE = 20;
    /**
     * 退出群
     */
    public static final int CHAT_GROUP_QUIT = 21;
    /**
     * 单聊转群聊
     */
    public static final int CHAT_PRIVATE_TO_GROUP = 22;

    /**
     * 移除群成员
     */
    public static final int GROUP_REMOVE_MEMBER = 30;
    /**
     * 修改群名
     */

    public static final int GROUP_CHANGE_NAME = 31;
    /**
     * 添加群成员
     */
    public static final int GROUP_ADD_MEMBER = 32;

    /**
     * 个人信息
     **/
    public static final int SET_UPDATE_PERSONAL_INFO = 40;

    //部员工输入备注和设置所属部门
    public static final int SET_STAFF_INFO = 41;
    //设置员工备注
    public static final int SET_STAFF_ALIAS = 42;
    /**
     * 非好友查看用户详情
     **/
    public static final int VIEW_USER_DETAIL = 43;

    //手机联系人添加
    public static final int PHONE_CONTACTS = 45;
    /**
     * 搜索添加成员
     **/
    public static final int SEARCH_ADD_CONTACT = 50;

    /**
     * 选人
     **/
    public static final int SELECT_CONTACT = 51;

    /**
     * 通讯录选择朋友
     **/
    public static final int SELECT_FRIEND = 52;

    /**
     * Codes 53 to 56 continue the contact-selection band that starts at SELECT_CONTACT = 51.
     */
    public static final int RECALL_BACK = 53;

    public static final int SEARCH_DETAIL = 54;

    public static final int ADD_GROUP_MEMBER = 55;

    public static final int SELECT_ADD_MEMBER = 56;

    /**
     * 联系人多选的requestCode
     */
    public static final int REMOVE_ITEMS = 60;

    /**
     * Sits next to REMOVE_ITEMS = 60 in the same band.
     */
    public static final int REMOVED_OK = 61;

    /**
     * 转发选择会话目标
     */
    public static final int FORWARD_GROUP = 70;

    /**
     * Codes 71 to 74 follow FORWARD_GROUP = 70; codes 75 and 76 in this band are named for group
     * settings instead.
     */
    public static final int FORWARD_SELECTED = 71;

    public static final int FORWARD_NEW_GROUP = 72;

    public static final int FORWARD_MORE_CONTACT = 73;

    public static final int FORWARD_NEW_CONTACT = 74;

    public static final int GROUP_UPDATE_ALIAS = 75;

    public static final int GROUP_SELECT_MUTE_LIST = 76;

    public static final int SELECT_CONTACT_CARD_BY_SEARCH = 81;

    public static final int FORWARD_SUCCESS = 82;

    public static final int FORWARD_RECALL_BACK = 83;


    /**
     * Codes 84 to 87 extend the forwarding codes that start at 81.
     */
    public static final int TO_FORWARD_SELECT_ACTIVITY = 84;
    public static final int FORWARD_BACK_FROM_GROUP = 85;
    public static final int FORWARD_SUCCESS_RETURN = 86;

    public static final int FORWARD_BACK_NULL = 87;

    /**
     * Declared after the forwarding codes but valued 80, below them. Check every value in the
     * class before choosing a new number.
     */
    public static final int RESULT_BACK = 80;
    public static final int TEAM_PERMISION = 101;
    //群管理
    public static final int GROUP_MANAGEMENT = 90;
    // 发布群通知
    public static final int CREATE_GROUP_NOTICE = 91;
    // 转让群主
    public static final int TRANSFER_GROUP_OWNER = 92;
    // 转让群主搜索
    public static final int TRANSFER_GROUP_OWNER_SEARCH = 93;

    //请求选择其他企业成员
    public static final int REQUEST_SELECT_OTHER_COMPANY_MEMBER = 95;

    /**
     * Codes 99 and 100 fall between the group-management band in the nineties and the values above
     * 100.
     */
    public static final int USER_MODIFY_NAME = 99;

    public static final int VISITOR_MODIFY_NAME = 100;

    public static final int FORWARD_COMBINE = 101;

    /**
     * The highest value in the class, so any new code above 104 does not match any listed here.
     */
    public static final int REQUEST_CODE_FORWARD = 104;
}
