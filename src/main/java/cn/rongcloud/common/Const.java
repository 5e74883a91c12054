/*
 * Holds only key strings; a sender and a receiver must use the same constant for the value to be
 * found.
 */
package cn.rongcloud.common;

/**
 * Intent extra keys shared by the contact and group screens.
 */
public class Const {
    public static final String USER_ID = "USER_ID";
    public static final String TARGET_ID = "targetId";
    public static final String NAME = "name";
    public static final String IS_SELECT = "isSelect";
}
