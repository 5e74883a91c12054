/*
 * Shows the signed-in user's own profile and lets them change the portrait and name, then reports
 * any change back to the caller. The staffInfo taken from the cache in onCreate is used across the
 * whole flow. displayViewByStaffInfo fills the rows of a view it is given and wires the copy, call
 * and email dialogs. A portrait change runs from the header click through a permission check, the
 * photo dialog and onActivityResult to the upload listener, which saves the result on the server
 * and refreshes the IM user cache. portraitUrl and name record the changes, and setBackResult
 * turns them into the activity result when the user leaves.
 */
package cn.rongcloud.rce.kit.ui.me;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.common.util.SnackBarUtil;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.kit.ui.IntentRequestCode;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.kit.ui.util.PhotoUtils;
import cn.rongcloud.rce.kit.ui.util.UploadPortraitUtil;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.glide.RceGlideManager;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.widget.ListItemTextView;
import cn.rongcloud.widget.LoadingDialog;

import io.rong.imkit.utils.PermissionCheckUtil;
import io.rong.imkit.widget.dialog.OptionsPopupDialog;
import io.rong.imlib.model.UserInfo;

public class SetMyBaseProfileActivity extends BaseActivity {

    /**
     * Request code passed with the camera and storage permission request made from the portrait
     * header click.
     */
    public static final int REQUEST_CODE_PERMISSION_CAMERA_STORAGE = 101;
    /**
     * Own profile read from CacheTask in onCreate; may be null, which the upload helper and the
     * display method both allow for.
     */
    protected StaffInfo staffInfo;
    protected LinearLayout detailInfoLayout;
    private ImageView personalPortrait;
    /**
     * Helper that owns the photo dialog, the take/select/crop flow and the upload. Its file URI is
     * saved and restored across recreation.
     */
    private UploadPortraitUtil uploadPortrait;
    /**
     * Created only when a crop succeeds. Every upload or save callback dismisses it if it is set.
     */
    private LoadingDialog updatePortraitLoading;
    /**
     * Bundle key for the upload file URI kept in onSaveInstanceState.
     */
    public static final String UPLOAD_URI = "UPLOAD_URI";
    protected ListItemTextView livName;
    /**
     * Displayed portrait address after a successful save, either the small or the big URL. Empty
     * until then, and read by setBackResult.
     */
    private String portraitUrl;
    /**
     * Last name given to updateName. Together with portraitUrl it decides whether setBackResult
     * sets a result.
     */
    private String name;

    @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_set_base_personal_profile);
        personalPortrait = findViewById(R.id.img_personal_portrait);
        // Must be read before initUploadPortrait, which takes the user id from this object.
        staffInfo = CacheTask.getInstance().getMyStaffInfo();

        initDetailInfo();
        initUploadPortrait();

        // Put back the URI saved in onSaveInstanceState so the photo helper has it again after
        // recreation. This must come after initUploadPortrait has created the helper.
        if (savedInstanceState != null) {
            String uriString = savedInstanceState.getString(UPLOAD_URI);
            if (!TextUtils.isEmpty(uriString)) {
                uploadPortrait.setUploadFileUri(Uri.parse(uriString));
            }
        }
    }

    /**
     * Only looks up the container here. Subclasses can override this to add their own detail rows.
     */
    protected void initDetailInfo() {
        detailInfoLayout = findViewById(R.id.ll_detail_info);
    }

    /**
     * 启动手机拨号
     */
    private void dial(String phoneStr) {
        // ACTION_DIAL opens the dialer with the number filled in and places no call itself. Any
        // failure to start it, such as no dialer app, ends in the toast below.
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneStr));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(SetMyBaseProfileActivity.this, R.string.rce_unavailable_function, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the profile rows found under v from the given staff info and wires their click
     * actions. A null staff info leaves the view untouched. Each optional row and its divider are
     * hidden when the matching field is empty. For example, an empty mobile hides both the
     * cellphone row and its divider.
     */
    protected void displayViewByStaffInfo(StaffInfo staffInfo, final View v) {
        if (staffInfo != null) {
            livName = v.findViewById(R.id.liv_name);
            Log.v("wmz1", livName.toString());
            ListItemTextView livCellphone = v.findViewById(R.id.liv_cellphone);
            ListItemTextView livPhone = v.findViewById(R.id.liv_phone);
            ListItemTextView livEmail = v.findViewById(R.id.liv_email);
            ListItemTextView livPost = v.findViewById(R.id.liv_post);
            ListItemTextView livSuperior = v.findViewById(R.id.liv_superior);
            ListItemTextView livEnterpriseName = v.findViewById(R.id.liv_enterprise_name);

            // The header portrait is loaded the same way as in updateName, preferring the stored
            // URL.
            updatePortraitImage(staffInfo);
            livName.setVisibility(TextUtils.isEmpty(staffInfo.getName()) ? View.GONE : View.VISIBLE);
            livName.setDetail(staffInfo.getName());
            livCellphone.setVisibility(TextUtils.isEmpty(staffInfo.getMobile()) ? View.GONE : View.VISIBLE);
            v.findViewById(R.id.view_divider_phone).setVisibility(TextUtils.isEmpty(staffInfo.getMobile()) ? View.GONE : View.VISIBLE);
            livCellphone.setDetail(staffInfo.getMobile());
            livPhone.setVisibility(TextUtils.isEmpty(staffInfo.getTel()) ? View.GONE : View.VISIBLE);
            v.findViewById(R.id.view_divider_tel).setVisibility(TextUtils.isEmpty(staffInfo.getTel()) ? View.GONE : View.VISIBLE);
            livPhone.setDetail(staffInfo.getTel());
            livEmail.setVisibility(TextUtils.isEmpty(staffInfo.getEmail()) ? View.GONE : View.VISIBLE);
            v.findViewById(R.id.view_divider_email).setVisibility(TextUtils.isEmpty(staffInfo.getEmail()) ? View.GONE : View.VISIBLE);
            livEmail.setDetail(staffInfo.getEmail());
            livPost.setVisibility(TextUtils.isEmpty(staffInfo.getDuty()) ? View.GONE : View.VISIBLE);
            v.findViewById(R.id.view_divider_post).setVisibility(TextUtils.isEmpty(staffInfo.getDuty()) ? View.GONE : View.VISIBLE);
            livPost.setDetail(staffInfo.getDuty());

            // The supervisor is fetched only for STAFF users when the org-structure feature is on.
            // In every other case the department block, superior row and enterprise row are all
            // hidden.
            if (UserType.STAFF.equals(staffInfo.getUserType()) && FeatureConfigManager.getInstance()
                    .getFeature(FeatureConfigManager.ConfigType.CONFIG_ORG_STRUCTURE)) {
                if (!TextUtils.isEmpty(staffInfo.getUserId())) {
                    // Fetches a fresh record for the user's own id. Its parameter shadows the
                    // outer staffInfo, and only the supervisor row and its divider are set from
                    // it. Only success is handled here.
                    UserTask.getInstance().getStaffInfo(staffInfo.getUserId(), new SimpleResultCallback<StaffInfo>() {
                        @Override public void onSuccessOnUiThread(StaffInfo staffInfo) {
                            livSuperior.setVisibility(TextUtils.isEmpty(staffInfo.getSupervisorName()) ? View.GONE : View.VISIBLE);
                            v.findViewById(R.id.view_divider_superior)
                                    .setVisibility(TextUtils.isEmpty(staffInfo.getSupervisorName()) ? View.GONE : View.VISIBLE);
                            livSuperior.setDetail(staffInfo.getSupervisorName());
                        }
                    });
                } else {
                    // Without a user id there is nothing to look up, so the superior row is
                    // hidden.
                    livSuperior.setVisibility(View.GONE);
                    v.findViewById(R.id.view_divider_superior).setVisibility(View.GONE);
                }
            } else {
                v.findViewById(R.id.view_divider_depart).setVisibility(View.GONE);
                v.findViewById(R.id.layout_department_Info).setVisibility(View.GONE);
                livSuperior.setVisibility(View.GONE);
                v.findViewById(R.id.view_divider_superior).setVisibility(View.GONE);
                livEnterpriseName.setVisibility(View.GONE);
            }
            // Request code USER_MODIFY_NAME comes back to SetMyVisitorProfileActivity, which hands the new name to
            // updateName.
            livName.setArrowVisibility(View.VISIBLE);
            livName.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    final Intent intent = new Intent(SetMyBaseProfileActivity.this, VisitorModifyNameActivity.class);
                    intent.putExtra("main", true);
                    startActivityForResult(intent, IntentRequestCode.USER_MODIFY_NAME);
                }
            });

            // Click handlers are attached after the details are set, because they read each row's
            // current detail text.
            setViewOnClick(v);
        }
    }

    /**
     * Gives the cellphone, phone and email rows a two-option dialog. Index 0 copies the value and
     * index 1 dials or writes an email, in the same order as the items array.
     */
    private void setViewOnClick(final View v) {
        final ListItemTextView cellPhoneView = v.findViewById(R.id.liv_cellphone);
        cellPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                final String cellPhoneValue = cellPhoneView.getDetail();
                // The value comes from the row itself, so a row with no detail does nothing when
                // tapped.
                if (TextUtils.isEmpty(cellPhoneValue)) return;

                final String[] items = {getString(cn.rongcloud.contact.R.string.rce_user_copy),
                        getString(cn.rongcloud.contact.R.string.rce_user_call)};

                OptionsPopupDialog.newInstance(SetMyBaseProfileActivity.this, items)
                        .setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                            @Override public void onOptionsItemClicked(int which) {
                                // Copies to the clipboard as plain text with no label, then
                                // confirms with a toast.
                                if (which == 0) {
                                    ClipboardManager cmb = (ClipboardManager) getApplicationContext()
                                            .getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setPrimaryClip(ClipData.newPlainText(null, cellPhoneValue));
                                    Toast.makeText(SetMyBaseProfileActivity.this,
                                            getString(cn.rongcloud.contact.R.string.rce_user_copy_success),
                                            Toast.LENGTH_SHORT).show();
                                } else if (which == 1) {
                                    if (!TextUtils.isEmpty(cellPhoneValue)) {
                                        dial(cellPhoneValue);
                                    }
                                }
                            }
                        }).show();

            }
        });
        // Same flow as the cellphone row, but for the landline value.
        final ListItemTextView phoneView = v.findViewById(R.id.liv_phone);
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                final String phoneValue = phoneView.getDetail();
                if (TextUtils.isEmpty(phoneValue)) return;

                final String[] items = {getString(cn.rongcloud.contact.R.string.rce_user_copy),
                        getString(cn.rongcloud.contact.R.string.rce_user_call)};
                OptionsPopupDialog.newInstance(SetMyBaseProfileActivity.this, items)
                        .setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                            @Override public void onOptionsItemClicked(int which) {
                                if (which == 0) {
                                    ClipboardManager cmb = (ClipboardManager) getApplicationContext()
                                            .getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setPrimaryClip(ClipData.newPlainText(null, phoneValue));
                                    Toast.makeText(SetMyBaseProfileActivity.this,
                                            getString(cn.rongcloud.contact.R.string.rce_user_copy_success),
                                            Toast.LENGTH_SHORT).show();
                                } else if (which == 1) {
                                    if (!TextUtils.isEmpty(phoneValue)) {
                                        dial(phoneValue);
                                    }
                                }
                            }
                        }).show();

            }
        });
        // Same copy option as the phone rows, but the second option opens an email app instead of
        // the dialer.
        final ListItemTextView emailView = v.findViewById(R.id.liv_email);
        emailView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                final String emailValue = emailView.getDetail();
                if (TextUtils.isEmpty(emailValue)) return;

                final String[] items = {getString(cn.rongcloud.contact.R.string.rce_user_copy),
                        getString(cn.rongcloud.contact.R.string.rce_user_send_email)};
                OptionsPopupDialog.newInstance(SetMyBaseProfileActivity.this, items)
                        .setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                            @Override public void onOptionsItemClicked(int which) {
                                if (which == 0) {
                                    ClipboardManager cmb = (ClipboardManager) getApplicationContext()
                                            .getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setPrimaryClip(ClipData.newPlainText(null, emailValue));
                                    Toast.makeText(SetMyBaseProfileActivity.this,
                                            getString(cn.rongcloud.contact.R.string.rce_user_copy_success),
                                            Toast.LENGTH_SHORT).show();
                                } else if (which == 1) {
                                    // SENDTO with a mailto URI is used so that only email apps can
                                    // handle the intent.
                                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                                    intent.setData(Uri.parse("mailto:" + emailValue));
                                    // Checked before starting, so a device without an email app
                                    // shows a toast instead of failing.
                                    if (intent.resolveActivity(getPackageManager()) != null) {
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(SetMyBaseProfileActivity.this,
                                                getResources().getString(cn.rongcloud.contact.R.string.rce_not_found_email),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }).show();
            }
        });
    }

    /**
     * Only a non-empty URI is stored, so a restore finds either a usable value or nothing.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        Uri uri = uploadPortrait.getUploadFileUri();
        if (uri != null && !TextUtils.isEmpty(uri.toString())) {
            outState.putString(UPLOAD_URI, uri.toString());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets up the upload helper, the header click that opens the photo dialog, and the listener
     * that saves an upload on the server.
     */
    private void initUploadPortrait() {
        // With no cached profile the helper gets an empty user id and no target id.
        uploadPortrait = new UploadPortraitUtil(this, "head", staffInfo != null ? staffInfo.getUserId() : "");
        if (staffInfo != null) uploadPortrait.getPhotoUtils().setTargetId(staffInfo.getUserId());

        findViewById(R.id.ll_set_user_info).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                final String[] permissions = new String[] { Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE };
                // Both camera and storage permission must already be granted to open the dialog.
                // Otherwise they are requested with code 101 and a snackbar explains their use,
                // and this click does not open the dialog.
                if (PermissionCheckUtil.checkPermissions(SetMyBaseProfileActivity.this, permissions)) {
                    uploadPortrait.showPhotoDialog();
                } else {
                    PermissionCheckUtil.requestPermissions(SetMyBaseProfileActivity.this, permissions,
                            REQUEST_CODE_PERMISSION_CAMERA_STORAGE);
                    SnackBarUtil.show(SetMyBaseProfileActivity.this, v,
                            "相机和储存权限权限说明：",
                            "相机权限用于拍摄上传图片，更改头像和发布动态和用于扫二维码操作\n"
                                    + "储存权限用于获取本地媒体内容上传发送图片");
                }
            }
        });

        uploadPortrait.setUploadPortraitListener(new UploadPortraitUtil.onUploadPortraitListener() {
            // Called with a small-image url and a big-image pic. The staff portrait is saved on
            // the server before anything is updated locally.
            @Override public void onUploadSuccess(final String url, final String pic) {
                UserTask.getInstance().updateStaffPortrait(staffInfo.getUserId(), url, pic, new BooleanResultCallback() {
                    @Override public void onTrueOnUiThread() {
                        // Shows url when it is present and falls back to pic. For example, url ""
                        // and pic "p.jpg" makes portraitUrl "p.jpg".
                        if (!TextUtils.isEmpty(url)) {
                            portraitUrl = url;
                            RceGlideManager.getInstance().loadPortrait(url, personalPortrait);
                        } else {
                            portraitUrl = pic;
                            RceGlideManager.getInstance().loadPortrait(pic, personalPortrait);
                        }
                        // Pushes the new portrait into the IM user cache so chat screens show it.
                        refreshUserInfo(portraitUrl);
                        // The cached object always gets url as the small image and pic as the big
                        // image, whichever of the two was displayed.
                        staffInfo.setPortraitUrl(url);
                        staffInfo.setPortraitBigUrl(pic);
                        if (updatePortraitLoading != null) updatePortraitLoading.dismiss();
                    }

                    @Override public void onFalseOnUiThread(RceErrorCode rceErrorCode) {
                        // On a failed save, only the loading dialog is dismissed. portraitUrl
                        // stays as it was, so setBackResult does not report a new portrait.
                        if (updatePortraitLoading != null) updatePortraitLoading.dismiss();
                    }
                });
            }

            // Upload failures are split into a network-error toast and a generic failure toast.
            // The loading dialog is closed first in both cases.
            @Override public void onUploadFailed(RceErrorCode rceErrorCode) {
                if (updatePortraitLoading != null) updatePortraitLoading.dismiss();
                // Codes are compared by their numeric value.
                if (rceErrorCode.getValue() == RceErrorCode.NETWORK_ERROR.getValue()) {
                    Toast.makeText(SetMyBaseProfileActivity.this, getString(R.string.rce_network_error), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SetMyBaseProfileActivity.this, getString(R.string.rce_upload_avatar_failure), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    /**
     * Builds an IM UserInfo for the current user with the new portrait and hands it to the kit's
     * user cache.
     */
    private void refreshUserInfo(String url) {
        String name = staffInfo.getName();
        // A non-empty alias takes the place of the name. For example, name "Name" with alias
        // "Nick" gives "Nick", while an empty alias keeps "Name".
        name = TextUtils.isEmpty(staffInfo.getAlias()) ? name : staffInfo.getAlias();

        UserInfo fromUserInfo = new UserInfo(staffInfo.getUserId(), name, Uri.parse(url));
        IMTask.IMKitApi.refreshUserInfoCache(fromUserInfo);
    }

    /**
     * The crop, take and select codes are all handed to the photo utility. Every other code,
     * including USER_MODIFY_NAME, is ignored.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case PhotoUtils.INTENT_TAKE:
            case PhotoUtils.INTENT_SELECT:
                uploadPortrait.getPhotoUtils().onActivityResult(SetMyBaseProfileActivity.this, requestCode, resultCode, intent);
                break;
            case PhotoUtils.INTENT_CROP:
                // The loading dialog appears only for a successful crop. A cancelled crop is still
                // passed on to the helper, but with no dialog to dismiss.
                if (resultCode == RESULT_OK) {
                    updatePortraitLoading = LoadingDialog.create(this).setDetailLabel(getString(R.string.rce_upload_avatar_loading))
                            .show();
                }
                uploadPortrait.getPhotoUtils().onActivityResult(SetMyBaseProfileActivity.this, requestCode, resultCode, intent);
                break;
            default:
                break;
        }
    }

    /**
     * Both ways of leaving, the system back key and the action-bar back button, set the result
     * before the activity closes.
     */
    @Override public void onBackPressed() {
        setBackResult();
        super.onBackPressed();
    }

    /**
     * Replaces the action bar with a custom layout whose back button uses the same result path as
     * onBackPressed.
     */
    @Override public void onCreateActionBar(ActionBar actionBar) {
        View actionbarOption = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        ImageButton btnCancel = actionbarOption.findViewById(R.id.imgbtn_custom_nav_back);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // finish() is called directly, so onBackPressed does not run. That is why the
                // result is set here as well.
                setBackResult();
                finish();
            }
        });
        TextView actionbarTitle = actionbarOption.findViewById(R.id.tv_custom_nav_title);
        actionbarTitle.setText(R.string.rce_setting_personal_info);
    }

    /**
     * Returns the changes as a RESULT_OK intent holding only the non-empty values. For example, an
     * empty portraitUrl with name "N" gives an intent with only the NAME extra. When both are
     * empty no result is set, so the activity's default result stays in place.
     */
    private void setBackResult() {
        if (TextUtils.isEmpty(portraitUrl) && TextUtils.isEmpty(name)) {
            return;
        }

        Intent intent = new Intent();
        if (!TextUtils.isEmpty(portraitUrl)) {
            intent.putExtra(Const.PORTRAIT, portraitUrl);
        }
        if (!TextUtils.isEmpty(name)) {
            intent.putExtra(Const.NAME, name);
        }
        setResult(RESULT_OK, intent);
    }

    /**
     * Loads the header portrait with the default portrait as placeholder. It uses the stored URL
     * when present and otherwise passes the user id to the portrait loader.
     */
    private void updatePortraitImage(StaffInfo staff) {
        if (!TextUtils.isEmpty(staff.getPortraitUrl())) {
            RceGlideManager.getInstance().loadPortrait(staff.getPortraitUrl(), personalPortrait, R.drawable.rc_default_portrait);
        } else {
            RceGlideManager.getInstance().loadPortrait(staff.getUserId(), personalPortrait, R.drawable.rc_default_portrait);
        }
    }

    /**
     * Shows the new name in the name row under v, hiding the row when the name is empty.
     */
    public void updateName(String userName, View v) {
        ListItemTextView livName = v.findViewById(R.id.liv_name);
        Log.v("wmz1", livName.toString());
        livName.setVisibility(TextUtils.isEmpty(userName) ? View.GONE : View.VISIBLE);
        livName.setDetail(userName);
        // The portrait is reloaded from the cached profile, not from the staffInfo field.
        updatePortraitImage(CacheTask.getInstance().getMyStaffInfo());
        // Recorded so that setBackResult can report the new name to the caller.
        name = userName;
    }
}
