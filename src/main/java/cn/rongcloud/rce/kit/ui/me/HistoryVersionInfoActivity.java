/*
 * Requests the version history from ThemeTask and binds its data list to the ListView. It uses an
 * ArrayAdapter whose getView inflates and fills rce_item_version rows itself. A null result or
 * null data leaves the list empty. Only the success callback is overridden here.
 */
package cn.rongcloud.rce.kit.ui.me;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.ThemeTask;
import cn.rongcloud.rce.lib.model.AppVersionInfo;
import cn.rongcloud.rce.lib.model.internal.HistoryVersionInfo;

/**
 * The released app versions with their release notes, as the server lists them.
 */
public class HistoryVersionInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_version_history);
        final ListView listView = findViewById(R.id.lv_version_history);
        ThemeTask.getInstance().getHistoryVersionList(new SimpleResultCallback<HistoryVersionInfo>() {
            @Override
            public void onSuccessOnUiThread(HistoryVersionInfo result) {
                // Both levels are checked because the adapter needs a non-null list to show.
                if (result == null || result.getData() == null) {
                    return;
                }
                // The layout id passed to the super constructor is not used for rows, since the
                // overridden getView inflates and binds both text views itself.
                listView.setAdapter(new ArrayAdapter<AppVersionInfo>(HistoryVersionInfoActivity.this, R.layout.rce_item_version, result.getData()) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Reuses convertView when the ListView offers one, so only about a
                        // screenful of rows is ever inflated while scrolling.
                        View view = convertView != null ? convertView
                                : getLayoutInflater().inflate(R.layout.rce_item_version, parent, false);
                        AppVersionInfo info = getItem(position);
                        ((TextView) view.findViewById(R.id.tv_item_version_name)).setText("V" + info.getVersionName());
                        ((TextView) view.findViewById(R.id.tv_item_release_note)).setText(info.getReleaseNote());
                        return view;
                    }
                });
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_version_history_title);
    }
}
