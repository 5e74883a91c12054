/*
 * Inflates the row layout into itself, reads the title from android:text, and keeps the switch and
 * the last listener set. setCheckedImmediately detaches the listener, changes the state and
 * reattaches the stored one. Programmatic updates, such as showing a loaded setting, therefore
 * never reach the listener as if the user had made them.
 */
package cn.rongcloud.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.rongcloud.common.R;

/**
 * A settings row: a title (android:text) and a switch. The listener hears the user's changes;
 * setCheckedImmediately sets the state without calling it.
 */
public class ListItemSwitchButton extends LinearLayout {
    private final Switch switchView;
    /**
     * Stored so setCheckedImmediately can put it back after a silent change; null until
     * setSwitchButtonChangedListener is called.
     */
    private CompoundButton.OnCheckedChangeListener listener;

    public ListItemSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
        LayoutInflater.from(context).inflate(R.layout.widget_list_item_switch_button, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        ((TextView) findViewById(R.id.widget_item_title)).setText(a.getText(0));
        a.recycle();
        switchView = findViewById(R.id.widget_item_switch);
    }

    public void setCheckedImmediately(boolean checked) {
        // Detaching first is what keeps setChecked from calling the listener, so these three lines
        // must stay in this order.
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(checked);
        switchView.setOnCheckedChangeListener(listener);
    }

    public void setSwitchButtonChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
        switchView.setOnCheckedChangeListener(listener);
    }
}
