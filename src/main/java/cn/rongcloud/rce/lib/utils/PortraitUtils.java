/*
 * Builds group portraits on one background thread by drawing member portraits into a grid and
 * writing the PNG. Each member's picture comes through Glide or, failing that, from
 * DefaultPortraitGenerate. init stores the application context, and getContext falls back to
 * MultiDexApp.getApp() when init was never called. One shared instance, one worker thread.
 */
package cn.rongcloud.rce.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;

import cn.rongcloud.common.application.MultiDexApp;

import com.bumptech.glide.Glide;

import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Group portraits: a grid of up to nine member portraits saved as portrait/group/{groupId}.png.
 * Members without a loadable portrait get their default avatar.
 */
public class PortraitUtils {

    /**
     * Opaque grey that fills the gaps between cells and any area the grid leaves empty.
     */
    private static final int BACKGROUND = 0xFFDDDEE3;

    private static Context context;
    private static PortraitUtils instance;

    /**
     * A single thread runs jobs one at a time in submission order, so two builds of the same group
     * never write the file at once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface CreatePortraitCallback {
        void onCreated(Bitmap bitmap, File local);

        void onError();
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Lazily created and synchronized, so every caller shares one executor.
     */
    public static synchronized PortraitUtils getInstance() {
        if (instance == null) {
            instance = new PortraitUtils();
        }
        return instance;
    }

    public static int dip2px(Context context, int dp) {
        // The + 0.5f rounds to the nearest pixel. For example, 3dp at density 2.75 gives 8.25 +
        // 0.5, which truncates to 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void deleteGroupPortrait(String groupId) {
        File file = groupPortraitFile(groupId);
        if (file.exists()) {
            // The result of delete is ignored. The next assembleAvatar writes the file afresh
            // anyway.
            file.delete();
        }
    }

    /**
     * Draws the grid off the calling thread; the callback runs on that worker thread.
     */
    public void assembleAvatar(final String groupId, final int size, final CreatePortraitCallback callback,
                               final List<UserInfo> userInfoList) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the first nine members are drawn. An empty list reports onError and
                    // writes nothing.
                    int count = Math.min(userInfoList.size(), 9);
                    if (count == 0) {
                        callback.onError();
                        return;
                    }
                    // Layout for 1 member is 1 column, for 2 to 4 it is 2 columns, otherwise 3.
                    // For example, with 5 members and size 150: 3 columns, 2 rows, gap 3, cell 46,
                    // top 27.
                    int columns = count == 1 ? 1 : count <= 4 ? 2 : 3;
                    int rows = (count + columns - 1) / columns;
                    int gap = Math.max(1, size / 50);
                    int cell = (size - gap * (columns + 1)) / columns;
                    int top = (size - rows * cell - (rows - 1) * gap) / 2;
                    Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(BACKGROUND);
                    for (int i = 0; i < count; i++) {
                        int row = i / columns;
                        // Only the last row can be short. Its cells are centred on their own, so
                        // in the 5-member example the fourth and fifth start at x 27 and 76, while
                        // the first row starts at 3.
                        int inRow = row == rows - 1 ? count - row * columns : columns;
                        int left = (size - inRow * cell - (inRow - 1) * gap) / 2 + (i % columns) * (cell + gap);
                        int y = top + row * (cell + gap);
                        // loadPortrait blocks this worker thread, which is why the whole job runs
                        // on the executor.
                        canvas.drawBitmap(loadPortrait(userInfoList.get(i), cell), null,
                                new Rect(left, y, left + cell, y + cell), null);
                    }
                    File file = groupPortraitFile(groupId);
                    // Creates portrait/group on first use. Otherwise opening the stream would
                    // fail.
                    file.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    // The callback receives both the bitmap and the written file, still on the
                    // worker thread.
                    callback.onCreated(bitmap, file);
                } catch (Exception e) {
                    // Any failure, from loading, drawing or writing, ends in onError, so the
                    // caller always gets exactly one callback.
                    callback.onError();
                }
            }
        });
    }

    private Bitmap loadPortrait(UserInfo userInfo, int cell) {
        Uri uri = userInfo.getPortraitUri();
        if (uri != null) {
            try {
                // Glide's submit().get() waits for a bitmap scaled to the cell size. Glide does
                // not allow get() on the main thread, so this must stay on the worker.
                return Glide.with(getContext()).asBitmap().load(uri).submit(cell, cell).get();
            } catch (Exception e) {
                // falls back to the default avatar
            }
        }
        String avatar = DefaultPortraitGenerate.generateDefaultAvatar(userInfo.getName(), userInfo.getUserId());
        // The default avatar is a file URI, so its path is decoded straight from disk.
        return BitmapFactory.decodeFile(Uri.parse(avatar).getPath());
    }

    private static File groupPortraitFile(String groupId) {
        return new File(getContext().getFilesDir(), "portrait/group/" + groupId + ".png");
    }

    private static Context getContext() {
        return context != null ? context : MultiDexApp.getApp();
    }
}
