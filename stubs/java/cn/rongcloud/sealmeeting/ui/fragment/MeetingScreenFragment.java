// Stand-in for the meeting module's shared-screen screen (the maker's, not rebuilt; named only by the EventBus index).
package cn.rongcloud.sealmeeting.ui.fragment;

import androidx.fragment.app.Fragment;

public class MeetingScreenFragment extends Fragment {
}
