// Stand-in for the social share SDK's share screen (not rebuilt): hands a web link to the system share sheet.
package cn.rongcloud.common.share;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

/**
 * Sharing to other apps. The social share SDK is not rebuilt: a web link goes to the system share
 * sheet as text (title, description and url).
 */
public class UMShareActivity extends FragmentActivity {

    /** thumbRes and thumbUrl are the link's picture, which a plain-text share does not carry. */
    public void shareWeb(String url, String title, String desc, int thumbRes, String thumbUrl, Activity activity) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, title + "\n" + desc + "\n" + url);
        activity.startActivity(Intent.createChooser(send, title));
    }
}
