// Stands in for the IM SDK's kit: states of the pull-to-refresh layout.
package io.rong.imkit.widget.refresh.constant;

public enum RefreshState { None, Refreshing, RefreshFinish, Loading, LoadFinish }
