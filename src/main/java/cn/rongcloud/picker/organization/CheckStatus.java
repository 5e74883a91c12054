/*
 * PickManager produces these; row view holders draw them and refuse taps on locked ones.
 */
package cn.rongcloud.picker.organization;

/**
 * Check box state of a picker row. UN_CHECKABLE: checked and locked; DISABLED: unchecked and
 * locked; PART_UNCHECKABLE: partly checked, the checked part locked.
 */
public enum CheckStatus {
    UN_CHECKED, CHECKED, PART_CHECKED, PART_UNCHECKABLE, DISABLED, UN_CHECKABLE
}
