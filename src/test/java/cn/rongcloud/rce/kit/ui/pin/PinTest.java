/*
 * Drives the pin list, reached from the main screen's menu, as several seeded users. It checks
 * that a new pin reaches its picked receivers, that an empty one is refused, that a receiver's
 * confirmation shows in the creator's count and detail, and that an audio attachment plays.
 * openPins logs in as Alice, and pinList opens the list and waits for a seeded pin, so every test
 * starts from a loaded list. confirmLine finds a pin's row by its text and returns its confirm
 * line, whose wording differs for the creator and for a receiver.
 */
package cn.rongcloud.rce.kit.ui.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.picker.PickManager;
import cn.rongcloud.rce.AppTestBase;
import cn.rongcloud.rce.kit.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The pin (DING) list from the main screen: the user's sent and received pins, confirming a received one,
 * sending one, who confirmed, playing an attachment.
 */
public class PinTest extends AppTestBase {

    private PinActivity openPins() {
        loginAs("13800000001", "alice123");
        return pinList();
    }

    /** The main screen's pin list option. */
    private PinActivity pinList() {
        // clickMenuItem returns false when the menu has no such item, hence the assert.
        assertTrue(shadowOf(current).clickMenuItem(R.id.rce_main_pin_list));
        // Robolectric records started intents without creating their activities, so the next one
        // is resolved and started here.
        PinActivity pins = start(resolved(nextStarted()));
        // "Code freeze at 18:00" is a seeded pin; once it shows, the list has loaded.
        waitFor(() -> withText("Code freeze at 18:00") != null);
        return pins;
    }

    /** The pin row's confirm line: the creator's unconfirmed count, or a receiver's confirm prompt. */
    private TextView confirmLine(String content) {
        waitFor(() -> withText(content) != null);
        // row() walks from the content text up to its list row, so this pin's confirm line is read
        // and not another's.
        return row(withText(content)).findViewById(R.id.tv_pin_confirm);
    }

    @Test
    public void newPinReachesSenderAndPickedReceivers() {
        openPins();
        click(R.id.tv_custom_nav_option);
        PinCreateActivity create = follow(PinCreateActivity.class);
        type(R.id.et_pin_content, "Release notes by noon");
        click(R.id.tv_pin_receivers);
        Intent pick = nextStarted();
        // The picker is started from a copy; the original intent is the request that is handed
        // back to receiveResult below.
        Activity picker = start(resolved(new Intent(pick)));
        waitFor(() -> withText("Engineering") != null);
        row(withText("Engineering")).performClick();
        waitFor(() -> withText("Bob Li") != null);
        // all of Engineering: Bob and, in its Backend team, Carol
        click(R.id.selectAllLinearLayout);
        // The picker fills the PickManager singleton. A size of 2 means Bob and Carol are checked.
        waitFor(() -> PickManager.getInstance().getCheckedStaffIds().size() == 2);
        click(R.id.rce_pick_confirm);
        // Confirming finishes the picker, with the selection in its result intent.
        assertTrue(picker.isFinishing());
        back();
        // The picker's result is delivered to the create screen by hand, because it arrives only
        // when the test delivers it.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertNotNull(withText("已选 2 人"));
        click(R.id.btn_pin_send);
        // The create screen finishes once the server accepts the pin; back() then returns to the
        // list, where both receivers are still unconfirmed.
        waitFor(create::isFinishing);
        back();
        assertEquals("2 人未确认", confirmLine("Release notes by noon").getText().toString());

        // Bob, one of the receivers, sees the same pin with the receiver's confirm prompt instead
        // of a count.
        switchUser("13800000002", "bob12345");
        pinList();
        assertEquals("点击确认收到", confirmLine("Release notes by noon").getText().toString());
    }

    @Test
    public void emptyPinIsRefused() {
        openPins();
        click(R.id.tv_custom_nav_option);
        PinCreateActivity create = follow(PinCreateActivity.class);
        type(R.id.et_pin_content, "  ");
        // Content of only spaces counts as empty, so a toast shows and the screen stays open.
        click(R.id.btn_pin_send);
        assertEquals("请输入 DING 内容", toastText());
        assertFalse(create.isFinishing());
    }

    @Test
    public void receiversConfirmationShowsInCreatorsCountAndDetail() {
        loginAs("13800000002", "bob12345");
        pinList();
        ((View) confirmLine("Quarterly report due Friday").getParent()).performClick();
        waitFor(() -> "已确认".equals(ShadowToast.getTextOfLatestToast()));
        // The prompt disappears only once the row has been redrawn after the confirm.
        waitFor(() -> withText("点击确认收到") == null);

        switchUser("13800000001", "alice123");
        pinList();
        TextView count = confirmLine("Quarterly report due Friday");
        // One receiver is unconfirmed: Bob and Carol have confirmed and Dave has not, which the
        // detail screen below lists.
        assertEquals("1 人未确认", count.getText().toString());
        ((View) count.getParent()).performClick();
        follow(PinDetailActivity.class);
        assertEquals("Quarterly report due Friday", ((TextView) view(R.id.tv_pin_msg_content)).getText().toString());
        assertNotNull(withText("Bob Li 已确认"));
        assertNotNull(withText("Carol Wang 已确认"));
        assertNotNull(withText("Dave Zhao 未确认"));
    }

    @Test
    public void attachmentPlaysInThePlayer() {
        // the device's decoder: what it finds in any source; a call the player's state forbids fails, as on a device
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // player is a one-slot array so the lambda can pass back the shadow of the player the
        // screen creates.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            player[0] = shadow;
            shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT);
        });
        // MediaInfo(500, 0) gives every source a 500 ms length and no preparation delay, so
        // playback can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(500, 0));
        openPins();
        withText("Quarterly report due Friday").performClick();
        follow(PinDetailActivity.class);
        withText("briefing.wav").performClick();
        PinMFAActivity screen = follow(PinMFAActivity.class);
        assertEquals("briefing.wav", ((TextView) view(R.id.tv_name)).getText().toString());
        String url = screen.getIntent().getStringExtra("url");
        // The player's source must be the URL that the detail screen passed in the intent.
        assertEquals(DataSource.toDataSource(app, Uri.parse(url)), player[0].getDataSource());
        // Playback starts by itself after preparing, so the test waits for STARTED.
        waitFor(() -> player[0].getState() == State.STARTED);
        // iv_button switches between pause and play.
        click(R.id.iv_button);
        assertEquals(State.PAUSED, player[0].getState());
        click(R.id.iv_button);
        assertEquals(State.STARTED, player[0].getState());
        // closed: the player is released and its progress poll ends with it
        back();
        assertEquals(State.END, player[0].getState());
        // Two more seconds run any poll still queued; with the ASSERT behaviour set, a poll that
        // touched the released player would fail here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
