/*
 * Mutable bean for one department, filled from responses or stored rows and read back field by
 * field. Its ids place it in the tree: parentId names the parent department, managerId the manager
 * and companyId the owning company, while departPath and fullName hold the department's position
 * as strings. portraitUrl, version, state and the two keyword fields have getters but no setters
 * in this class, so they cannot be changed through it.
 */
package cn.rongcloud.rce.lib.model;

/**
 * A department as the server sends it (GET /departments/{id}, GET /departments/diff/{version}) and
 * as t_depart stores it. state 2 in a diff means deleted.
 */
public class DepartmentInfo {

    private String id;
    private String name;
    private String parentId;
    private String managerId;
    private String portraitUrl;
    private String departPath;
    private String fullName;
    private String companyId;
    /**
     * Count as given with the department; nothing here recomputes it when members change.
     */
    private int memberCount;
    /**
     * Both timestamps are plain long values, kept unconverted.
     */
    private long createDt;
    private long updateDt;
    private int version;
    /**
     * Generic extra slots with no meaning assigned in this class: extra3 is a string and the other
     * two are ints.
     */
    private int extra1;
    private int extra2;
    private String extra3;
    /**
     * Has no setter, and apart from the deleted marker 2 this class gives its values no meaning
     * and checks none.
     */
    private int state;
    /**
     * name_keyword_initial and name_keyword_full keep their snake_case spelling in the field and
     * the getter, and have no setters.
     */
    private String name_keyword_initial;
    private String name_keyword_full;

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

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getDepartPath() {
        return departPath;
    }

    public void setDepartPath(String departPath) {
        this.departPath = departPath;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public long getCreateDt() {
        return createDt;
    }

    public void setCreateDt(long createDt) {
        this.createDt = createDt;
    }

    public long getUpdateDt() {
        return updateDt;
    }

    public void setUpdateDt(long updateDt) {
        this.updateDt = updateDt;
    }

    public int getVersion() {
        return version;
    }

    public int getExtra1() {
        return extra1;
    }

    public void setExtra1(int extra1) {
        this.extra1 = extra1;
    }

    public int getExtra2() {
        return extra2;
    }

    public void setExtra2(int extra2) {
        this.extra2 = extra2;
    }

    public String getExtra3() {
        return extra3;
    }

    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }

    public int getState() {
        return state;
    }

    public String getName_keyword_initial() {
        return name_keyword_initial;
    }

    public String getName_keyword_full() {
        return name_keyword_full;
    }
}
