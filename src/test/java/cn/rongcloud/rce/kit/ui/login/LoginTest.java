/*
 * Tests of the login screens, each starting from the launcher or a login helper of AppTestBase.
 * They type into the fields and read results from toasts, dialogs, the next started Activity,
 * shared preferences or cached user data. Codes the server sends are read back through
 * AppServer.lastCode. Restart and logout cases rely on restartProcess, loginAs, and the event or
 * command that ends a session.
 */
package cn.rongcloud.rce.kit.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import appserver.AppServer;

import cn.rongcloud.common.manager.CacheManager;
import cn.rongcloud.rce.AppTestBase;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.MainActivity;
import cn.rongcloud.rce.kit.ui.SplashActivity;
import cn.rongcloud.rce.kit.ui.oa.RceWebViewActivity;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.kit.ui.widget.PwdErrorDialog;
import cn.rongcloud.rce.lib.event.Event;

import io.rong.imlib.LocalStore;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login jobs, each from the launcher with typed input, against the app server stand-in. */
public class LoginTest extends AppTestBase {

    @Test
    public void firstStartAsksConsentThenShowsLogin() {
        // On a first start the splash shows the consent dialog. Its privacy link opens a web page
        // with a fixed URL before consent is given.
        assertTrue(launch() instanceof SplashActivity);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_policy).performClick();
        RceWebViewActivity page = follow(RceWebViewActivity.class);
        assertEquals("http://h5.app.example/sys-nd/10.html", page.getIntent().getStringExtra(Const.URL));
        acceptConsent();
        // Accepting stores confirmProtocol as "1" in the protocol preferences; only then does the
        // login screen follow.
        assertEquals("1", app.getSharedPreferences("protocol", 0).getString("confirmProtocol", null));
        follow(LoginActivity.class);
    }

    @Test
    public void passwordLoginGoesThroughFirstSyncToMain() {
        toLogin();
        typePasswordLogin("13800000001", "alice123");
        click(R.id.loginButton);
        // A correct password passes through LoadingDataActivity, the first sync, before
        // MainActivity; MainActivity.isCreate confirms the main screen was created.
        follow(LoadingDataActivity.class);
        follow(MainActivity.class);
        assertTrue(MainActivity.isCreate);
    }

    @Test
    public void wrongPasswordTellsTheRetriesLeft() {
        toLogin();
        typePasswordLogin("13800000002", "wrong123");
        click(R.id.loginButton);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("账号或密码错误", toastText());
        // The first wrong password gives only a toast. The second brings up PwdErrorDialog, whose
        // title counts the tries left.
        click(R.id.loginButton);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PwdErrorDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("密码错误，您还有3次机会",
                ((TextView) dialog.findViewById(R.id.rce_pwd_error_title)).getText().toString());
    }

    @Test
    public void emptyFieldKeepsLoginDisabled() {
        toLogin();
        // After tv_register_newuser the form takes a password. The button is enabled only while
        // account and password are both non-empty, and clearing the account checks this the other
        // way.
        click(R.id.tv_register_newuser);
        type(R.id.loginAccount, "13800000002");
        assertFalse(view(R.id.loginButton).isEnabled());
        type(R.id.loginPwd, "bob12345");
        assertTrue(view(R.id.loginButton).isEnabled());
        type(R.id.loginAccount, "");
        assertFalse(view(R.id.loginButton).isEnabled());
    }

    @Test
    public void smsCodeLogin() {
        toLogin();
        type(R.id.loginAccount, "13800000003");
        click(R.id.verifyCodeTextView);
        // The code is sent asynchronously, so the test waits until the server has issued one for
        // that number.
        waitFor(() -> AppServer.lastCode("13800000003") != null);
        type(R.id.loginCode, AppServer.lastCode("13800000003"));
        click(R.id.iv_check);
        click(R.id.loginButton);
        reachMain();
    }

    @Test
    public void unknownNumberSignsUpAsVisitor() {
        // An unknown number lands on sign-up, where the button stays disabled until a name is
        // typed. That name then becomes the cached user name.
        toSignUp("13900000009");
        assertFalse(view(R.id.loginButton).isEnabled());
        type(R.id.loginAccount, "Visitor Vic");
        click(R.id.loginButton);
        reachMain();
        assertEquals("Visitor Vic", CacheManager.getInstance().getUserName());
    }

    @Test
    public void forgottenPasswordResetWithCode() {
        toLogin();
        click(R.id.tv_register_newuser);
        click(R.id.tv_forget_password);
        follow(ResetPasswordActivity.class);
        type(R.id.account, "13800000004");
        click(R.id.tv_verifyCode);
        waitFor(() -> ((TextView) view(R.id.resetToast)).length() > 0); // "code sent"

        type(R.id.verifyCode, AppServer.lastCode("13800000004"));
        type(R.id.newPassword, "dave 5678");
        click(R.id.actionButton);
        // A password containing a space is refused on the spot with a message, and the screen
        // stays open.
        assertEquals("密码不能包含空格", ((TextView) view(R.id.resetToast)).getText().toString());
        type(R.id.newPassword, "dave5678");
        click(R.id.actionButton);
        waitFor(() -> current.isFinishing());
        assertEquals("密码重置成功，请重新登录", toastText());
        // Back returns to the login screen, where the new password must log in.
        assertTrue(back() instanceof LoginActivity);
        type(R.id.loginAccount, "13800000004");
        type(R.id.loginPwd, "dave5678");
        click(R.id.iv_check);
        click(R.id.loginButton);
        reachMain();
    }

    @Test
    public void resetWithConfirmRowRefusesADifferentConfirmation() {
        toLogin();
        // The changePassword extra brings the confirmation row. A confirmation with two digits
        // swapped is refused and the screen stays open.
        start(new Intent(app, ResetPasswordActivity.class).putExtra("changePassword", true));
        type(R.id.account, "13800000004");
        click(R.id.tv_verifyCode);
        waitFor(() -> ((TextView) view(R.id.resetToast)).length() > 0); // "code sent"
        type(R.id.verifyCode, AppServer.lastCode("13800000004"));
        type(R.id.newPassword, "dave5678");
        type(R.id.confirmPassword, "dave5687");
        click(R.id.actionButton);
        assertEquals("两次输入的密码不一致", ((TextView) view(R.id.resetToast)).getText().toString());
        assertFalse(current.isFinishing());
    }

    @Test
    public void firstLoginForcesPasswordChange() {
        toLogin();
        typePasswordLogin("13800000006", "frank123");
        click(R.id.loginButton);
        // This account's first login starts FirstLoginResetPwdActivity instead of main and passes
        // the typed password as login_oldPwd; the test starts it by hand.
        Intent intent = nextStarted();
        assertEquals(FirstLoginResetPwdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("frank123", intent.getStringExtra("login_oldPwd"));
        start(intent);
        type(R.id.newPassword, "frank456");
        type(R.id.confirmPassword, "frank456");
        click(R.id.actionButton);
        follow(MainActivity.class);
        assertEquals("密码修改成功", toastText());
    }

    @Test
    public void helpAgreementAndPrivacyPagesOpen() {
        toLogin();
        // The help and agreement links need the server's H5 settings list, so the test waits for
        // it before clicking.
        waitFor(() -> CacheManager.getInstance().settingH5List != null);
        int[] links = {R.id.tv_issuse, R.id.iv_user, R.id.iv_private};
        String[] urls = {"https://app.example:1443/h5/problems.html", "https://app.example:1443/h5/user-agreement.html",
                "https://app.example:1443/h5/privacy-policy.html"};
        for (int i = 0; i < links.length; i++) {
            click(links[i]);
            RceWebViewActivity page = follow(RceWebViewActivity.class);
            assertEquals(urls[i], page.getIntent().getStringExtra(Const.URL));
            // The intent's URL and the URL the WebView loaded must both match the entry at the
            // same index of urls.
            assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.rce_web_view)).getLastLoadedUrl());
            back();
        }
    }

    @Test
    public void secondStartWithCachedLoginGoesStraightToMain() {
        loginAs("13800000005", "erin1234");
        restartProcess();
        // With a cached login, the splash goes on to MainActivity after the restart without the
        // login screen.
        assertTrue(launch() instanceof SplashActivity);
        assertNotNull(current);
        follow(MainActivity.class);
    }

    @Test
    public void loginOnOtherClientBringsBackLoginWithPrompt() {
        loginAs("13800000001", "alice123");
        // Posting ReceiveInactiveEvent on the default EventBus must bring back LoginActivity with
        // OTHER_CLIENT_LOGIN set and a prompt dialog showing.
        EventBus.getDefault().post(new Event.ReceiveInactiveEvent());
        LoginActivity login = follow(LoginActivity.class);
        assertTrue(login.getIntent().getBooleanExtra(Const.OTHER_CLIENT_LOGIN, false));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void forcedOfflineDuringFirstSyncLeavesOnlyTheLoginScreen() {
        // frames wait for the clock, as on a device: the loading animation doesn't skip its 2 s
        ShadowChoreographer.setPaused(true);
        toLogin();
        typePasswordLogin("13800000001", "alice123");
        click(R.id.loginButton);
        follow(LoadingDataActivity.class);
        // the app server's force-offline command reaches the user
        LocalStore.get().publish(Conversation.ConversationType.PRIVATE, "system", "system",
                Collections.singletonList(RongIMClient.getInstance().getCurrentUserId()), "RCE:InactiveCmd",
                "{}".getBytes(StandardCharsets.UTF_8));
        follow(LoginActivity.class);
        // Three seconds of clock covers the loading animation. If the loading screen still started
        // something afterwards, peekNextStartedActivity would return it instead of null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }
}
