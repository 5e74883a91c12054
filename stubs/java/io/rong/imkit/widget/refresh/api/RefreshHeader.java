// Stands in for the IM SDK's kit: the view shown over the list while it refreshes.
package io.rong.imkit.widget.refresh.api;

import android.view.View;

public interface RefreshHeader {
    View getView();
}
