// Stands in for the IM SDK's kit: told when a link in a text is tapped; true if it handled it.
package io.rong.imkit.widget;

public interface ILinkClickListener {
    boolean onLinkClick(String link);
}
