// Stands in for the IM SDK's kit: the view shown under the list while it loads more.
package io.rong.imkit.widget.refresh.api;

import android.view.View;

public interface RefreshFooter {
    View getView();
}
