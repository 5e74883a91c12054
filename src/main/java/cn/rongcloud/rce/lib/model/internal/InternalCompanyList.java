/*
 * Pairs the changed CompanyInfo entries with a long timestamp. Both are read-only once parsed.
 */
package cn.rongcloud.rce.lib.model.internal;

import cn.rongcloud.rce.lib.model.CompanyInfo;

import java.util.List;

/**
 * Result of GET /companies/diff/{version}.
 */
public class InternalCompanyList {

    private List<CompanyInfo> data;
    private long timestamp;

    public List<CompanyInfo> getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
