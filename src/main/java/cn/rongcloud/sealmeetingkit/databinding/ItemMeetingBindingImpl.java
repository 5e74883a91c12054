/*
 * Implements the meeting list item binding. It finds the item's views and hands them to
 * ItemMeetingBinding, and binds no data. The root container is found by its binding tag, and eight
 * other views are found by id through a fixed id-to-slot table. Dirty flags are set at
 * construction and cleared by executeBindings, which writes nothing to the views.
 */
package cn.rongcloud.sealmeetingkit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ItemMeetingBindingImpl extends ItemMeetingBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is left for the tagged root container, and the eight id-found views take slots 1
        // to 8.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(cn.rongcloud.sealmeetingkit.R.id.tv_week, 1);
        sViewsWithIds.put(cn.rongcloud.sealmeetingkit.R.id.tv_month, 2);
        sViewsWithIds.put(cn.rongcloud.sealmeetingkit.R.id.line_top, 3);
        sViewsWithIds.put(cn.rongcloud.sealmeetingkit.R.id.line_center, 4);
        sViewsWithIds.put(cn.rongcloud.sealmeetingkit.R.id.line_bottom, 5);
        sViewsWithIds.put(cn.rongcloud.sealmeetingkit.R.id.item_detail_title, 6);
        sViewsWithIds.put(cn.rongcloud.sealmeetingkit.R.id.item_detail_time, 7);
        sViewsWithIds.put(cn.rongcloud.sealmeetingkit.R.id.item_detail_id, 8);
    }
    /**
     * Starts at -1, and the constructor's invalidateAll sets it to 0x1.
     */
    private long mDirtyFlags = -1L;

    public ItemMeetingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: the root plus the eight views listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ItemMeetingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order must follow the superclass parameters. For example, slot 8 is itemDetailId
        // and slot 1 is tvWeek.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // Only the root carried a binding tag, so it alone has its tag cleared.
        this.itemDetailContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag this binding uses.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings has run.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables are declared. Whatever the id, this returns true and nothing is stored.
        boolean variableSet = true;
            return variableSet;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so this always reports no change.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only clears the pending state, so hasPendingBindings turns false after the first pass.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

}
