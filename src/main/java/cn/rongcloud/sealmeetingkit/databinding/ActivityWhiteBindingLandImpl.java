/*
 * Binds the landscape whiteboard screen's layout to a WhiteActivity.WhiteEvent handler by routing
 * button clicks to it. The constructor maps the layout's views, clears their binding tags and
 * builds nine click listeners, each carrying a distinct source id from 1 to 9. Every listener
 * calls back into _internalCallbackOnClick, which switches on that id to pick the WhiteEvent
 * method. Listeners are attached only in executeBindings and only when the full-invalidate flag is
 * set. The handler is read at click time, so replacing it needs no re-attachment.
 */
package cn.rongcloud.sealmeetingkit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.rongcloud.sealmeeting.ui.activity.white.WhiteActivity;
import cn.rongcloud.sealmeeting.ui.activity.white.WhiteViewModel;
import cn.rongcloud.sealmeetingkit.BR;
import cn.rongcloud.sealmeetingkit.R;

public class ActivityWhiteBindingLandImpl extends ActivityWhiteBinding implements cn.rongcloud.sealmeetingkit.generated.callback.OnClickListener.Listener {

    /**
     * No included sub-layouts, so mapBindings gets no include table.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Lists views found by id rather than by binding tag, and their slot in the bindings
        // array. Slots 10 to 13 hold these; slots 0 to 9 are the tagged root and action buttons.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.white_rongWebView, 10);
        sViewsWithIds.put(R.id.white_hereWhite, 11);
        sViewsWithIds.put(R.id.white_progressBar, 12);
        sViewsWithIds.put(R.id.white_bottom_view, 13);
    }
    /**
     * Bit 0x4 means "rebind everything" and bit 0x2 means "whiteEvent changed". It starts at -1
     * (all bits set), and the constructor's invalidateAll then replaces that with 0x4.
     */
    private long mDirtyFlags = -1L;
    /**
     * Each of the nine listeners is final and built once, and none is ever swapped. The number in
     * its name is not its source id: mCallback27 carries id 8, for example.
     */
    private final View.OnClickListener mCallback27;
    private final View.OnClickListener mCallback25;
    private final View.OnClickListener mCallback23;
    private final View.OnClickListener mCallback21;
    private final View.OnClickListener mCallback20;
    private final View.OnClickListener mCallback28;
    private final View.OnClickListener mCallback26;
    private final View.OnClickListener mCallback24;
    private final View.OnClickListener mCallback22;

    public ActivityWhiteBindingLandImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Reserves 14 slots, one per bound view, filled from tags and from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ActivityWhiteBindingLandImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot order must match the superclass constructor's parameters. For example, slot 8
        // is whiteActionAdd and slot 1 is whiteActionClose.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.Button) bindings[8]
            , (android.widget.Button) bindings[7]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.Button) bindings[9]
            , (android.widget.Button) bindings[6]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.Button) bindings[4]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.Button) bindings[5]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.ProgressBar) bindings[12]
            , (android.webkit.WebView) bindings[10]
            );
        // Clears each view's binding tag once it is mapped, so the tag no longer marks the view.
        this.container.setTag(null);
        this.whiteActionAdd.setTag(null);
        this.whiteActionClear.setTag(null);
        this.whiteActionClose.setTag(null);
        this.whiteActionDelete.setTag(null);
        this.whiteActionEraser.setTag(null);
        this.whiteActionNext.setTag(null);
        this.whiteActionPencil.setTag(null);
        this.whiteActionPrevious.setTag(null);
        this.whiteActionText.setTag(null);
        setRootTag(root);
        // listeners
        mCallback27 = new cn.rongcloud.sealmeetingkit.generated.callback.OnClickListener(this, 8);
        // The second argument is the source id that _internalCallbackOnClick switches on, so id 6
        // leads to switchEraser.
        mCallback25 = new cn.rongcloud.sealmeetingkit.generated.callback.OnClickListener(this, 6);
        mCallback23 = new cn.rongcloud.sealmeetingkit.generated.callback.OnClickListener(this, 4);
        mCallback21 = new cn.rongcloud.sealmeetingkit.generated.callback.OnClickListener(this, 2);
        mCallback20 = new cn.rongcloud.sealmeetingkit.generated.callback.OnClickListener(this, 1);
        mCallback28 = new cn.rongcloud.sealmeetingkit.generated.callback.OnClickListener(this, 9);
        mCallback26 = new cn.rongcloud.sealmeetingkit.generated.callback.OnClickListener(this, 7);
        mCallback24 = new cn.rongcloud.sealmeetingkit.generated.callback.OnClickListener(this, 5);
        mCallback22 = new cn.rongcloud.sealmeetingkit.generated.callback.OnClickListener(this, 3);
        // Schedules the first bind, which attaches all listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, since 0x4 alone makes executeBindings do all its work.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including a lone 0x2 from setWhiteEvent, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns false for any variable id other than white and whiteEvent, and nothing is stored
        // in that case.
        if (BR.white == variableId) {
            setWhite((WhiteViewModel) variable);
        }
        else if (BR.whiteEvent == variableId) {
            setWhiteEvent((WhiteActivity.WhiteEvent) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setWhite(@Nullable WhiteViewModel White) {
        // Only stores the model: no dirty bit is set and no rebind is requested.
        this.mWhite = White;
    }
    @Override
    public void setWhiteEvent(@Nullable WhiteActivity.WhiteEvent WhiteEvent) {
        // The field is written before the lock. Clicks read it directly, so a new handler takes
        // effect at once, even before the rebind runs.
        this.mWhiteEvent = WhiteEvent;
        synchronized(this) {
                mDirtyFlags |= 0x2L;
        }
        // Tells observers of this binding that the whiteEvent property changed.
        notifyPropertyChanged(BR.whiteEvent);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound (the local field count is 0), so no change is ever
        // handled.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and clears the flags under the lock. Flags set while binding runs then trigger
            // a later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        cn.rongcloud.sealmeeting.ui.activity.white.WhiteActivity.WhiteEvent whiteEvent = mWhiteEvent;
        // Only a full invalidate re-attaches listeners. After setWhiteEvent alone, dirtyFlags is
        // 0x2 and this block is skipped.
        if ((dirtyFlags & 0x4L) != 0) {
            this.whiteActionAdd.setOnClickListener(mCallback27);
            this.whiteActionClear.setOnClickListener(mCallback26);
            this.whiteActionClose.setOnClickListener(mCallback20);
            this.whiteActionDelete.setOnClickListener(mCallback28);
            this.whiteActionEraser.setOnClickListener(mCallback25);
            this.whiteActionNext.setOnClickListener(mCallback22);
            this.whiteActionPencil.setOnClickListener(mCallback23);
            this.whiteActionPrevious.setOnClickListener(mCallback21);
            this.whiteActionText.setOnClickListener(mCallback24);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // whiteEvent != null
        boolean whiteEventJavaLangObjectNull = false;
        // whiteEvent
        cn.rongcloud.sealmeeting.ui.activity.white.WhiteActivity.WhiteEvent whiteEvent = mWhiteEvent;



        // The handler is read once into a local, so one click uses a single value. If it is null,
        // every case does nothing.
        whiteEventJavaLangObjectNull = (whiteEvent) != (null);
        switch(sourceId) {
            // Trace for id 1: whiteActionClose holds mCallback20, which was built with id 1, so
            // the click reaches closeWhite.
            case 1: {
                if (whiteEventJavaLangObjectNull) {
                    whiteEvent.closeWhite();
                }
                break;
            }
            case 2: {
                if (whiteEventJavaLangObjectNull) {
                    whiteEvent.previous();
                }
                break;
            }
            case 3: {
                if (whiteEventJavaLangObjectNull) {
                    whiteEvent.next();
                }
                break;
            }
            case 4: {
                if (whiteEventJavaLangObjectNull) {
                    whiteEvent.switchPencil();
                }
                break;
            }
            case 5: {
                if (whiteEventJavaLangObjectNull) {
                    whiteEvent.switchText();
                }
                break;
            }
            case 6: {
                if (whiteEventJavaLangObjectNull) {
                    whiteEvent.switchEraser();
                }
                break;
            }
            case 7: {
                if (whiteEventJavaLangObjectNull) {
                    whiteEvent.switchClear();
                }
                break;
            }
            case 8: {
                if (whiteEventJavaLangObjectNull) {
                    whiteEvent.addWhite();
                }
                break;
            }
            // Id 9 comes from mCallback28 on whiteActionDelete. Ids outside 1 to 9 match no case
            // and are ignored.
            case 9: {
                if (whiteEventJavaLangObjectNull) {
                    whiteEvent.delCurrentWhite();
                }
                break;
            }
        }
    }

}
