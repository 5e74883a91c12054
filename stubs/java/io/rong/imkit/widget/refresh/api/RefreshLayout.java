// Stands in for the IM SDK's kit: the pull-to-refresh layout as its listeners see it.
package io.rong.imkit.widget.refresh.api;

public interface RefreshLayout {
}
