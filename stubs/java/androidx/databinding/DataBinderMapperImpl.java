// Stand-in for the data-binding compiler's generated mapper: layout (and its variant tag) to binding class.
package androidx.databinding;

import android.view.View;

import cn.rongcloud.sealmeetingkit.R;
import cn.rongcloud.sealmeetingkit.databinding.ActivityWhiteBindingLandImpl;
import cn.rongcloud.sealmeetingkit.databinding.ItemMeetingBindingImpl;

class DataBinderMapperImpl {

    static ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        if (layoutId == R.layout.item_meeting && "layout/item_meeting_0".equals(tag)) {
            return new ItemMeetingBindingImpl(component, view);
        }
        if (layoutId == R.layout.activity_white && "layout-land/activity_white_0".equals(tag)) {
            return new ActivityWhiteBindingLandImpl(component, view);
        }
        // A layout other than these two throws here; androidx's generated mapper returns null for
        // such a layout.
        throw new IllegalArgumentException("No binding for layout " + layoutId + " with tag " + tag);
    }
}
