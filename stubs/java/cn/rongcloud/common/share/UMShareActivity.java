// Stand-in for the social share SDK's share screen (not rebuilt): hands what is shared to the system share sheet.
package cn.rongcloud.common.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sharing to other apps. The social share SDK is not rebuilt: a web link goes to the system share
 * sheet as text (title, description and url); started as a screen with a picture ("photo_bmp", JPEG
 * bytes) and its "title", it hands both to the share sheet and answers 9999 once the sheet reports
 * the share done (RESULT_OK), RESULT_CANCELED otherwise.
 */
public class UMShareActivity extends FragmentActivity {
    private static final int SHARE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        String title = getIntent().getStringExtra("title");
        byte[] photo = getIntent().getByteArrayExtra("photo_bmp");
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, title);
        File file = new File(new File(getCacheDir(), "share"), "card.jpg");
        if (photo != null && (file.getParentFile().isDirectory() || file.getParentFile().mkdirs())) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(photo);
                send.setType("image/jpeg");
                send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (IOException e) {
                // the title alone is shared
            }
        }
        startActivityForResult(Intent.createChooser(send, title), SHARE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode == RESULT_OK ? 9999 : RESULT_CANCELED);
        finish();
    }

    /** thumbRes and thumbUrl are the link's picture, which a plain-text share does not carry. */
    public void shareWeb(String url, String title, String desc, int thumbRes, String thumbUrl, Activity activity) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, title + "\n" + desc + "\n" + url);
        activity.startActivity(Intent.createChooser(send, title));
    }
}
