/*
 * Runs the multi-contact picker for a result and closes with the picked ids. Two static starters
 * pack the preselected and uncheckable ids, limit, self-check flag, over-limit prompt and origin
 * into the intent. The meeting variant also adds "companyId", which makes the parent open that
 * company's member list instead of the portal. Confirming returns the ids under "pickedIds" and
 * finishes; exceeding the limit shows the caller's prompt when one was given.
 */
package cn.rongcloud.picker.portal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 返回的是选中的ID列表
 */
public class SimpleContactMultiPickActivity extends ContactMultiPickActivity {

    /**
     * Caller-supplied text for the over-limit toast; null or empty falls back to the parent's
     * handling.
     */
    private String overLimitPrompt;

    public static void startPickForResult(Activity activity, int requestCode, ArrayList<String> initialCheckedIds, ArrayList<String> uncheckableIds, int maxLimit, int selfCheckFlag, String overLimitPrompt, int from) {
        Intent toPick = new Intent(activity, SimpleContactMultiPickActivity.class);
        toPick.putExtra("initialCheckedIds", initialCheckedIds);
        toPick.putExtra("uncheckableIds", uncheckableIds);
        toPick.putExtra("limit", maxLimit);
        toPick.putExtra("selfCheckFlag", selfCheckFlag);
        toPick.putExtra("overLimitPrompt", overLimitPrompt);
        toPick.putExtra(FROM,from);
        activity.startActivityForResult(toPick, requestCode);
    }
    /**
     * A null companyId reads back as null, so the parent then builds the portal list just as
     * startPickForResult does.
     */
    public static void startMeetingPermisssionPickForResult(Activity activity, int requestCode,String companyId, ArrayList<String> initialCheckedIds, ArrayList<String> uncheckableIds, int maxLimit, int selfCheckFlag, String overLimitPrompt, int from) {
        Intent toPick = new Intent(activity, SimpleContactMultiPickActivity.class);
        toPick.putExtra("initialCheckedIds", initialCheckedIds);
        toPick.putExtra("uncheckableIds", uncheckableIds);
        toPick.putExtra("limit", maxLimit);
        toPick.putExtra("companyId",companyId);
        toPick.putExtra("selfCheckFlag", selfCheckFlag);
        toPick.putExtra("overLimitPrompt", overLimitPrompt);
        toPick.putExtra(FROM,from);
        activity.startActivityForResult(toPick, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overLimitPrompt = getIntent().getStringExtra("overLimitPrompt");
    }

    @Override
    protected void onClickConfirmButton(List<String> checkedStaffIds) {
        Intent resultIntent = new Intent();
        resultIntent.putStringArrayListExtra("pickedIds", (ArrayList<String>) checkedStaffIds);
        setResult(RESULT_OK, resultIntent);
        // Finishing after setResult delivers RESULT_OK and the ids to the caller's
        // onActivityResult.
        finish();
    }

    @Override
    public void onPickStaffOverMaxLimit(int checkedTotalCount) {
        // TextUtils.isEmpty covers both a missing extra and an empty string.
        if (TextUtils.isEmpty(overLimitPrompt)) {
            super.onPickStaffOverMaxLimit(checkedTotalCount);
        } else {
            Toast.makeText(this, overLimitPrompt, Toast.LENGTH_SHORT).show();
        }
    }
}
