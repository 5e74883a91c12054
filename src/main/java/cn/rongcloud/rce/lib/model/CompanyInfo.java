/*
 * Holds one company record with its place in the organization (parent, level, group), search
 * keywords, and an int type exposed as a CompanyType. Accessors read and write the fields
 * directly. equals and hashCode use the id alone, so two copies of the same company with different
 * names or versions count as one key in a HashMap or HashSet.
 */
package cn.rongcloud.rce.lib.model;

/**
 * A company as the server sends it (GET /companies/{id}, GET /companies/diff/{version}) and as
 * t_company stores it. state 2 in a diff means deleted. Equal by id (used as a map key).
 */
public class CompanyInfo {

    private String id;
    private String name;
    private String fullName;
    private String address;
    private int version;
    private String portraitUrl;
    private String email;
    private String phone;
    private int memberCount;
    private String parentId;
    private String groupId;
    private String groupManagerId;
    private int level;
    /**
     * hidden, extra1 and extra2 are plain ints with no rules in this class; any value is stored as
     * given.
     */
    private int hidden;
    private int extra1;
    private int extra2;
    private String extra3;
    /**
     * Kept as the raw int. getCompanyType and setCompanyType convert through CompanyType, so a
     * round trip gives back the same constant only if CompanyType.getCompanyType maps getValue()
     * back to it.
     */
    private int type;
    /**
     * Both keyword fields have no setter in this class, so only reflection, such as a JSON
     * deserializer, can fill them; a new instance holds null.
     */
    private String name_keyword_initial;
    private String name_keyword_full;
    private int uniacid;
    /**
     * Also getter-only; a new instance holds 0.
     */
    private int state;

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

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupManagerId() {
        return groupManagerId;
    }

    public void setGroupManagerId(String groupManagerId) {
        this.groupManagerId = groupManagerId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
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

    public String getName_keyword_initial() {
        return name_keyword_initial;
    }

    public String getName_keyword_full() {
        return name_keyword_full;
    }

    public int getUniacid() {
        return uniacid;
    }

    public void setUniacid(int uniacid) {
        this.uniacid = uniacid;
    }

    public int getState() {
        return state;
    }

    public CompanyType getCompanyType() {
        return CompanyType.getCompanyType(type);
    }

    public void setCompanyType(CompanyType companyType) {
        // Throws NullPointerException for a null companyType, since getValue is called on it.
        this.type = companyType.getValue();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also admits subclasses of CompanyInfo, which are compared by id as well.
        if (!(o instanceof CompanyInfo)) {
            return false;
        }
        // Two instances whose ids are both null are equal; otherwise ids are compared with
        // String.equals, and every other field is ignored.
        return id != null ? id.equals(((CompanyInfo) o).id) : ((CompanyInfo) o).id == null;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes and a null id hashes to 0, so setId must not
        // change the id while the object sits in a hash collection.
        return id != null ? id.hashCode() : 0;
    }
}
