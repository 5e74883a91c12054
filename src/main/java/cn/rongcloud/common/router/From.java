/*
 * Each flow carries a fixed int, read through getFrom, and that int is what travels in the extra;
 * values 1 and 2 are taken.
 */
package cn.rongcloud.common.router;

/**
 * Which flow opened the contact picker; travels as the int extra "from" (0 = none of these).
 */
public enum From {
    FORWARD_SELECT(1),
    SIMPLE_CONTACT_MANAGE_PERMISSION(2);

    private final int from;

    From(int from) {
        this.from = from;
    }

    public int getFrom() {
        return from;
    }
}
