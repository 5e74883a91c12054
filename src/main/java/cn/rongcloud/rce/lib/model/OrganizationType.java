/*
 * Enum of organization node kinds, each with an int code.
 */
package cn.rongcloud.rce.lib.model;

/**
 * Node kind in the organization tree. The code reads it both by ordinal and by value, so the value
 * equals the ordinal.
 */
public enum OrganizationType {
    STAFF(0),
    DEPARTMENT(1),
    NORMAL_COMPANY(2),
    /**
     * New constants must go last with the next code, so that ordinal and value stay equal.
     */
    INDEPENDENT_COMPANY(3);

    private int value;

    OrganizationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
