/*
 * Immutable id and display name of one department row, built from an organization member by the
 * portal and other-team adapters.
 */
package cn.rongcloud.contactx.portal;

/**
 * A department row of the portal: a direct department of the shown company.
 */
public class ContactDepartItemInfo {
    private final String id;
    private final String displayName;

    public ContactDepartItemInfo(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
