/*
 * Writes local copies of shared images into a "share" folder in the app cache. Both save methods
 * get their target file from shareFile. shareFile names the file by the hex hash of the source URI
 * string plus an extension, so the same URI always maps to the same file and a later save replaces
 * it. Failures are logged and reported as a null path.
 */
package cn.rongcloud.rce.kit.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Local copies of shared images, kept in the app's cache folder "share". Each copy is named after
 * the source URI, so sharing the same image again overwrites its copy.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    private static File shareFile(Context context, String uri, String extension) {
        File dir = new File(context.getCacheDir(), "share");
        // mkdirs runs on every call so the folder exists even after the cache was cleared; its
        // result is not checked because an existing folder is fine.
        dir.mkdirs();
        // For example, a URI string whose hashCode is 255 gives the name ff.gif or ff.jpg.
        return new File(dir, Integer.toHexString(uri.hashCode()) + extension);
    }

    /**
     * Copies the GIF behind uri byte for byte. Returns the copy's path, or null when it can't be
     * read or written.
     */
    public static String saveGifCopyToDisk(Context context, String uri) {
        File file = shareFile(context, uri, ".gif");
        // try-with-resources closes both streams even when opening or copying throws.
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of stream; each pass writes only the bytes actually read, so
            // the last partial buffer is copied exactly.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "saveGifCopyToDisk " + uri, e);
            return null;
        }
    }

    /**
     * Saves the bitmap decoded from uri as a JPEG. Returns the file's path, or null when it can't
     * be written.
     */
    public static String saveBitmapToLocal(Context context, Bitmap bitmap, String uri) {
        File file = shareFile(context, uri, ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 90 out of 100 for the JPEG encoding.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "saveBitmapToLocal " + uri, e);
            return null;
        }
    }
}
