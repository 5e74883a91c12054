/*
 * Shows a code passed in the "code" extra in a window stretched to the full display width and
 * pinned to the bottom of the screen. The close button simply finishes, while the copy button puts
 * the shown text on the clipboard, shows a toast and then finishes.
 */
package cn.rongcloud.group.groupmanage;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.common.util.ToastUtil;
import cn.rongcloud.contact.R;

public class TeamCopuKouLingActivity extends Activity {

    TextView tv_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copu_koulingma);
        // Width and gravity are written into the window attributes after setContentView, which
        // places this screen along the bottom of the display.
        Display d = getWindowManager().getDefaultDisplay();
        getWindow().getAttributes().width = d.getWidth(); // 宽度为屏幕宽度
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
        tv_name = findViewById(R.id.tv_name);
        String code = getIntent().getStringExtra("code");
        tv_name.setText(code);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.group_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the text in the view, which is the code set from the extra above, as
                // plain text with no label.
                cmb.setPrimaryClip(ClipData.newPlainText(null, tv_name.getText().toString()));
                ToastUtil.showToast(R.string.rce_user_copy_success);
                finish();
            }
        });
    }

}
