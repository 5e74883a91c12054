/*
 * A dialog spread across the full width at the bottom of the window with three actions. Cancel
 * always closes it, and the other two run handlers supplied by the caller.
 */
package cn.rongcloud.rce.kit.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.rongcloud.rce.kit.R;

/**
 * A menu at the bottom of the screen: take a photo (confirm), choose from the album (middle) and
 * cancel, which closes it.
 */
public class BottomMenuDialog extends Dialog {

    public BottomMenuDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rce_dialog_bottom_menu);
        Window window = getWindow();
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        // setLayout after setContentView stretches the window to full width, and the height
        // follows the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.rce_bottom_menu_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The caller's listener replaces any earlier one and does not close the dialog; it must call
     * dismiss itself if the dialog should close.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        findViewById(R.id.rce_bottom_menu_confirm).setOnClickListener(listener);
    }

    public void setMiddleListener(View.OnClickListener listener) {
        findViewById(R.id.rce_bottom_menu_middle).setOnClickListener(listener);
    }
}
