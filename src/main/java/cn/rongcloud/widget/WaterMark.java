/*
 * Draws the signed-in user's name once onto a 160 by 100 dp bitmap tile, rotated 20 degrees
 * counter-clockwise about the tile's centre. The tile is wrapped in a BitmapDrawable that repeats
 * in both directions. build reads the name from CacheManager when it is called, so a watermark
 * built earlier keeps the name it was drawn with.
 */
package cn.rongcloud.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import cn.rongcloud.common.R;
import cn.rongcloud.common.manager.CacheManager;

/**
 * A background that repeats the signed-in user's name, slanted and faint, across a view.
 */
public class WaterMark {
    private final BitmapDrawable bitmapDrawable;

    private WaterMark(BitmapDrawable bitmapDrawable) {
        this.bitmapDrawable = bitmapDrawable;
    }

    public BitmapDrawable getBitmapDrawable() {
        return bitmapDrawable;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public WaterMark build() {
            float density = context.getResources().getDisplayMetrics().density;
            // At density 2 the tile is 320 by 200 px and the text is 28 px.
            int width = (int) (160 * density);
            int height = (int) (100 * density);
            Bitmap tile = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tile);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(context.getResources().getColor(R.color.widget_water_mark_text));
            paint.setTextSize(14 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            // The canvas turns about the tile's centre before the text is drawn centred at that
            // same point, so the slanted name stays centred in each tile.
            canvas.rotate(-20, width / 2f, height / 2f);
            String name = CacheManager.getInstance().getUserName();
            // A null name draws an empty string, leaving the tile transparent.
            canvas.drawText(name == null ? "" : name, width / 2f, height / 2f, paint);
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), tile);
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            return new WaterMark(drawable);
        }
    }
}
