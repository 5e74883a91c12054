/*
 * Builds a dialog with no title from the shared prompt layout, hiding its title and image so only
 * the message shows. The single listener field may be set at any time and is read when a button is
 * clicked. The cancel button tells the listener and then dismisses. The confirm button only tells
 * the listener, so the caller has to dismiss after confirming.
 */
package cn.rongcloud.sealmeeting.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.rongcloud.common.R;

/**
 * A message with a confirm and a cancel button; disableCancel leaves only the confirm button.
 * The cancel button closes the dialog; the confirm button only tells the listener.
 */
public class PromptDialog extends Dialog {
    private OnPromptButtonClickedListener listener;

    public static PromptDialog newInstance(Context context, String message) {
        return new PromptDialog(context, message);
    }

    private PromptDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_prompt_dialog);
        // A transparent window background removes the default dialog frame, so only the layout's
        // own drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        findViewById(R.id.widget_prompt_title).setVisibility(View.GONE);
        findViewById(R.id.widget_prompt_image).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.widget_prompt_message)).setText(message);
        findViewById(R.id.widget_prompt_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check makes the listener optional; with no listener set, the confirm
                // button does nothing at all.
                if (listener != null) {
                    listener.onPositiveButtonClicked();
                }
            }
        });
        findViewById(R.id.widget_prompt_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegativeButtonClicked();
                }
                dismiss();
            }
        });
    }

    public void setPromptButtonClickedListener(OnPromptButtonClickedListener listener) {
        this.listener = listener;
    }

    /** Hides the cancel button. */
    public void disableCancel() {
        findViewById(R.id.widget_prompt_negative).setVisibility(View.GONE);
        // The divider is hidden together with the button, so no separator is left over.
        findViewById(R.id.widget_prompt_divider).setVisibility(View.GONE);
    }

    public interface OnPromptButtonClickedListener {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }
}
