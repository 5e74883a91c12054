/*
 * Inflates its row layout into itself and sets the title once from android:text. It keeps the
 * detail and arrow views so the setters can change them later; the detail text round-trips through
 * setDetail and getDetail.
 */
package cn.rongcloud.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.common.R;

/**
 * A settings row: a title (android:text) at the start, a detail value at the end and an optional
 * arrow, hidden until setArrowVisibility shows it.
 */
public class ListItemTextView extends LinearLayout {
    private final TextView detailView;
    private final TextView arrowView;

    public ListItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // A minimum height of 48dp, which is 144 px at density 3.
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
        LayoutInflater.from(context).inflate(R.layout.widget_list_item_text_view, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        ((TextView) findViewById(R.id.widget_item_title)).setText(a.getText(0));
        // Recycled right after the single read; the title cannot be changed later through this
        // class.
        a.recycle();
        detailView = findViewById(R.id.widget_item_detail);
        arrowView = findViewById(R.id.widget_item_arrow);
    }

    public void setDetail(String detail) {
        detailView.setText(detail);
    }

    public String getDetail() {
        return detailView.getText().toString();
    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) and applies it as given.
     */
    public void setArrowVisibility(int visibility) {
        arrowView.setVisibility(visibility);
    }
}
