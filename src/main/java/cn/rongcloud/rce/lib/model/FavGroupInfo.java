/*
 * Bean combining a favourite-group entry with details of the group itself. The id and the
 * timestamps describe the favourite, while the name, portrait, member count, type and version come
 * from the group. Only id and name can be both read and written; the other group fields are
 * write-only here, and the timestamps are read-only.
 */
package cn.rongcloud.rce.lib.model;

/**
 * A favourite group (GET /favgroups data[]: id, createDt, updateDt) joined with its t_group row.
 */
public class FavGroupInfo {

    private String id;
    private String name;
    private String portraitUrl;
    private int count;
    private GroupInfo.GroupType type;
    private int version;
    private long createDt;
    private long updateDt;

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

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setType(GroupInfo.GroupType type) {
        this.type = type;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getCreateDt() {
        return createDt;
    }

    public long getUpdateDt() {
        return updateDt;
    }
}
