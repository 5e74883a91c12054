/*
 * A text bar that reflects the connection state and the user's other logged-in clients. It keeps a
 * list of login status entries and a connected flag. The list is replaced as a whole by
 * initLoginState or a LoginStatusEvent, and changed one entry at a time by presence notifications.
 * Every change ends in refresh, which sets text and visibility from both, and a lost connection
 * takes priority over the online list.
 */
package cn.rongcloud.rce.kit.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.message.PresenceNotificationMessage;

import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Header of the chat list. While the IM connection is down it says so; otherwise it names the
 * user's other clients that are logged in (login statuses whose value is "online"), and it hides
 * when there are none.
 */
public class LoginStatusBar extends TextView {
    private static final String ONLINE = "online";
    private final List<LoginInfo.LoginStatusEntity> statuses = new ArrayList<>();
    /**
     * Starts as true, so the first refresh in the constructor shows the empty online list and
     * hides the bar instead of reporting a lost connection.
     */
    private boolean connected = true;

    public LoginStatusBar(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 10 dp converted to pixels, for example 30 px at density 3.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(getResources().getColor(R.color.rce_login_status_bar_bg));
        setTextColor(getResources().getColor(R.color.rce_login_status_bar_text));
        refresh();
    }

    public void initLoginState(List<LoginInfo.LoginStatusEntity> entities) {
        statuses.clear();
        // Null is treated as an empty list, which hides the bar while connected.
        if (entities != null) {
            statuses.addAll(entities);
        }
        refresh();
    }

    public void onConnectStatusChanged(ConnectionStatus status) {
        // Every status other than CONNECTED, including connecting states, counts as disconnected.
        connected = status == ConnectionStatus.CONNECTED;
        refresh();
    }

    public void onReceiveLoginStatusEvent(Event.LoginStatusEvent event) {
        initLoginState(event.getEntityList());
    }

    /** Updates the status with the same title, or adds it. */
    public void onReceivePresenceNotificationEvent(PresenceNotificationMessage message) {
        // Entries are matched by title, and the first match is updated in place. A new entry is
        // appended only when no title matches, so this path never adds a second entry for the same
        // title.
        for (LoginInfo.LoginStatusEntity entity : statuses) {
            if (TextUtils.equals(entity.getTitle(), message.getTitle())) {
                entity.setValue(message.getValue());
                entity.setUpdateDt(message.getUpdateDt());
                refresh();
                return;
            }
        }
        statuses.add(new LoginInfo.LoginStatusEntity(message.getType(), message.getTargetId(), message.getTitle(),
                message.getValue(), message.getUpdateDt()));
        refresh();
    }

    private void refresh() {
        if (!connected) {
            setText(R.string.rce_login_status_disconnected);
            setVisibility(VISIBLE);
            return;
        }
        List<String> online = new ArrayList<>();
        for (LoginInfo.LoginStatusEntity entity : statuses) {
            if (ONLINE.equals(entity.getValue())) {
                online.add(entity.getTitle());
            }
        }
        // The titles of online entries are joined with the given separator and placed into the
        // status string, so two online clients appear on one line.
        setText(getResources().getString(R.string.rce_login_status_online, TextUtils.join("、", online)));
        // The text is set even when no client is online, but the bar is hidden then.
        setVisibility(online.isEmpty() ? GONE : VISIBLE);
    }
}
