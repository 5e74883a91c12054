package cn.rongcloud.sealmeeting.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.Toast;

import cn.rongcloud.common.R;

/**
 * Saves pictures to the device's gallery.
 */
public class FileUtil {

    /**
     * Adds the bitmap to the gallery as a JPEG and tells the user whether that worked.
     */
    @SuppressWarnings("deprecation")
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        String name = "IMG_" + System.currentTimeMillis();
        String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, name, null);
        Toast.makeText(context, uri != null ? R.string.common_save_image_success : R.string.common_save_image_failed,
                Toast.LENGTH_SHORT).show();
    }
}
