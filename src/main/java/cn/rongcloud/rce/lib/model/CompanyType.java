/*
 * Enum of company kinds, each carrying the int code it converts to and from.
 */
package cn.rongcloud.rce.lib.model;

/**
 * Company kind as stored in t_company.type and sent by the server as "type".
 */
public enum CompanyType {
    NORMAL(0),
    INDEPENDENT(1);

    private int value;

    CompanyType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown values map to NORMAL, never null.
     */
    public static CompanyType getCompanyType(int value) {
        // Scanning values() means 1 gives INDEPENDENT, while 7 or -1 falls through to the default
        // below.
        for (CompanyType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NORMAL;
    }
}
