/*
 * Carries one join request: who applied (name, mobile, portrait, reason), which organisation
 * (orgUid, orgName), a numeric status and agreeOrgNames as a single string.
 */
package cn.rongcloud.rce.lib.model.WOrganization;

/**
 * A request to join a company (GET /organization/getApplyList rows, GET /organization/getApplyInfo).
 */
public class OrganizationApplyBean {

    private String applyUid;
    private String applicantName;
    private String applicantMobile;
    private String applicantPortraitUrl;
    private String applicationReason;
    private String orgUid;
    private String orgName;
    private int status;
    private String agreeOrgNames;
    /**
     * The only field with a setter, so callers can flip it freely, for example to mark rows as
     * chosen. It does not change any of the parsed values.
     */
    private boolean select;

    public String getApplyUid() {
        return applyUid;
    }

    public String getApplicantName() {
        return applicantName;
    }

    public String getApplicantMobile() {
        return applicantMobile;
    }

    public String getApplicantPortraitUrl() {
        return applicantPortraitUrl;
    }

    public String getApplicationReason() {
        return applicationReason;
    }

    public String getOrgUid() {
        return orgUid;
    }

    public String getOrgName() {
        return orgName;
    }

    public int getStatus() {
        return status;
    }

    public String getAgreeOrgNames() {
        return agreeOrgNames;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
