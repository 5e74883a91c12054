/*
 * Bean filled by a local staff search, with separate match bounds for the name and the alias. Only
 * the two start positions can be read back.
 */
package cn.rongcloud.rce.lib.model;

/**
 * A staff member found by a local search; a match start of -1 means no match.
 */
public class SearchStaffInfo {

    private String id;
    private String name;
    private String alias;
    /**
     * Starts at -1, so a staff member matched only by alias reports no name match: an alias hit
     * sets aliasMatchStart while this stays -1.
     */
    private int nameMatchStart = -1;
    /**
     * End bounds default to 0 and carry no meaning while the paired start is -1.
     */
    private int nameMatchEnd;
    private int aliasMatchStart = -1;
    private int aliasMatchEnd;
    private String departName;
    private String portraitUrl;
    private boolean executive;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getNameMatchStart() {
        return nameMatchStart;
    }

    public void setNameMatchStart(int nameMatchStart) {
        this.nameMatchStart = nameMatchStart;
    }

    public void setNameMatchEnd(int nameMatchEnd) {
        this.nameMatchEnd = nameMatchEnd;
    }

    public int getAliasMatchStart() {
        return aliasMatchStart;
    }

    public void setAliasMatchStart(int aliasMatchStart) {
        this.aliasMatchStart = aliasMatchStart;
    }

    public void setAliasMatchEnd(int aliasMatchEnd) {
        this.aliasMatchEnd = aliasMatchEnd;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public void setExecutive(boolean executive) {
        this.executive = executive;
    }
}
