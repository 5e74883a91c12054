// Stands in for the IM SDK's kit: the Activity that holds the conversation screen.
package io.rong.imkit.conversation;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import io.rong.imkit.R;

/**
 * Only a bare fragment container appears in this stub, while the kit's activity also shows a title
 * bar above the conversation.
 */
public class RongConversationActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.rc_fragment_container);
        setContentView(container);
        if (savedInstanceState == null) {
            ConversationFragment fragment = new ConversationFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.rc_fragment_container, fragment).commit();
        }
    }
}
