/*
 * Holds the string keys of intent extras. ForwardActivity reads FORWARD_MESSAGE_LIST as a
 * parcelable list of messages.
 */
package cn.rongcloud.rce.kit.ui.forward;

/**
 * Extra keys of ForwardActivity.
 */
public class ForwardConst {
    public static final String SINGLE_FORWARD = "singleForward";
    public static final String IS_COMBINE_SEND = "isCombineSend";
    public static final String FORWARD_MESSAGE_LIST = "forwardMessageList";
}
