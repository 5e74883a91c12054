// Stand-in for the meeting module's bottom-sheet dialog base (the maker's, not rebuilt).
package cn.rongcloud.sealmeeting.ui.dialog.factory;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;

public class BottomDialogFactory {

    /** A title-less dialog anchored to the bottom of the screen. */
    public Dialog buildDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }
}
