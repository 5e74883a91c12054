// Stands in for the IM SDK's kit: the messages of the open conversation (from the LocalStore) and the
// multi-select state.
package io.rong.imkit.conversation.messgelist.viewmodel;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.rong.imkit.model.UiMessage;
import io.rong.imlib.LocalStore;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class MessageViewModel extends AndroidViewModel {
    private final MutableLiveData<List<UiMessage>> messages = new MutableLiveData<>();
    private final MutableLiveData<Boolean> editMode = new MutableLiveData<>(false);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable reload = () -> handler.post(this::load);
    private Conversation.ConversationType type;
    private String targetId;

    public MessageViewModel(@NonNull Application application) {
        super(application);
        LocalStore.get().addChangeListener(reload);
    }

    public void bindConversation(Conversation.ConversationType type, String targetId) {
        this.type = type;
        this.targetId = targetId;
        LocalStore.get().clearUnread(type, targetId, 0);
        load();
    }

    private void load() {
        // The whole history is read at once here, while the kit loads it page by page as the user
        // scrolls back.
        List<Message> history = LocalStore.get().getHistory(type, targetId, null, -1, Integer.MAX_VALUE);
        Collections.reverse(history);
        List<UiMessage> selected = getSelectedUiMessages();
        List<UiMessage> list = new ArrayList<>();
        for (Message message : history) {
            UiMessage uiMessage = new UiMessage(message);
            for (UiMessage old : selected) {
                if (old.getMessage().getMessageId() == message.getMessageId()) uiMessage.setSelected(true);
            }
            list.add(uiMessage);
        }
        messages.setValue(list);
    }

    public MutableLiveData<List<UiMessage>> getUiMessageLiveData() {
        return messages;
    }

    public MutableLiveData<Boolean> getEditStatusLiveData() {
        return editMode;
    }

    public void enterEditState(UiMessage first) {
        first.setSelected(true);
        editMode.setValue(true);
    }

    public void quitEditMode() {
        for (UiMessage message : getSelectedUiMessages()) message.setSelected(false);
        editMode.setValue(false);
    }

    public List<UiMessage> getSelectedUiMessages() {
        List<UiMessage> selected = new ArrayList<>();
        if (messages.getValue() == null) return selected;
        for (UiMessage message : messages.getValue()) {
            if (message.isSelected()) selected.add(message);
        }
        return selected;
    }

    @Override
    protected void onCleared() {
        LocalStore.get().removeChangeListener(reload);
    }
}
