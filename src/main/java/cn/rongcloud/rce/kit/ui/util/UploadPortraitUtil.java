/*
 * Lets the user take or pick a photo from a bottom menu and uploads the result as a portrait,
 * reporting the server URIs to a listener. The constructor builds one PhotoUtils whose result
 * callback drives the upload, and showPhotoDialog starts camera capture or gallery selection
 * through it. The large image is uploaded first; only after it succeeds is the thumbnail, if any,
 * uploaded with the same parameters. Crop files are cleared as each path finishes, and a missing
 * listener only skips the notification.
 */
package cn.rongcloud.rce.kit.ui.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.rongcloud.rce.kit.ui.widget.BottomMenuDialog;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.ThemeTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadPortraitUtil {
    /**
     * Created once in the constructor, so the getters and dialog handlers can use it without a
     * null check.
     */
    private PhotoUtils photoUtils;
    private onUploadPortraitListener uploadPortraitListener;
    private Context context;
    /**
     * The constructor always overwrites this default; abbr and uid are both sent as upload
     * parameters.
     */
    private String abbr = "head";
    private String uid = "";
    /**
     * Kept so that a repeated showPhotoDialog call can dismiss the menu that is still showing.
     */
    private BottomMenuDialog dialog;

    public UploadPortraitUtil(Context context, String abbr, String uid) {
        this.context = context;
        this.abbr = abbr;
        this.uid = uid;
        setPortraitChangeListener();
    }

    private void setPortraitChangeListener() {
        photoUtils = new PhotoUtils(new PhotoUtils.OnPhotoResultListener() {
            @Override
            public void onPhotoResult(final Uri thumbUrl, final Uri largeUrl) {
                // Without a usable large image nothing is uploaded and the listener gets
                // ARGUMENT_ERROR.
                if (largeUrl != null && !TextUtils.isEmpty(largeUrl.getPath())) {
                    File file = new File(largeUrl.getPath());
                    // The same map is reused for the thumbnail upload, so both files carry
                    // identical abbr and uid values.
                    Map<String,Object> map = new HashMap<>();
                    map.put("abbr",abbr);
                    map.put("uid",uid);

                    ThemeTask.getInstance().newUploadFile(file, map, new SimpleResultCallback<String>() {
                        @Override
                        public void onSuccessOnUiThread(final String largePortraitUri) {
                            // The thumbnail is optional: without one, success is reported with an
                            // empty thumbnail URI.
                            if (thumbUrl != null && !TextUtils.isEmpty(thumbUrl.getPath())) {
                                File thumbFile = new File(thumbUrl.getPath());
                                try {
                                    ThemeTask.getInstance().newUploadFile(thumbFile, map, new SimpleResultCallback<String>() {
                                        @Override
                                        public void onSuccessOnUiThread(String thumbPortraitUri) {
                                            if (uploadPortraitListener != null) {

                                                uploadPortraitListener.onUploadSuccess(thumbPortraitUri,largePortraitUri);
                                            }
                                            photoUtils.clearCropFile(thumbUrl);
                                        }

                                        // A failed thumbnail still counts as success, because the
                                        // large image is already stored; the thumbnail URI is then
                                        // empty.
                                        @Override
                                        public void onFailOnUiThread(RceErrorCode errorCode) {
                                            if (uploadPortraitListener != null ) {
                                                uploadPortraitListener.onUploadSuccess("",largePortraitUri);
                                            }
                                            photoUtils.clearCropFile(thumbUrl);
                                        }
                                    });
                                } catch (IllegalArgumentException e) {
                                    Log.e("ThemeTask uploadFile", "IllegalArgumentException", e);
                                }
                            } else {
                                if (uploadPortraitListener != null) {
                                    uploadPortraitListener.onUploadSuccess("",largePortraitUri);
                                }
                            }
                            // Runs as soon as the thumbnail upload has been started, not when it
                            // ends; the thumbnail file is cleared in its own callbacks.
                            photoUtils.clearCropFile(largeUrl);
                        }

                        @Override
                        public void onFailOnUiThread(RceErrorCode errorCode) {
                            super.onFailOnUiThread(errorCode);
                            if (uploadPortraitListener != null) {
                                uploadPortraitListener.onUploadFailed(errorCode);
                            }
                            // On a large-image failure no thumbnail upload starts, so both crop
                            // files are removed here.
                            photoUtils.clearCropFile(largeUrl);
                            photoUtils.clearCropFile(thumbUrl);
                        }
                    });
                } else {
                    if (uploadPortraitListener != null) {
                        uploadPortraitListener.onUploadFailed(RceErrorCode.ARGUMENT_ERROR);
                    }
                }
            }

            @Override
            public void onPhotoCancel() {

            }

        });
    }

    /**
     * Both menu actions cast the context to Activity, so this must be built with an Activity
     * context or a click fails with ClassCastException.
     */
    public void showPhotoDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new BottomMenuDialog(context);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                photoUtils.takePicture((Activity) context);
            }
        });
        dialog.setMiddleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                photoUtils.selectPicture((Activity) context);
            }
        });
        dialog.show();
    }

    public PhotoUtils getPhotoUtils() {
        return photoUtils;
    }

    public Uri getUploadFileUri() {
        return getPhotoUtils().getUploadFileUri();
    }

    public void setUploadFileUri(Uri fileUri) {
        getPhotoUtils().setUploadFileUri(fileUri);
    }

    public void setUploadPortraitListener(onUploadPortraitListener listener) {
        uploadPortraitListener = listener;
    }

    /**
     * For onUploadSuccess, the large URI is always the server result, while the thumbnail URI is
     * empty when there was no thumbnail or its upload failed.
     */
    public interface onUploadPortraitListener {

        void onUploadSuccess(String thumbPortraitUri, String largePortraitUri);

        void onUploadFailed(RceErrorCode rceErrorCode);
    }
}
