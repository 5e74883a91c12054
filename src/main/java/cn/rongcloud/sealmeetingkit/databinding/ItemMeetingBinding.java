/*
 * Declares the binding for the meeting list item layout: typed references to its date, title, time
 * and id text views, container and divider lines. Static inflate methods create the layout and its
 * binding together from a LayoutInflater. The bind methods wrap a view that was already inflated
 * from this layout. The overloads without a component pass DataBindingUtil's default component.
 */
package cn.rongcloud.sealmeetingkit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * Abstract, so each instance comes from inflateInternal or bind, which return the concrete binding
 * for item_meeting.
 */
public abstract class ItemMeetingBinding extends ViewDataBinding {

    /**
     * Each view field is final and set once in the constructor. It is non-null for as long as the
     * binding lives.
     */
    @NonNull
    public final LinearLayout itemDetailContainer;
    @NonNull
    public final TextView itemDetailId;
    @NonNull
    public final TextView itemDetailTime;
    @NonNull
    public final TextView itemDetailTitle;
    @NonNull
    public final View lineBottom;
    @NonNull
    public final View lineCenter;
    @NonNull
    public final View lineTop;
    @NonNull
    public final TextView tvMonth;
    @NonNull
    public final TextView tvWeek;
    /**
     * Stores the views handed in by the subclass, which decides which mapped view fills each
     * parameter.
     */
    protected ItemMeetingBinding(Object _bindingComponent, @NonNull View _root, int _localFieldCount, @NonNull LinearLayout ItemDetailContainer, @NonNull TextView ItemDetailId, @NonNull TextView ItemDetailTime, @NonNull TextView ItemDetailTitle, @NonNull View LineBottom, @NonNull View LineCenter, @NonNull View LineTop, @NonNull TextView TvMonth, @NonNull TextView TvWeek) {
        super(_bindingComponent, _root, _localFieldCount);
        this.itemDetailContainer = ItemDetailContainer;
        this.itemDetailId = ItemDetailId;
        this.itemDetailTime = ItemDetailTime;
        this.itemDetailTitle = ItemDetailTitle;
        this.lineBottom = LineBottom;
        this.lineCenter = LineCenter;
        this.lineTop = LineTop;
        this.tvMonth = TvMonth;
        this.tvWeek = TvWeek;
    }

    @NonNull
    public static ItemMeetingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemMeetingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates R.layout.item_meeting and returns the binding built for it, cast to
        // ItemMeetingBinding.
        return androidx.databinding.ViewDataBinding.<ItemMeetingBinding>inflateInternal(inflater, cn.rongcloud.sealmeetingkit.R.layout.item_meeting, root, attachToRoot, component);
    }
    @NonNull
    public static ItemMeetingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemMeetingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Same as passing a null root with attachToRoot false, so the result has no parent.
        return androidx.databinding.ViewDataBinding.<ItemMeetingBinding>inflateInternal(inflater, cn.rongcloud.sealmeetingkit.R.layout.item_meeting, null, false, component);
    }
    /**
     * The view must be the root of an inflated item_meeting layout. For any other layout the cast
     * on the result cannot hold.
     */
    public static ItemMeetingBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemMeetingBinding bind(@NonNull View view, @Nullable Object component) {
        // Passes the layout id so the base class can check the view against item_meeting.
        return (ItemMeetingBinding)bind(component, view, cn.rongcloud.sealmeetingkit.R.layout.item_meeting);
    }
}
