/*
 * Static writers for the gesture-lock preferences. Each one opens the file in private mode and
 * stores one key, "isAllowed" or "errorCount", asynchronously through apply.
 */
package cn.rongcloud.rce.kit.lock.manager;

import android.content.Context;

/**
 * Gesture-lock settings kept in the preferences file "pattern_lock": whether unlocking is allowed and
 * how many wrong patterns were drawn.
 */
public class PatternLockManager {
    private static final String PREFS = "pattern_lock";

    public static void setIsAllowed(Context context, boolean allowed) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("isAllowed", allowed).apply();
    }

    public static void setErrorCount(Context context, int count) {
        // The count is stored as given; nothing here caps or resets it.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("errorCount", count).apply();
    }
}
