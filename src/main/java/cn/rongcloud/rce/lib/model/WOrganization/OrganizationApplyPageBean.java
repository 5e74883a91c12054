/*
 * Pairs an int count with the OrganizationApplyBean rows of one page. Neither can be changed after
 * parsing.
 */
package cn.rongcloud.rce.lib.model.WOrganization;

import java.util.List;

/**
 * One page of join requests.
 */
public class OrganizationApplyPageBean {

    private int count;
    private List<OrganizationApplyBean> rows;

    public int getCount() {
        return count;
    }

    public List<OrganizationApplyBean> getRows() {
        return rows;
    }
}
