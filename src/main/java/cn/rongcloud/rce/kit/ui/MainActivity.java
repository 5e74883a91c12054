/*
 * Main screen with three tab fragments. All three are added once and then shown or hidden, so each
 * keeps its state while another tab is on screen. onCreate reuses fragments restored under the
 * tags tab0 to tab2 or creates the missing ones, commits at once and selects the first tab.
 * Tab-bar clicks switch tabs by matching the clicked view. The activity observes AuthTask from
 * onCreate to onDestroy, and the me tab's red dot combines two flags reported by MeFragment.
 */
package cn.rongcloud.rce.kit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.rongcloud.common.router.RouterFactory;
import cn.rongcloud.contactx.portal.ContactFragment;
import cn.rongcloud.group.CreateGroupActivity;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.RceApp;
import cn.rongcloud.rce.kit.ui.changeTeam.ChangeTeamDialog;
import cn.rongcloud.rce.kit.ui.me.MeFragment;
import cn.rongcloud.rce.kit.update.RemindVersionCallback;
import cn.rongcloud.rce.kit.ui.chat.ChatsFragment;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.model.LoginInfo;

/**
 * Main screen: the chats, contacts and me tabs.
 */
public class MainActivity extends BaseNoActionbarActivity implements View.OnClickListener, AuthTask.LoginStateObserver {
    /**
     * True while a MainActivity exists, i.e. the app is set up and logged in.
     */
    public static boolean isCreate;

    /**
     * Indexed like tabViews: 0 chats, 1 contacts, 2 me; createTab and the tags follow the same
     * order.
     */
    private final Fragment[] tabs = new Fragment[3];
    private View[] tabViews;
    /**
     * The two red-dot reasons are tracked separately, so one clearing does not hide the dot while
     * the other still holds.
     */
    private boolean newVersion;
    private boolean momentUnread;

    /**
     * The me tab's red dot: shown while MeFragment reports a new version or unread moments.
     */
    private final RemindVersionCallback remindCallback = new RemindVersionCallback() {
        @Override
        public void onChanged(boolean hasNewVersion) {
            newVersion = hasNewVersion;
            showMeRedDot();
        }

        @Override
        public void onMomentUnReadMessage(boolean show, int count) {
            momentUnread = show;
            showMeRedDot();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set at the start of onCreate and cleared in onDestroy.
        isCreate = true;
        setContentView(R.layout.rce_activity_main);
        tabViews = new View[]{findViewById(R.id.rce_tab_chats), findViewById(R.id.rce_tab_contacts), findViewById(R.id.rce_tab_me)};
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            tabViews[i].setOnClickListener(this);
            // Fragments come back by themselves when the activity is recreated.
            tabs[i] = manager.findFragmentByTag("tab" + i);
            // Only missing tabs are created and added under their tag, so recreation never adds a
            // second copy.
            if (tabs[i] == null) {
                tabs[i] = createTab(i);
                transaction.add(R.id.rce_main_container, tabs[i], "tab" + i);
            }
        }
        // commitNow rather than commit, because selectTab immediately runs a show/hide transaction
        // on these fragments, and they must already be added.
        transaction.commitNow();
        selectTab(0);
        AuthTask.getInstance().addLoginStateObserver(this);
    }

    /**
     * The tabs' fragments, in the order of the tab bar.
     */
    private Fragment createTab(int index) {
        if (index == 0) {
            return new ChatsFragment();
        }
        if (index == 1) {
            ContactFragment contactFragment = ContactFragment.newInstance(true);
            contactFragment.onOrgChangeListener = new ChangeTeamDialog(this, contactFragment);
            return contactFragment;
        }
        MeFragment me = new MeFragment();
        // The callback feeds the red dot; it is attached only when the fragment is created here.
        me.setNotificationVersionListener(remindCallback);
        return me;
    }

    private void showMeRedDot() {
        // The dot is visible if either flag holds; e.g. no new version but unread moments still
        // shows it.
        findViewById(R.id.rce_tab_me_red_dot).setVisibility(newVersion || momentUnread ? View.VISIBLE : View.GONE);
    }

    private void selectTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            // Exactly one tab view is marked selected and one fragment shown; the others are
            // hidden, not removed.
            tabViews[i].setSelected(i == index);
            if (i == index) {
                transaction.show(tabs[i]);
            } else {
                transaction.hide(tabs[i]);
            }
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Matched by identity; a view that is not a tab changes nothing.
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i] == v) {
                selectTab(i);
            }
        }
    }

    /**
     * The action bar's options: create a group (or a private chat with one pick) and the pin list.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rce_main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.rce_main_create_group) {
            // The user is always a member; a group holds at most 3000 (CreateGroupActivity's over-limit prompt).
            startActivity(new Intent(this, CreateGroupActivity.class).putExtra(RouterFactory.LIMIT, 3000)
                    .putExtra(RouterFactory.SELF_CHECK_FLAG, RouterFactory.FLAG_SELF_UNCHECKABLE_BUT_INCLUDE));
            return true;
        }
        if (item.getItemId() == R.id.rce_main_pin_list) {
            // The pin list opens through the router by its key rather than by a class.
            RouterFactory.getInstance().toAction(this, RouterFactory.PIN_LIST);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The session has ended (the lib tells its observers once, whatever request found it out): the
     * login screen comes back.
     */
    @Override
    public void onReLogin(ITask.ReLoginType type) {
        ((RceApp) getApplication()).backToLogin(Const.RE_LOGIN);
    }

    @Override
    public void onLoginSuccess() {
    }

    @Override
    public void onConnectSuccess() {
    }

    @Override
    public void onLoginFailure(RceErrorCode errorCode, LoginInfo loginInfo) {
    }

    @Override
    public void onInactive() {
    }

    @Override
    protected void onDestroy() {
        // Removed here because the observer was added in onCreate; the static flag is then
        // cleared.
        AuthTask.getInstance().removeLoginStateObserver(this);
        isCreate = false;
        super.onDestroy();
    }
}
