/*
 * Adds a title-and-text bar over the top of an activity's content view and removes it after
 * DURATION or on a tap, whichever comes first.
 */
package cn.rongcloud.common.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.rongcloud.common.R;

/**
 * A bar with a title and a text laid over the top of an activity's content for a few seconds;
 * a tap closes it early.
 */
public class SnackBarUtil {
    /**
     * Four seconds, in milliseconds.
     */
    private static final long DURATION = 4000;

    public static void show(Activity activity, View anchor, String title, String text) {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        // Inflating against content with attachToRoot false gives the bar layout params of
        // content's type without adding it yet.
        final View bar = LayoutInflater.from(activity).inflate(R.layout.common_snack_bar, content, false);
        ((TextView) bar.findViewById(R.id.common_snack_title)).setText(title);
        ((TextView) bar.findViewById(R.id.common_snack_text)).setText(text);
        // android.R.id.content is a FrameLayout, so FrameLayout params with Gravity.TOP pin the
        // bar to the top, drawn over the views already there.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        content.addView(bar, params);
        // The tap and the timer share one removal. removeView on a view that is no longer a child
        // does nothing, so whichever of the two comes second is harmless.
        final Runnable remove = new Runnable() {
            @Override
            public void run() {
                content.removeView(bar);
            }
        };
        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove.run();
            }
        });
        // The timer is posted through anchor. Repeated calls add separate bars stacked at the same
        // spot.
        anchor.postDelayed(remove, DURATION);
    }
}
