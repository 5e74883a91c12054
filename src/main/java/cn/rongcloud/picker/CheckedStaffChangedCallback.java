/*
 * Receives the current list of checked staff ids after a change.
 */
package cn.rongcloud.picker;

import java.util.List;

public interface CheckedStaffChangedCallback {
    void updateCheckedStaffIds(List<String> staffIds);
}
