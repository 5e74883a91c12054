/*
 * Loads a portrait into an ImageView through Glide, optionally with rounded corners and a
 * placeholder. The rounded overloads share rounded(), which converts the radius to pixels and adds
 * crop and corner transforms. Glide.with(imageView) ties each request to that view's lifecycle,
 * and into() replaces any earlier request on the same view.
 */
package cn.rongcloud.rce.lib.glide;

import android.widget.ImageView;

import cn.rongcloud.rce.lib.utils.PortraitUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * Loads portraits (a URL string or Uri) into image views through Glide. Corner radii are in dp; the
 * placeholder also shows when loading fails.
 */
public class RceGlideManager {

    /**
     * Created eagerly; the class holds no state, so one instance serves all callers.
     */
    private static final RceGlideManager INSTANCE = new RceGlideManager();

    public static RceGlideManager getInstance() {
        return INSTANCE;
    }

    public void loadPortrait(Object portrait, ImageView imageView) {
        Glide.with(imageView).load(portrait).into(imageView);
    }

    public void loadPortrait(Object portrait, ImageView imageView, int placeholderResId) {
        Glide.with(imageView).load(portrait).placeholder(placeholderResId).error(placeholderResId).into(imageView);
    }

    public void loadPortrait(Object portrait, int radius, ImageView imageView) {
        rounded(Glide.with(imageView).load(portrait), radius, imageView).into(imageView);
    }

    public void loadPortrait(Object portrait, ImageView imageView, int radius, int placeholderResId) {
        rounded(Glide.with(imageView).load(portrait), radius, imageView)
                .placeholder(placeholderResId).error(placeholderResId).into(imageView);
    }

    private static <T> RequestBuilder<T> rounded(RequestBuilder<T> builder, int radius, ImageView imageView) {
        int px = PortraitUtils.dip2px(imageView.getContext(), radius);
        // CenterCrop runs first so the corners are cut on the cropped image. RoundedCorners
        // rejects radii below 1, so a 0 dp radius gives 0 px and is raised to 1.
        return builder.transform(new CenterCrop(), new RoundedCorners(Math.max(px, 1)));
    }
}
