// Stands in for the IM SDK's kit: the conversation list read from the LocalStore (reloaded on every change),
// the connection notice and the end of a pull to refresh.
package io.rong.imkit.conversationlist.viewmodel;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.R;
import io.rong.imkit.conversationlist.model.BaseUiConversation;
import io.rong.imkit.conversationlist.model.PublicServiceConversation;
import io.rong.imkit.event.Event;
import io.rong.imkit.model.NoticeContent;
import io.rong.imkit.widget.refresh.constant.RefreshState;
import io.rong.imlib.LocalStore;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class ConversationListViewModel extends AndroidViewModel {
    private final MutableLiveData<List<BaseUiConversation>> conversations = new MutableLiveData<>();
    private final MutableLiveData<NoticeContent> notice = new MutableLiveData<>();
    private final MutableLiveData<Event.RefreshEvent> refresh = new MutableLiveData<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable reload = () -> getConversationList(false, false, 0);
    private Conversation.ConversationType[] types = new Conversation.ConversationType[0];

    public ConversationListViewModel(@NonNull Application application) {
        super(application);
        LocalStore.get().addChangeListener(reload);
    }

    public void setConversationTypes(Conversation.ConversationType... types) {
        this.types = types;
    }

    public void getConversationList(final boolean loadMore, final boolean isEventManual, long delayTime) {
        // Every call reloads all conversations of the chosen types, and loadMore only picks which
        // refresh event ends the pull, unlike the kit, which fetches the next page of older
        // conversations on a load more.
        handler.postDelayed(() -> {
            List<BaseUiConversation> list = new ArrayList<>();
            for (Conversation conversation : LocalStore.get().getConversations(types)) {
                list.add(conversation.getConversationType() == Conversation.ConversationType.SYSTEM
                        || conversation.getConversationType() == Conversation.ConversationType.PUBLIC_SERVICE
                        ? new PublicServiceConversation(getApplication(), conversation)
                        : new BaseUiConversation(getApplication(), conversation));
            }
            conversations.setValue(list);
            boolean connected = RongIMClient.getInstance().getCurrentConnectionStatus()
                    == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
            notice.setValue(new NoticeContent(getApplication().getString(R.string.rc_notice_disconnected), !connected));
            if (isEventManual) {
                refresh.setValue(new Event.RefreshEvent(loadMore ? RefreshState.LoadFinish : RefreshState.RefreshFinish));
            }
        }, delayTime);
    }

    public MutableLiveData<List<BaseUiConversation>> getConversationListLiveData() {
        return conversations;
    }

    public MutableLiveData<NoticeContent> getNoticeContentLiveData() {
        return notice;
    }

    public MutableLiveData<Event.RefreshEvent> getRefreshEventLiveData() {
        return refresh;
    }

    @Override
    protected void onCleared() {
        LocalStore.get().removeChangeListener(reload);
    }
}
