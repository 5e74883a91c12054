// Stands in for the IM SDK's kit: the kit's message notifications.
package io.rong.imkit.notification;

import android.app.NotificationManager;
import android.content.Context;

import io.rong.imkit.IMCenter;

public class RongNotificationManager {
    private static final RongNotificationManager INSTANCE = new RongNotificationManager();

    public static RongNotificationManager getInstance() {
        return INSTANCE;
    }

    public void clearAllNotification() {
        Context context = IMCenter.getInstance().getContext();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
