/*
 * Draws a square placeholder avatar for a user and caches it as a PNG under the app's files
 * directory. init must run first, because the file path is built from the stored application
 * context. Each call reuses an existing file or draws a new one, and returns the file URI.
 */
package cn.rongcloud.rce.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.model.StaffInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the avatar of a user without a portrait: the last two characters of the name on a colour
 * picked from the id, saved as a PNG file. Returns the file's URI as a string.
 */
public class DefaultPortraitGenerate {

    private static final int SIZE = 200;
    private static final int[] COLORS = {
            0xFF4A90E2, 0xFF50C8A0, 0xFFF5A623, 0xFFE86B6B, 0xFF8E7CC3, 0xFF4DB6AC,
    };

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Uses the staff member's name and userId, so the same person always maps to the same file.
     */
    public static String generateDefaultAvatar(StaffInfo staffInfo) {
        return generateDefaultAvatar(staffInfo.getName(), staffInfo.getUserId());
    }

    public static String generateDefaultAvatar(String name, String id) {
        // Takes the last two characters, so "Alice" gives "ce", and names of two characters or
        // fewer are used whole. An empty name draws no text.
        String text = TextUtils.isEmpty(name) ? "" : name.length() > 2 ? name.substring(name.length() - 2) : name;
        // The key combines id and a hash of the drawn text, so a renamed user gets a new file. A
        // null id becomes "null".
        String key = String.valueOf(id) + "_" + Integer.toHexString(text.hashCode());
        File dir = new File(context.getFilesDir(), "portrait/default");
        File file = new File(dir, key + ".png");
        // A cached file is returned without redrawing. The directory is created only when a new
        // file must be written.
        if (!file.exists()) {
            dir.mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Java's % keeps the sign, so the remainder lies between -5 and 5 and abs maps it into
            // 0..5. For example, a hash of -7 gives -1, which maps to index 1.
            canvas.drawColor(COLORS[Math.abs(String.valueOf(id).hashCode() % COLORS.length)]);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(SIZE / 3f);
            paint.setTextAlign(Paint.Align.CENTER);
            // ascent is negative and descent positive, so subtracting their mean puts the text's
            // visual middle at the centre.
            float y = SIZE / 2f - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, SIZE / 2f, y, paint);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // On a write failure the caller gets an empty string instead of a URI.
                return "";
            }
        }
        return Uri.fromFile(file).toString();
    }
}
