/*
 * Pairs the id of a join request with agreeOrgNames, the agreeing organisation names as one
 * string. Both are read-only.
 */
package cn.rongcloud.rce.lib.model.WOrganization;

/**
 * A handled join request not yet shown to the applicant.
 */
public class OrganizationHomeTipBean {

    private String applyUid;
    private String agreeOrgNames;

    public String getApplyUid() {
        return applyUid;
    }

    public String getAgreeOrgNames() {
        return agreeOrgNames;
    }
}
