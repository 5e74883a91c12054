// Stand-in for the meeting module's history row click listener (the maker's, not rebuilt).
package cn.rongcloud.sealmeeting.common.listener;

import android.view.View;

import cn.rongcloud.sealmeeting.bean.repo.MeetingHistoryRepo;

public interface OnHistoryMeetingDetailClickListener {
    void onClick(View view, MeetingHistoryRepo meetingHistoryRepo);
}
