/*
 * Lets the user search teams by name and apply to join one. Tapping the search text sends the
 * trimmed input to AddTeamTask.queryByName, and the results (or null, on empty input or failure)
 * reach the adapter through setList on the UI thread. Tapping a result row opens InputMsgDialog
 * with that row's uid, and the name and message typed there go to AddTeamTask.addTeamById, whose
 * outcome is shown as a toast.
 */
package cn.rongcloud;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.common.util.ToastUtil;
import cn.rongcloud.contact.R;
import cn.rongcloud.rce.lib.AddTeamTask;
import cn.rongcloud.rce.lib.model.AddTeamInfo;
import cn.rongcloud.rce.lib.model.AddTeamResultInfo;

import java.util.List;

public class AddTeamActivity extends BaseActivity {

    private EditText inputNameText;
    private TextView searchTextView;
    private RecyclerView recycleView;
    private AddTeamAdapter adapter;

    /**
     * BaseActivity.onCreate calls this override, so it runs during super.onCreate, before this
     * class inflates its own layout.
     */
    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        // The base implementation stores the bar in the inherited actionBar field.
        super.onCreateActionBar(actionBar);
        actionBar.setTitle("加入团队");
        actionBar.setOptionVisible(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity overrides setContentView to inflate into its content container below the
        // shared title bar.
        setContentView(R.layout.activity_add_team);
        // initView must run first: initData attaches a listener to searchTextView, which is only
        // looked up here.
        initView();
        initData();
    }

    private void initView() {
        inputNameText = findViewById(R.id.inputNameText);
        searchTextView = findViewById(R.id.searchTextView);
        recycleView = findViewById(R.id.recycleView);
        adapter = new AddTeamAdapter(this);
        recycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recycleView.setAdapter(adapter);
        // A tapped row hands only its uid on to the join dialog.
        adapter.setListener(bean -> {
            showDialogUi(bean.getUid());
        });
    }

    private void initData() {
        searchTextView.setOnClickListener(view -> {
            setData();
        });
    }

    /**
     * Posts through runOnUiThread so the adapter is refreshed on the UI thread whatever thread the
     * query callbacks arrive on; a null list is passed to the adapter as is.
     */
    private void setList(List<AddTeamInfo.RowsBean> list) {
        runOnUiThread(() -> {
            if (adapter != null) {
                adapter.setList(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void setData() {
        String input = inputNameText.getText().toString().trim();
        // Blank or whitespace-only input sends no query and just resets the list with null.
        if (!TextUtils.isEmpty(input)) {
            AddTeamTask.getInstance().queryByName(input, 1, new AddTeamTask.QueryListener() {
                @Override
                public void onSuccess(List<AddTeamInfo.RowsBean> list) {
                    setList(list);
                }

                @Override
                public void onFail() {
                    setList(null);
                }
            });
        } else {
            setList(null);
        }
    }

    private void showDialogUi(String id) {
        InputMsgDialog inputMsgDialog = InputMsgDialog.newInstance(this);
        inputMsgDialog.setListener(new InputMsgDialog.OnClickedListener() {
            @Override
            public void onClicked(String name, String ly) {
                // Returning here skips dismiss, so the dialog stays open until a name is entered.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast("请输入名字");
                    return;
                }
                if (TextUtils.isEmpty(ly)) {
                    // An empty message falls back to a fixed default text rather than blocking the
                    // request.
                    ly = "加入";
                }
                AddTeamTask.getInstance().addTeamById(id, name, ly, new AddTeamTask.AddListener() {
                    @Override
                    public void onSuccess(AddTeamResultInfo info) {
                        runOnUiThread(() -> {
                            ToastUtil.showToast("申请成功");
                        });
                    }

                    @Override
                    public void onFail() {
                        runOnUiThread(() -> {
                            ToastUtil.showToast("申请失败，请稍后再试");
                        });
                    }
                });

                // The dialog closes right after the request is sent, not when its result arrives.
                inputMsgDialog.dismiss();
            }
        });
        inputMsgDialog.show();
    }
}
