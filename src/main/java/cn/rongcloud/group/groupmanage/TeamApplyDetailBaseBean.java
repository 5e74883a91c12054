/*
 * Plain data holder for one selectable row: a type code, display name, id, parent id, selection
 * flag and depth. Callers fill it through the setters and read it back; level has only a getter.
 */
package cn.rongcloud.group.groupmanage;

/**
 * One row of the department picker in TeamApplyDetailActivity (type 0 create-department, 1 whole
 * team, 2 department at depth level) and one quit reason in TeamQuitActicviy.
 */
public class TeamApplyDetailBaseBean {
    private int type;
    private String name;
    private String id;
    private String parentId;
    private boolean select;
    /**
     * Package-private with no setter, so only code in cn.rongcloud.group.groupmanage can assign
     * it; it stays 0 otherwise.
     */
    int level;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getLevel() {
        return level;
    }
}
