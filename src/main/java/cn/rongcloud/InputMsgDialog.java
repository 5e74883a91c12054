/*
 * A dialog that reads a name and a message from two text fields and passes both, trimmed, to a
 * listener when the start text is tapped. Its content view is built in onStart, and its width is
 * set to the screen width minus twice a dimension resource. The dialog does not close itself; the
 * listener decides that.
 */
package cn.rongcloud;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.rongcloud.contact.R;

public class InputMsgDialog extends AlertDialog {

    public static InputMsgDialog newInstance(final Context context) {
        return new InputMsgDialog(context);
    }

    private Context mContext;
    private InputMsgDialog.OnClickedListener listener;

    protected InputMsgDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The view is inflated here rather than in the constructor, so each time the dialog is
        // shown it starts with empty fields.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_input_msg, null);
        EditText nameEd = view.findViewById(R.id.nameEd);
        EditText lyEd = view.findViewById(R.id.lyEd);
        TextView startTextView = view.findViewById(R.id.startTextView);
        startTextView.setOnClickListener(v -> {
            String name = nameEd.getText().toString().trim();
            String ly = lyEd.getText().toString().trim();
            // With no listener set, a tap does nothing.
            if (listener != null) {
                listener.onClicked(name, ly);
            }
        });
        setContentView(view);
        // set dialog width
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = gePopupWidth();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
        // AlertDialog may set this flag when its view is added later, which would keep the soft
        // keyboard from appearing for the two EditTexts.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }


    public void setListener(OnClickedListener listener) {
        this.listener = listener;
    }

    public interface OnClickedListener {
        void onClicked(String name, String ly);
    }

    /**
     * Example: on a 1080 px wide screen with the dimension resolving to 100 px, the dialog is 1080
     * - 2 × 100 = 880 px wide.
     */
    private int gePopupWidth() {
        int left = (int) mContext.getResources().getDimension(R.dimen.rce_dimen_size_40);
        return getScreenWidth() - left * 2;
    }

    private int getScreenWidth() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Width in pixels of the default display.
        return wm.getDefaultDisplay().getWidth();
    }

}
