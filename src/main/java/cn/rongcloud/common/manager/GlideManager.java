/*
 * Keeps one shared loader, created lazily through a holder class, that sends image requests to
 * Glide. init only sets Glide up ahead of time; loadImgBase also works without it.
 */
package cn.rongcloud.common.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;

/**
 * Loads images into views through Glide.
 */
public class GlideManager {
    private GlideManager() {
    }

    public static GlideManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The JVM initialises Holder on the first getInstance call, which makes the single instance
     * lazy and thread-safe without locking.
     */
    private static class Holder {
        private static final GlideManager INSTANCE = new GlideManager();
    }

    public void init(Context context) {
        // Sets up Glide's singleton now rather than on the first load.
        Glide.get(context.getApplicationContext());
    }

    /**
     * Shows placeholderRes while loading and errorRes (0 = none) when the load fails; listener may
     * be null.
     */
    public void loadImgBase(GlideLoadInfo info, ImageView imageView, int placeholderRes, int errorRes,
            RequestListener<Drawable> listener) {
        // Glide.with(imageView) ties the request to the lifecycle of the screen hosting the view,
        // so a load still running when that screen is destroyed is cleared.
        RequestBuilder<Drawable> request = Glide.with(imageView).load(info.getUrl()).placeholder(placeholderRes);
        if (errorRes != 0) {
            request = request.error(errorRes);
        }
        request.listener(listener).into(imageView);
    }
}
