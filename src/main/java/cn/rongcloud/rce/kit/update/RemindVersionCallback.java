/*
 * Two callbacks let the host of MeFragment show or hide red dots: one for a new version, one for
 * unread moments with their count.
 */
package cn.rongcloud.rce.kit.update;

/**
 * Lets the screen holding MeFragment show red dots for a new version and for unread moments.
 */
public interface RemindVersionCallback {
    void onChanged(boolean hasNewVersion);

    void onMomentUnReadMessage(boolean show, int count);
}
