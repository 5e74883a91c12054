/*
 * Builds a dialog with no title from the prompt layout and fills the title, message, image and
 * positive label from constructor arguments, hiding each part that is empty or unused. All three
 * construction paths lead into the private constructor; the image path passes a null message, so
 * the message view is hidden. Each button reads the listener when clicked, calls it if set and
 * then dismisses. The listener setter returns the dialog so calls can be chained.
 */
package cn.rongcloud.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.rongcloud.common.R;

/**
 * A confirm dialog: title, message (or the customer-service picture) and a cancel and a positive
 * button. Either button closes it after telling the listener.
 */
public class PromptDialog extends Dialog {
    private final TextView positiveView;
    private OnPromptButtonClickedListener listener;

    public static PromptDialog newInstance(Context context, String title, String message) {
        return new PromptDialog(context, title, message, false, null);
    }

    public static PromptDialog newInstance(Context context, String title, String message, String positiveButton) {
        return new PromptDialog(context, title, message, false, positiveButton);
    }

    /**
     * A dialog that shows the customer-service picture (when showImage) instead of a message.
     */
    public PromptDialog(Context context, String title, boolean showImage, String positiveButton) {
        // Public, unlike the message paths; with a null message only the title and, when showImage
        // is true, the picture appear.
        this(context, title, null, showImage, positiveButton);
    }

    private PromptDialog(Context context, String title, String message, boolean showImage, String positiveButton) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_prompt_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView titleView = findViewById(R.id.widget_prompt_title);
        titleView.setText(title);
        // A null or empty title hides the title view, so newInstance(context, null, msg) shows
        // only the message.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        TextView messageView = findViewById(R.id.widget_prompt_message);
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        findViewById(R.id.widget_prompt_image).setVisibility(showImage ? View.VISIBLE : View.GONE);
        positiveView = findViewById(R.id.widget_prompt_positive);
        // A null or empty label keeps the one the layout defines.
        if (!TextUtils.isEmpty(positiveButton)) {
            positiveView.setText(positiveButton);
        }
        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositiveButtonClicked();
                }
                // The dialog closes after the listener returns, so callers never dismiss it
                // themselves; the listener runs while the dialog is still showing.
                dismiss();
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

    public PromptDialog setPromptButtonClickedListener(OnPromptButtonClickedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Only the positive button's colour can be changed; it takes a colour int, not a resource id.
     */
    public void setPositiveTextColor(int color) {
        positiveView.setTextColor(color);
    }

    public interface OnPromptButtonClickedListener {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }
}
