/*
 * Writes a bitmap as a PNG into the shared pictures directory and registers it with the media
 * scanner when the write succeeds. A toast always reports the outcome.
 */
package cn.rongcloud.sealmeeting.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import cn.rongcloud.common.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves pictures to the device's gallery.
 */
public class FileUtil {

    /**
     * Writes the bitmap as a PNG file into the device's pictures folder, tells the media scanner, and
     * tells the user whether that worked.
     */
    @SuppressWarnings("deprecation")
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The name carries the current milliseconds, so saves made in different milliseconds get
        // different names.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".png");
        boolean saved = false;
        // A null bitmap, or a directory that can neither be found nor created, skips writing;
        // saved stays false and the failure toast shows.
        if (bitmap != null && (dir.isDirectory() || dir.mkdirs())) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // compress reports success; an IOException from opening or closing the stream also
                // counts as failure.
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                saved = false;
            }
        }
        if (saved) {
            // The scan runs only after a successful write, with the MIME type given explicitly and
            // no completion callback.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
        }
        Toast.makeText(context, saved ? R.string.common_save_image_success : R.string.common_save_image_failed,
                Toast.LENGTH_SHORT).show();
    }
}
