package cn.rongcloud.rce.kit.ui.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.common.router.RouterFactory;
import cn.rongcloud.rce.AppTestBase;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.lib.model.PinMessageInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The pin (DING) list: the user's sent and received pins, confirming a received one. */
public class PinTest extends AppTestBase {

    private PinActivity openPins() {
        loginAs("13800000001", "alice123");
        PinActivity pins = start(resolved(new Intent(RouterFactory.PIN_LIST)));
        waitFor(() -> withText("Code freeze at 18:00") != null);
        return pins;
    }

    @Test
    public void receivedPinIsConfirmedFromTheList() {
        openPins();
        assertNotNull(withText("Quarterly report due Friday"));
        View prompt = withText("点击确认收到");
        ((View) prompt.getParent()).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("已确认", ShadowToast.getTextOfLatestToast());
        waitFor(() -> withText("点击确认收到") == null);
    }

    @Test
    public void ownPinShowsUnconfirmedCountAndOpensDetail() {
        openPins();
        TextView count = withText("2 人未确认");
        ((View) count.getParent()).performClick();
        Intent detail = nextStarted();
        assertEquals(PinDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("p1", ((PinMessageInfo) detail.getSerializableExtra("messageInfo")).getUid());
        start(detail);
        assertEquals("Quarterly report due Friday", ((TextView) view(R.id.tv_pin_msg_content)).getText().toString());
        assertNull(withText("点击确认收到"));
    }
}
