/*
 * Plain holder for one staff or visitor record. Most fields have a getter and a setter. code,
 * supervisorName, mobileAccess and state can only be read, and portraitBigUrl can only be written.
 * The user type is kept as its raw int and becomes a UserType only when read. The id is set
 * through setId.
 */
package cn.rongcloud.rce.lib.model;

/**
 * A staff member (or visitor) as the server sends it (login "staff", GET /staffs/{id},
 * GET /staffs/diff/{version}) and as t_staff stores it. state 2 in a diff means deleted.
 */
public class StaffInfo {

    private String userId;
    private String code;
    private String name;
    private String alias;
    private String mobile;
    private String tel;
    private String email;
    private String duty;
    private int version;
    private String portraitUrl;
    private String portraitBigUrl;
    /**
     * Raw user_type number. getUserType maps it, so an unknown number such as 7 reads back as
     * STAFF.
     */
    private int userType;
    private String companyId;
    private String departId;
    private String departPath;
    private boolean executive;
    private String supervisorName;
    private int mobileAccess;
    /**
     * Raw state number. Nothing in this class maps it to a meaning, so callers compare ints
     * directly.
     */
    private int state;

    public String getUserId() {
        return userId;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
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

    public void setPortraitBigUrl(String portraitBigUrl) {
        this.portraitBigUrl = portraitBigUrl;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getDepartId() {
        return departId;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public String getDepartPath() {
        return departPath;
    }

    public void setDepartPath(String departPath) {
        this.departPath = departPath;
    }

    public boolean isExecutive() {
        return executive;
    }

    public void setExecutive(boolean executive) {
        this.executive = executive;
    }

    public String getSupervisorName() {
        return supervisorName;
    }

    public int getMobileAccess() {
        return mobileAccess;
    }

    public int getState() {
        return state;
    }

    /**
     * Sets userId. There is no setUserId, so code that fills a StaffInfo by hand must call this.
     */
    public void setId(String userId) {
        this.userId = userId;
    }

    /**
     * A fresh object holds 0 and so reads as STAFF. Any number UserType does not know also reads
     * as STAFF.
     */
    public UserType getUserType() {
        return UserType.valueOf(userType);
    }

    /**
     * Stores getValue() of the argument, so passing null throws NullPointerException here.
     */
    public void setUserType(UserType userType) {
        this.userType = userType.getValue();
    }

    @Override
    public String toString() {
        // Prints only id, name, raw userType and companyId, so mobile, email and the other contact
        // fields stay out of logs.
        return "StaffInfo{userId='" + userId + "', name='" + name + "', userType=" + userType
                + ", companyId='" + companyId + "'}";
    }
}
