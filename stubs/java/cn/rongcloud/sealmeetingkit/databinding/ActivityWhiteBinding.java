// Stand-in for the data-binding compiler's generated base binding of the whiteboard layout (activity_white).
package cn.rongcloud.sealmeetingkit.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import cn.rongcloud.sealmeeting.ui.activity.white.WhiteActivity;
import cn.rongcloud.sealmeeting.ui.activity.white.WhiteViewModel;

/**
 * Unlike the base binding that data binding generates for a layout, this stub has no static
 * inflate or bind methods and no getWhite or getWhiteEvent getters. Only a subclass can create one
 * here.
 */
public abstract class ActivityWhiteBinding extends ViewDataBinding {

    public final RelativeLayout container;
    public final Button whiteActionAdd;
    public final Button whiteActionClear;
    public final ImageView whiteActionClose;
    public final Button whiteActionDelete;
    public final Button whiteActionEraser;
    public final ImageView whiteActionNext;
    public final Button whiteActionPencil;
    public final ImageView whiteActionPrevious;
    public final Button whiteActionText;
    public final LinearLayout whiteBottomView;
    public final RelativeLayout whiteHereWhite;
    public final ProgressBar whiteProgressBar;
    public final WebView whiteRongWebView;

    protected WhiteViewModel mWhite;
    protected WhiteActivity.WhiteEvent mWhiteEvent;

    protected ActivityWhiteBinding(Object _bindingComponent, View _root, int _localFieldCount,
            RelativeLayout container, Button whiteActionAdd, Button whiteActionClear, ImageView whiteActionClose,
            Button whiteActionDelete, Button whiteActionEraser, ImageView whiteActionNext, Button whiteActionPencil,
            ImageView whiteActionPrevious, Button whiteActionText, LinearLayout whiteBottomView,
            RelativeLayout whiteHereWhite, ProgressBar whiteProgressBar, WebView whiteRongWebView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.whiteActionAdd = whiteActionAdd;
        this.whiteActionClear = whiteActionClear;
        this.whiteActionClose = whiteActionClose;
        this.whiteActionDelete = whiteActionDelete;
        this.whiteActionEraser = whiteActionEraser;
        this.whiteActionNext = whiteActionNext;
        this.whiteActionPencil = whiteActionPencil;
        this.whiteActionPrevious = whiteActionPrevious;
        this.whiteActionText = whiteActionText;
        this.whiteBottomView = whiteBottomView;
        this.whiteHereWhite = whiteHereWhite;
        this.whiteProgressBar = whiteProgressBar;
        this.whiteRongWebView = whiteRongWebView;
    }

    public abstract void setWhite(WhiteViewModel white);

    public abstract void setWhiteEvent(WhiteActivity.WhiteEvent whiteEvent);
}
