// Stands in for the IM SDK's kit: the conversations of one type (opened from a gathered row).
package io.rong.imkit.conversationlist;

import android.os.Bundle;
import io.rong.imkit.R;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import io.rong.imkit.utils.RouteUtils;

public class RongSubConversationListActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(RouteUtils.TITLE));
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.rc_fragment_container);
        setContentView(container);
        if (savedInstanceState == null) {
            ConversationListFragment fragment = new ConversationListFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        }
    }
}
