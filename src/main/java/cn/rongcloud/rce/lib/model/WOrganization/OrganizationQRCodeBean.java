/*
 * Read-only company card: id, name, logo URL, QR image URL, address and member count.
 */
package cn.rongcloud.rce.lib.model.WOrganization;

/**
 * A company card with its QR code (GET /companies/{id}).
 */
public class OrganizationQRCodeBean {

    private String id;
    private String name;
    /**
     * The snake_case names match the parsed keys. Under name-based mapping, renaming a field would
     * leave it unfilled.
     */
    private String logo_url;
    private String qr_url;
    private String address;
    private int member_count;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public String getQr_url() {
        return qr_url;
    }

    public String getAddress() {
        return address;
    }

    public int getMember_count() {
        return member_count;
    }
}
