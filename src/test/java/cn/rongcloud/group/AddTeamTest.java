/*
 * Drives the team search screen as a logged-in user. A name search lists a matching team, and
 * tapping its row opens a dialog. That dialog refuses to submit while its name field is empty,
 * then submits the join request once a name is typed, and the test waits for the success toast.
 */
package cn.rongcloud.group;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import cn.rongcloud.AddTeamActivity;
import cn.rongcloud.contact.R;
import cn.rongcloud.rce.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Asking to join a team found by name. */
public class AddTeamTest extends AppTestBase {

    @Test
    public void searchTeamAndApplyToJoin() {
        loginAs("13800000005", "erin1234");
        AddTeamActivity add = start(new Intent(app, AddTeamActivity.class));
        type(R.id.inputNameText, "acme");
        click(R.id.searchTextView);
        // The search answer arrives asynchronously, so the test waits for the result row before
        // tapping it.
        waitFor(() -> withText("Acme") != null);
        row(withText("Acme")).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first submit is made with the name field still empty, so it must produce the prompt
        // toast instead of a request.
        dialog.findViewById(R.id.startTextView).performClick();
        assertEquals("请输入名字", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.nameEd)).setText("Erin Sun");
        dialog.findViewById(R.id.startTextView).performClick();
        waitFor(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
