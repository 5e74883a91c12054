/*
 * Resolves the app's cache directory and attachment download directory from a Context.
 */
package cn.rongcloud.rce.lib.utils;

import android.content.Context;

import java.io.File;

public class Utils {

    /**
     * The app's cache directory (external when there is one).
     */
    public static File getFileDiskCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache serves as the fallback.
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * Where downloaded attachments go; created when missing.
     */
    public static File getAttachDownloadDir(Context context) {
        File dir = new File(context.getFilesDir(), "download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
