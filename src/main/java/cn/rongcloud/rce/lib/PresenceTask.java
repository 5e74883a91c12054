/*
 * At init the task registers the presence message type with the IM client and adds a receive
 * router to IMTask. The router picks out presence notifications, passes each one to
 * AuthTask.updateLoginStatuses, and then posts the same object on the default EventBus.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;

import cn.rongcloud.rce.lib.message.PresenceNotificationMessage;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives presence changes of the current user's devices: they update AuthTask's login statuses
 * and are posted on the EventBus as they came.
 */
public class PresenceTask extends ITask {

    private static class SingleTonHolder {
        static PresenceTask sIns = new PresenceTask();
    }

    public static PresenceTask getInstance() {
        return SingleTonHolder.sIns;
    }

    private PresenceTask() {
    }

    @Override
    protected void onInit(Context context, TaskDispatcher taskDispatcher) {
        // The base onInit stores the context and dispatcher before the router is added.
        super.onInit(context, taskDispatcher);
        // Registration lets RongIMClient build PresenceNotificationMessage content for incoming
        // messages.
        RongIMClient.registerMessageType(PresenceNotificationMessage.class);
        IMTask.getInstance().addReceiveMessageRouter(new IMTask.ReceiveMessageRouter() {
            @Override
            public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
                if (message.getContent() instanceof PresenceNotificationMessage) {
                    PresenceNotificationMessage content = (PresenceNotificationMessage) message.getContent();
                    AuthTask.getInstance().updateLoginStatuses(content);
                    EventBus.getDefault().post(content);
                    // True only for a presence notification; every other kind of content gets
                    // false.
                    return true;
                }
                return false;
            }
        });
    }
}
