/*
 * Wraps a plain Dialog instead of extending one, exposing only the label, cancelability, show and
 * dismiss. The constructor is private, so instances come from create. The label is hidden whenever
 * it is null or empty. dismiss checks isShowing first, so calling it twice, or before show, does
 * nothing.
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
 * A small busy indicator with an optional label, shown over the screen until dismissed.
 * Built with create; the setters return the dialog so calls can be chained.
 */
public class LoadingDialog {
    private final Dialog dialog;
    private final TextView labelView;

    private LoadingDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.widget_loading_dialog);
        // A transparent window background drops the default dialog frame around the layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        labelView = dialog.findViewById(R.id.widget_loading_label);
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    public LoadingDialog setDetailLabel(String label) {
        labelView.setText(label);
        // Visibility follows the text: "" hides the label and "Loading" shows it.
        labelView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * Does the same work as setDetailLabel without returning the dialog; it can be called while
     * the dialog shows to change the text.
     */
    public void updateDetailLabel(String label) {
        setDetailLabel(label);
    }

    public LoadingDialog setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public LoadingDialog show() {
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
