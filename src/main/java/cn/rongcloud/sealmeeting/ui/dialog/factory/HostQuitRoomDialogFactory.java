/*
 * Builds a bottom dialog from which a host chooses to end the meeting, leave it, or cancel. The
 * dialog spans the full screen width. Taps on end or leave pass that button's text to the
 * registered CallQuitRoomEvent, and cancel closes the dialog. buildDialog must run before any
 * click is handled, because onClick uses the dialog it stores.
 */
package cn.rongcloud.sealmeeting.ui.dialog.factory;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.rongcloud.common.util.ToastUtil;
import cn.rongcloud.sealmeetingkit.R;

public class HostQuitRoomDialogFactory extends BottomDialogFactory implements View.OnClickListener {

    private Dialog moreDialog;
    private CallQuitRoomEvent callQuitRoomEvent;

    /**
     * Passing true for hideEnd removes the end button, leaving only leave and cancel.
     */
    public Dialog buildDialog(Context context, Boolean hideEnd) {
        moreDialog = super.buildDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_host_quit, null);
        TextView host_end = view.findViewById(R.id.host_end);
        host_end.setVisibility(hideEnd ? View.GONE : View.VISIBLE);
        host_end.setOnClickListener(this);
        TextView host_leave = view.findViewById(R.id.host_leave);
        host_leave.setOnClickListener(this);
        TextView host_cancel = view.findViewById(R.id.host_cancel);
        host_cancel.setOnClickListener(this);

        moreDialog.setContentView(view);
        Window dialogWindow = moreDialog.getWindow();
        WindowManager.LayoutParams lp = moreDialog.getWindow().getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        // The window starts at the origin and takes the full display width in pixels, so the sheet
        // spans the screen edge to edge.
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        view.measure(0, 0);
        dialogWindow.setAttributes(lp);
        return moreDialog;
    }

    @Override
    public Dialog buildDialog(Context context) {
        return buildDialog(context, false);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // The label text of the tapped button is passed as the title, so the receiver tells end
        // from leave by that text. Any exception here shows an error toast.
        if (resId == R.id.host_end || resId == R.id.host_leave) {
            try {
                String title = ((TextView) v).getText().toString();
                if (this.callQuitRoomEvent != null) {
                    this.callQuitRoomEvent.callQuit(title);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast(R.string.error);
            }
        } else if (resId == R.id.host_cancel) {
            // Cancels only when the dialog is showing, so a repeated cancel tap does nothing.
            if (moreDialog.isShowing()) {
                moreDialog.cancel();
            }
        }
    }

    public void setCallQuitRoomEvent(CallQuitRoomEvent callQuitRoomEvent) {
        this.callQuitRoomEvent = callQuitRoomEvent;
    }

    public interface CallQuitRoomEvent {
        void callQuit(String title);
    }
}
