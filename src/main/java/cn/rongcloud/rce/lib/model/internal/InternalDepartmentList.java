/*
 * Pairs the changed DepartmentInfo entries with a long timestamp. Both are read-only once parsed.
 */
package cn.rongcloud.rce.lib.model.internal;

import cn.rongcloud.rce.lib.model.DepartmentInfo;

import java.util.List;

/**
 * Result of GET /departments/diff/{version}.
 */
public class InternalDepartmentList {

    private List<DepartmentInfo> data;
    private long timestamp;

    public List<DepartmentInfo> getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
