/*
 * Runs the photo flow for a screen. takePicture or selectPicture starts an external activity, and
 * the screen forwards its onActivityResult here. A camera or gallery result goes on to the crop
 * activity, and the crop result reaches the listener as a thumbnail plus the cropped file.
 * uploadFileUri is the state shared between these steps: it names the file the current external
 * activity writes, first the camera shot and then the crop output. If the screen can be recreated
 * while away, it must save and restore this value with getUploadFileUri and setUploadFileUri.
 * Files are handed to other apps as FileProvider content URIs with read and write grants.
 */
package cn.rongcloud.rce.kit.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Takes a photo with the camera (request 3) or picks one from the gallery (request 4), then has it
 * cropped square (request 2). After the crop the listener gets a small thumbnail and the cropped
 * image as file URIs. The file being written (camera shot, then crop) is the upload file URI, which
 * the screen keeps across recreation.
 */
public class PhotoUtils {
    /**
     * Request codes the screen must pass back to onActivityResult; any other code is ignored
     * there.
     */
    public static final int INTENT_CROP = 2;
    public static final int INTENT_TAKE = 3;
    public static final int INTENT_SELECT = 4;
    private static final String TAG = "PhotoUtils";
    /**
     * Edge length of the crop output in pixels; the 1:1 aspect keeps it square.
     */
    private static final int CROP_SIZE = 640;
    /**
     * Longest edge of the thumbnail in pixels.
     */
    private static final int THUMB_SIZE = 160;

    private final OnPhotoResultListener listener;
    private Uri uploadFileUri;
    /**
     * Goes into every file name. It is empty by default, so names then have two underscores in a
     * row.
     */
    private String targetId = "";

    public PhotoUtils(OnPhotoResultListener listener) {
        this.listener = listener;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public Uri getUploadFileUri() {
        return uploadFileUri;
    }

    public void setUploadFileUri(Uri uploadFileUri) {
        this.uploadFileUri = uploadFileUri;
    }

    public void takePicture(Activity activity) {
        // The shot is written to a new cache file. That file is kept as a file URI so it can be
        // read back later, while the camera app gets a content URI for it.
        File file = photoFile(activity, "camera");
        uploadFileUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, INTENT_TAKE);
    }

    public void selectPicture(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, INTENT_SELECT);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Any result that is not OK, including a cancelled crop, ends the flow with onPhotoCancel,
        // whichever request it answers.
        if (resultCode != Activity.RESULT_OK) {
            listener.onPhotoCancel();
            return;
        }
        switch (requestCode) {
            case INTENT_TAKE:
                // The camera file's URI is turned back into a content URI, because the crop
                // activity belongs to another app and needs a granted URI to read the file.
                crop(activity, contentUri(activity, new File(uploadFileUri.getPath())));
                break;
            case INTENT_SELECT:
                // A gallery pick with no data is treated as a cancel.
                if (data != null && data.getData() != null) {
                    crop(activity, data.getData());
                } else {
                    listener.onPhotoCancel();
                }
                break;
            case INTENT_CROP:
                // Here uploadFileUri names the crop output set in crop(). The thumbnail is null if
                // that file can't be decoded or written, but the large URI is passed either way.
                listener.onPhotoResult(makeThumbnail(activity, uploadFileUri), uploadFileUri);
                break;
            default:
                break;
        }
    }

    /** Deletes a file this class wrote; null is ignored. */
    public void clearCropFile(Uri uri) {
        // Only the path part of the URI is used, so this works for the file URIs this class
        // creates.
        if (uri != null && uri.getPath() != null) {
            new File(uri.getPath()).delete();
        }
    }

    private void crop(Activity activity, Uri source) {
        File file = photoFile(activity, "crop");
        // From here on uploadFileUri names the crop output instead of the camera file, so the crop
        // result handler reads the cropped image.
        uploadFileUri = Uri.fromFile(file);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        // With return-data false the cropper writes to EXTRA_OUTPUT instead of putting the bitmap
        // in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, INTENT_CROP);
    }

    /** A scaled-down JPEG copy of the image, or null when it can't be read or written. */
    private Uri makeThumbnail(Context context, Uri large) {
        Bitmap bitmap = large == null ? null : BitmapFactory.decodeFile(large.getPath());
        if (bitmap == null) {
            return null;
        }
        // scale is at most 1, so small images are never enlarged. A 640x480 crop gives 160/640 =
        // 0.25 and a 160x120 thumbnail, while a 100x80 image keeps scale 1.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Math.max(1, ...) keeps each side at least one pixel. For example, 2000x1 scaled by 0.08
        // would otherwise round its height to 0.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        File file = photoFile(context, "thumb");
        try (OutputStream out = new FileOutputStream(file)) {
            thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return Uri.fromFile(file);
        } catch (IOException e) {
            Log.e(TAG, "makeThumbnail", e);
            return null;
        }
    }

    private File photoFile(Context context, String kind) {
        File dir = new File(context.getCacheDir(), "photo");
        dir.mkdirs();
        // The millisecond timestamp makes each new file name differ from the previous ones, so a
        // new shot or crop does not replace an earlier file.
        return new File(dir, kind + "_" + targetId + "_" + System.currentTimeMillis() + ".jpg");
    }

    private static Uri contentUri(Context context, File file) {
        // The authority is the package name plus ".fileprovider", and it must match the
        // FileProvider the app declares.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public interface OnPhotoResultListener {
        void onPhotoResult(Uri thumbUri, Uri largeUri);

        void onPhotoCancel();
    }
}
