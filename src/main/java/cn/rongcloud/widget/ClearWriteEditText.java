/*
 * Lays out an EditText that takes the spare width and a fixed-size clear icon in a horizontal row.
 * The icon's visibility is recomputed from focus and text length on every text change and every
 * focus change. Clicking the icon empties the field, which triggers that recomputation, and then
 * notifies the clear listeners. Focus changes are relayed to the added listeners with this wrapper
 * as the source. getText, setText and addTextChangedListener delegate to the inner field.
 */
package cn.rongcloud.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.rongcloud.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A text field with a clear icon at its end; the icon shows while the field has focus and text.
 * Reads android:hint, android:maxLength and android:inputType from its layout attributes.
 */
public class ClearWriteEditText extends LinearLayout {
    /**
     * The indexes 0, 1 and 2 read below select hint, maxLength and inputType in this array's
     * order.
     */
    private static final int[] ATTRS = {android.R.attr.hint, android.R.attr.maxLength, android.R.attr.inputType};
    private final EditText editText;
    private final ImageView clearView;
    /**
     * Lists let several listeners register; this class offers no way to remove them.
     */
    private final List<OnTextClearListener> clearListeners = new ArrayList<>();
    private final List<OnFocusChangeListener> focusListeners = new ArrayList<>();

    public ClearWriteEditText(Context context) {
        this(context, null);
    }

    public ClearWriteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setBackground(null);
        editText.setSingleLine(true);
        // The one-argument constructor passes null attrs, so every attribute falls back to its
        // default: no hint, no length filter and plain text input.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        editText.setHint(a.getText(0));
        // -1 stands for unset, so only a non-negative length installs the filter, which replaces
        // any existing filters; 0 would block all input.
        int maxLength = a.getInt(1, -1);
        if (maxLength >= 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        editText.setInputType(a.getInt(2, InputType.TYPE_CLASS_TEXT));
        a.recycle();
        // A width of 0 with weight 1 gives the field all the width the icon leaves over.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        clearView = new ImageView(context);
        clearView.setImageResource(R.drawable.widget_ic_clear);
        clearView.setContentDescription(context.getString(R.string.widget_clear));
        clearView.setVisibility(GONE);
        // 20dp in pixels; at density 3 that is 60 px square.
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        addView(clearView, new LayoutParams(size, size));
        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") fires onTextChanged, which hides the icon before the clear listeners
                // run.
                editText.setText("");
                for (OnTextClearListener listener : clearListeners) {
                    listener.onTextClear(ClearWriteEditText.this);
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icon appears with the first character and goes with the last, but only while
                // the field has focus.
                updateClearView();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Visibility is refreshed before relaying, so listeners see an icon state that
                // matches the new focus.
                updateClearView();
                for (OnFocusChangeListener listener : focusListeners) {
                    // The source passed on is the wrapper, not the inner EditText, so it equals
                    // the view the listener was registered on.
                    listener.onFocusChange(ClearWriteEditText.this, hasFocus);
                }
            }
        });
    }

    private void updateClearView() {
        clearView.setVisibility(editText.hasFocus() && editText.length() > 0 ? VISIBLE : GONE);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
        // Puts the cursor after the new text so typing continues from there; an empty or null text
        // has nothing to move past.
        if (!TextUtils.isEmpty(text)) {
            editText.setSelection(editText.length());
        }
    }

    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void addTextClearListener(OnTextClearListener listener) {
        clearListeners.add(listener);
    }

    public void addOnFocusChangeListener(OnFocusChangeListener listener) {
        focusListeners.add(listener);
    }

    public interface OnTextClearListener {
        void onTextClear(View view);
    }
}
