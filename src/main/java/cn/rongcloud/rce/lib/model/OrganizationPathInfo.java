/*
 * Bean for one step of an organization path: an id, a name and a type code.
 */
package cn.rongcloud.rce.lib.model;

/**
 * One step of a path from the root company down to a node. JSON type: OrganizationType value;
 * null until known.
 */
public class OrganizationPathInfo {

    private String id;
    private String name;
    private Integer type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public OrganizationType getType() {
        // Indexes values() by the stored number, relying on value equalling ordinal: 3 gives
        // INDEPENDENT_COMPANY, and a number outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return type == null ? null : OrganizationType.values()[type];
    }

    public void setType(OrganizationType type) {
        // A null argument throws NullPointerException.
        this.type = type.getValue();
    }
}
