/*
 * Shown after a failed password entry, with a message and left-button text set by the caller. Each
 * button first tells the optional listener, the left as negative and the right as positive, then
 * closes the dialog. So the listener runs while the dialog is still showing.
 */
package cn.rongcloud.rce.kit.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.rongcloud.rce.kit.R;

/**
 * Shown after a wrong password: the message, a left button with the caller's wording and a
 * "forgot password" button. Either button closes it after telling the listener.
 */
public class PwdErrorDialog extends Dialog {
    private final TextView titleView;
    private final TextView leftView;
    private OnButtonClickedListener listener;

    public PwdErrorDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rce_dialog_pwd_error);
        // A transparent background lets the layout's own shape replace the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        titleView = findViewById(R.id.rce_pwd_error_title);
        leftView = findViewById(R.id.rce_pwd_error_left);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be missing; the button then only closes the dialog.
                if (listener != null) {
                    listener.onNegativeButtonClicked();
                }
                dismiss();
            }
        });
        findViewById(R.id.rce_pwd_error_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositiveButtonClicked();
                }
                dismiss();
            }
        });
    }

    /**
     * Writes into the layout's own title view, since the window title is turned off. A String
     * argument picks this overload over Dialog's setTitle(CharSequence).
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setLeftTip(String tip) {
        leftView.setText(tip);
    }

    /**
     * Can be set any time after construction, because the click handlers read the field when
     * clicked.
     */
    public void setButtonClickedListener(OnButtonClickedListener listener) {
        this.listener = listener;
    }

    public interface OnButtonClickedListener {
        /** "Forgot password". */
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }
}
