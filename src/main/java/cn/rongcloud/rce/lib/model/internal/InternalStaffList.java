/*
 * Pairs the changed StaffInfo entries with a long timestamp. Both are read-only once parsed.
 */
package cn.rongcloud.rce.lib.model.internal;

import cn.rongcloud.rce.lib.model.StaffInfo;

import java.util.List;

/**
 * Result of GET /staffs/diff/{version}.
 */
public class InternalStaffList {

    private List<StaffInfo> data;
    private long timestamp;

    public List<StaffInfo> getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
