/*
 * Shows a web page whose address comes in the launching intent and lets the user share that
 * address through the system chooser. onCreate loads the page, and onCreateActionBar sets the
 * title and may hide the share option. onOptionClick reads the same URL extra again to build the
 * share text.
 */
package cn.rongcloud.rce.kit.ui.oa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.kit.ui.util.Const;

/**
 * Shows the web page of extra Const.URL under the extra "title". The option button shares the page's
 * address, unless extra "hideShare" is true.
 */
public class RceWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_web_view);
        WebView webView = findViewById(R.id.rce_web_view);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(Const.URL));
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(getIntent().getStringExtra("title"));
        if (getIntent().getBooleanExtra("hideShare", false)) {
            actionBar.setOptionVisible(View.GONE);
        }
    }

    @Override
    public void onOptionClick() {
        // The shared text is the URL the screen was opened with, not whatever page the user has
        // navigated to since.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra(Const.URL));
        startActivity(Intent.createChooser(intent, null));
    }
}
