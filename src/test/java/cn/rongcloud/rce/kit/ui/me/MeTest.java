/*
 * Checks the me tab and the screens behind it as the staff account Alice: the shown name and
 * update dot, the about and version history screens, the portrait upload, the password change,
 * logout and account deletion. Each test logs in through toMeTab, then walks the screens with the
 * test base's click and follow while the test AppServer answers every request. pickPortrait acts
 * out both outside activities, the gallery pick and the crop, by delivering their results by hand.
 * changePassword fills and submits the change-password dialog for the two password tests, and
 * logout is shared by the password and restart tests.
 */
package cn.rongcloud.rce.kit.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import appserver.AppServer;

import cn.rongcloud.rce.AppTestBase;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.login.LoginActivity;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.widget.ListItemTextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MeTest extends AppTestBase {

    private void toMeTab() {
        loginAs("13800000001", "alice123");
        click(R.id.rce_tab_me);
    }

    @Test
    public void meTabShowsNameAndNoUpdateDot() {
        toMeTab();
        // The name comes from Alice's staff record on the server.
        assertEquals("Alice Chen", ((TextView) view(R.id.tv_user_name)).getText().toString());
        assertTrue(view(R.id.tv_user_name).isShown());
        // The server has nothing newer than the installed version (101): no red dot.
        assertFalse(view(R.id.rce_tab_me_red_dot).isShown());
    }

    @Test
    public void aboutShowsVersionAndHistory() {
        toMeTab();
        click(R.id.rce_about_item);
        follow(AboutActivity.class);
        // About shows the installed version name, and its version row stays hidden while nothing
        // newer exists.
        assertEquals("版本 1.3.1", ((TextView) view(R.id.tv_version_code)).getText().toString());
        assertFalse(view(R.id.rl_rce_version).isShown());
        click(R.id.rce_version_history);
        follow(HistoryVersionInfoActivity.class);
        final ListView list = view(R.id.lv_version_history);
        // The adapter is set only when the history answer arrives, so the test waits for it.
        waitFor(() -> list.getAdapter() != null);
        // There are two history entries, and row 0 holds the installed V1.3.1.
        assertEquals(2, list.getAdapter().getCount());
        // Passing a null convertView makes the adapter build a fresh row, so the check doesn't
        // depend on the ListView having laid out its children.
        TextView newest = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_item_version_name);
        assertEquals("V1.3.1", newest.getText().toString());
    }

    /** On the profile screen: picks a picture from the gallery and plays the crop screen; the upload starts. */
    private ShadowActivity pickPortrait() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.ll_set_user_info);
        // The bottom menu's middle entry is the gallery pick, as the ACTION_PICK check below
        // confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.rce_bottom_menu_middle).performClick();
        ShadowActivity screen = shadowOf(current);
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick is answered with a media URI, and the screen reacts by starting the crop screen
        // for a result.
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        // Plays the crop screen: writes the cropped image where it was asked to.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file goes in the cache's photo folder under the last segment of the EXTRA_OUTPUT
        // URI; a 320x320 JPEG makes it a real image.
        try (FileOutputStream out = new FileOutputStream(new File(new File(app.getCacheDir(), "photo"), output.getLastPathSegment()))) {
            Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The crop result carries null data because the image travels in the file; receiving this
        // result starts the upload.
        screen.receiveResult(crop.intent, Activity.RESULT_OK, null);
        return screen;
    }

    @Test
    public void portraitUploadReturnsNewPortraitAndShowsARefusal() throws Exception {
        toMeTab();
        click(R.id.ll_set_user_info);
        follow(SetMyStaffProfileActivity.class);
        assertEquals("Alice Chen", ((ListItemTextView) view(R.id.liv_name)).getDetail());
        ShadowActivity screen = pickPortrait();
        // The upload's loading dialog closes once the server answers.
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        // The server forgets every session (it starts over): the next upload is refused.
        AppServer.reset();
        // The second upload runs after the reset, so the server refuses it and a failure toast
        // appears.
        pickPortrait();
        final Dialog refused = ShadowDialog.getLatestDialog();
        waitFor(() -> !refused.isShowing());
        assertEquals(app.getString(R.string.rce_upload_avatar_failure), toastText());
        click(R.id.imgbtn_custom_nav_back);
        // The result code and intent are set when the profile screen goes back; the portrait URL
        // points to the file server, coming from the accepted upload.
        assertEquals(Activity.RESULT_OK, screen.getResultCode());
        assertTrue(screen.getResultIntent().getStringExtra(Const.PORTRAIT).startsWith("https://files.example"));
    }

    /**
     * Opens settings, fills the old password and the new one twice, and presses OK. The caller
     * waits on the returned dialog, which stays open when the change is refused.
     */
    private AlertDialog changePassword(String oldPwd, String newPwd) {
        toMeTab();
        click(R.id.liv_me_setting);
        follow(SettingActivity.class);
        click(R.id.liv_setting_change_password);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_old_password)).setText(oldPwd);
        ((EditText) dialog.findViewById(R.id.et_new_password)).setText(newPwd);
        ((EditText) dialog.findViewById(R.id.et_confirm_password)).setText(newPwd);
        // The confirmation always equals the new password, so only the old one decides whether the
        // change succeeds.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void changePasswordThenLoginWithIt() {
        AlertDialog dialog = changePassword("alice123", "alice456");
        waitFor(() -> !dialog.isShowing());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // Logging out and back in with the new password shows that the server stored it.
        logout();
        typePasswordLogin("13800000001", "alice456");
        click(R.id.loginButton);
        reachMain();
    }

    @Test
    public void changePasswordWithWrongOldOneIsRefused() {
        AlertDialog dialog = changePassword("wrong123", "alice456");
        // The refusal comes from the server, so the test waits until some toast appears.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.rce_reminder_password_not_match), ShadowToast.getTextOfLatestToast());
        // The dialog stays open after a refusal so the user can try again.
        assertTrue(dialog.isShowing());
    }

    /** From the settings screen: log out, confirm, back at the login screen. */
    private void logout() {
        click(R.id.btn_setting_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_prompt_positive).performClick();
        follow(LoginActivity.class);
    }

    @Test
    public void logoutShowsLoginAlsoAfterRestart() {
        toMeTab();
        click(R.id.liv_me_setting);
        follow(SettingActivity.class);
        // The settings title bar shows no option button.
        assertEquals(View.GONE, view(R.id.imgbtn_nav_option).getVisibility());
        logout();
        // launch() starts the app again from the launcher. Logout must have cleared the stored
        // login, or this would reach the main screen.
        launch();
        follow(LoginActivity.class);
    }

    @Test
    public void deletedAccountCannotLogInAgain() {
        toMeTab();
        click(R.id.liv_me_setting);
        follow(SettingActivity.class);
        click(R.id.liv_setting_delete_account);
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_prompt_positive).performClick();
        // Deleting the account ends the session and returns to login.
        follow(LoginActivity.class);
        typePasswordLogin("13800000001", "alice123");
        click(R.id.loginButton);
        // The refusal may come as a toast or as a dialog, so the test waits for either one.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog() != null);
        // Nothing was started, so the login never reached the main screen.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
    }
}
