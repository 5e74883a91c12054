/*
 * Reads an AppVersionInfo serialized into the intent and shows its name with a V prefix and its
 * release note. A click on the update view hands the download URL to UpdateService.Builder and
 * builds it with this activity. The screen stays open after the click.
 */
package cn.rongcloud.rce.kit.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.kit.update.UpdateService;
import cn.rongcloud.rce.lib.model.AppVersionInfo;

/**
 * The newer version passed in (extra app_download_version_info): its name, release note and download.
 */
public class VersionUpdateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_version_update);
        // Final so the click listener can use it. The same object supplies the displayed text and
        // the download URL.
        final AppVersionInfo info = (AppVersionInfo) getIntent().getSerializableExtra("app_download_version_info");
        ((TextView) findViewById(R.id.tv_item_version_name)).setText("V" + info.getVersionName());
        ((TextView) findViewById(R.id.tv_item_release_note)).setText(info.getReleaseNote());
        findViewById(R.id.dialog_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new UpdateService from the same URL.
                UpdateService.Builder.create(info.getDownloadUrl()).build(VersionUpdateActivity.this);
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_version_update_title);
    }
}
