// Stands in for the IM SDK's kit: an action of the conversation screen's multi-select bar.
package io.rong.imkit.feature.forward;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import io.rong.imkit.model.UiMessage;

public interface IClickActions {
    Drawable obtainDrawable(Context context);

    void onClick(Fragment fragment);

    /** True leaves this action out while the given message is selected. */
    boolean filter(UiMessage message);
}
