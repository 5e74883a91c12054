/*
 * An init entry point with an empty body; calling it at any time has no effect.
 */
package cn.rongcloud.common.util.log;

import android.content.Context;

/**
 * Log set-up of the shared module; init runs once the user has accepted the privacy policy. Nothing
 * here logs through it, so init keeps nothing.
 */
public class SLog {
    public static void init(Context ctx) {
    }
}
