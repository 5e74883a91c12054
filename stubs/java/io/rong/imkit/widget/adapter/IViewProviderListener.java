// Stands in for the IM SDK's kit: lets a message row tell the list about a click on one of its views.
package io.rong.imkit.widget.adapter;

public interface IViewProviderListener<T> {
}
