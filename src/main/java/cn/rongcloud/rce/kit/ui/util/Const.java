/*
 * Shared keys for intent extras, plus the two int values sent under FROM_WHERE. Both sides of an
 * exchange must use the same constant, as with the NAME result in VisitorModifyNameActivity and
 * the URL extra in RceWebViewActivity.
 */
package cn.rongcloud.rce.kit.ui.util;

/**
 * Intent extra keys and values of the kit's screens.
 */
public class Const {
    public static final String URL = "url";
    public static final String NAME = "name";
    public static final String PORTRAIT = "portrait";
    public static final String TARGET_ID = "targetId";
    public static final String GROUP_ID = "groupId";
    public static final String CONVERSATION_TYPE = "conversationType";
    public static final String RE_LOGIN = "reLogin";
    public static final String OTHER_CLIENT_LOGIN = "otherClientLogin";
    public static final String FROM_WHERE = "fromWhere";
    public static final int FROM_PLUGIN_AUDIO = 1;
    public static final int FROM_PLUGIN_VIDEO = 2;
}
