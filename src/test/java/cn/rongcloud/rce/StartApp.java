/*
 * Launches the app's launcher Activity under Robolectric at 360x640dp xhdpi, draws its window into
 * a bitmap, paints any showing dialog over it behind a dim layer, and writes the result as a PNG.
 * The single method relies on launch() and idle() having left current as the reached Activity
 * before it measures and draws.
 */
package cn.rongcloud.rce;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README, "Start"): the app server stand-in, the manifest's Application and its
 * launcher Activity under Robolectric; the screen reached (with a dialog shown on it) goes to
 * target/screen.png. Not a test: surefire's default includes leave it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws IOException {
        launch();
        idle();
        View screen = current.getWindow().getDecorView();
        int width = current.getResources().getDisplayMetrics().widthPixels;
        int height = current.getResources().getDisplayMetrics().heightPixels;
        // The decor view is measured and laid out by hand with EXACTLY specs so it gets the full
        // display size before drawing; at xhdpi, 360x640dp gives 720x1280 pixels.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // The dialog gets exactly nine tenths of the screen width (648 of 720 px) and at most
            // the full height, so its height follows its content.
            window.measure(View.MeasureSpec.makeMeasureSpec(width * 9 / 10, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            // A black wash with alpha 0x99 dims the screen already drawn. The translate then
            // centres the dialog: a 648 px wide dialog starts at x = (720 - 648) / 2 = 36.
            canvas.drawColor(Color.argb(0x99, 0, 0, 0));
            canvas.translate((width - window.getWidth()) / 2f, (height - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The screen.file system property overrides the output path. mkdirs creates the parent
        // folder so the stream can be opened.
        File file = new File(System.getProperty("screen.file", "target/screen.png"));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen of " + current.getClass().getSimpleName() + " saved to " + file.getAbsolutePath());
    }
}
