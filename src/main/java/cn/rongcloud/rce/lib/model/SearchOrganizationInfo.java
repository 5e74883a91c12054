/*
 * Bean filled by a local search for one department or company. Only id and namePinYinFull can be
 * read back; the rest is write-only here.
 */
package cn.rongcloud.rce.lib.model;

import java.util.List;

/**
 * A department or company found by a local search, with the matched name range.
 */
public class SearchOrganizationInfo {

    private String id;
    private String name;
    /**
     * Plain int with no link to path or to the executive count.
     */
    private int count;
    private String portraitUrl;
    private String namePinYinFull;
    /**
     * Bounds of the match in name. There is no -1 default here, so an unset start reads 0, the
     * same as a match at the first character.
     */
    private int nameMatchStart;
    private int nameMatchEnd;
    private OrganizationType organizationType;
    private int excutiveCount;
    /**
     * Path from the root company, held as the list passed in, without a copy.
     */
    private List<OrganizationPathInfo> path;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public String getNamePinYinFull() {
        return namePinYinFull;
    }

    public void setNamePinYinFull(String namePinYinFull) {
        this.namePinYinFull = namePinYinFull;
    }

    public void setNameMatchStart(int nameMatchStart) {
        this.nameMatchStart = nameMatchStart;
    }

    public void setNameMatchEnd(int nameMatchEnd) {
        this.nameMatchEnd = nameMatchEnd;
    }

    public void setOrganizationType(OrganizationType organizationType) {
        this.organizationType = organizationType;
    }

    public void setExcutiveCount(int excutiveCount) {
        this.excutiveCount = excutiveCount;
    }

    public void setPath(List<OrganizationPathInfo> path) {
        this.path = path;
    }
}
