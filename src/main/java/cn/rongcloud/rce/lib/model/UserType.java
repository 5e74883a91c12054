/*
 * Maps the server's integer account kind to an enum and back, through getValue and valueOf(int).
 */
package cn.rongcloud.rce.lib.model;

/**
 * Account kind as the server sends it (user_type): 0 staff, 1 visitor. Other values count as staff.
 */
public enum UserType {
    STAFF(0),
    VISITOR(1);

    private int value;

    UserType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear search over both constants. An unknown number such as 5 falls through to STAFF
     * instead of throwing.
     */
    public static UserType valueOf(int value) {
        for (UserType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return STAFF;
    }
}
