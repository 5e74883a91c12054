/*
 * Shows a meeting history list in a RecyclerView that mixes day-header rows and meeting rows,
 * choosing each row's layout from the item's own item type. The adapter keeps its own list: the
 * constructor and setData copy the caller's entries into it, and removeItem prunes it, with each
 * change followed by a full redraw. Header rows show the date in an English or Chinese layout
 * chosen from the device locale. Meeting rows show subject, number, a time range and timeline
 * connector lines placed from the item's row index and its day's count. Tapping a meeting row goes
 * to the registered listener, and tapping its subject copies the meeting number.
 */
package cn.rongcloud.sealmeeting.ui.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.common.util.TimeUtil;
import cn.rongcloud.common.util.ToastUtil;
import cn.rongcloud.sealmeeting.MeetingApp;
import cn.rongcloud.sealmeeting.bean.repo.MeetingHistoryRepo;
import cn.rongcloud.sealmeeting.common.listener.OnHistoryMeetingDetailClickListener;
import cn.rongcloud.sealmeetingkit.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class HistoryMeetingDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives taps on meeting rows. It must be set before any meeting row is tapped, because the
     * row click handler calls it directly.
     */
    private OnHistoryMeetingDetailClickListener historyMeetingDetailClickListener;

    public void setHistoryMeetingDetailClickListener(
            OnHistoryMeetingDetailClickListener historyMeetingDetailClickListener) {
        this.historyMeetingDetailClickListener = historyMeetingDetailClickListener;
    }

    /**
     * Compared with the locale's language code to decide whether header rows use the single
     * English text or the Chinese month/week layout.
     */
    private static final String EN = "en";
    private Context context;
    /**
     * Adapter-owned copy. Later changes to a list the caller passed in do not show here until
     * setData is called again.
     */
    private List<MeetingHistoryRepo> meetingHistoryRepos;

    /**
     * The given list must be non-null, since its entries are copied in with addAll.
     */
    public HistoryMeetingDetailAdapter(Context context, List<MeetingHistoryRepo> meetingHistoryRepoList) {
        if (meetingHistoryRepos == null) {
            meetingHistoryRepos = new ArrayList<>();
        }
        this.context = context;
        meetingHistoryRepos.clear();
        meetingHistoryRepos.addAll(meetingHistoryRepoList);
    }

    /**
     * Drops every entry whose id equals the given item's id, so duplicates go too. The whole list
     * is then redrawn rather than only the removed position.
     */
    public void removeItem(MeetingHistoryRepo meetingHistoryRepo) {
        Iterator<MeetingHistoryRepo> iterator = this.meetingHistoryRepos.iterator();
        while (iterator.hasNext()) {
            String id = iterator.next().getId();
            if (id.equals(meetingHistoryRepo.getId())) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the contents are replaced and
     * every row is rebound.
     */
    public void setData(List<MeetingHistoryRepo> meetingHistoryRepos) {
        if (meetingHistoryRepos == null) {
            return;
        }
        if (this.meetingHistoryRepos == null) {
            this.meetingHistoryRepos = new ArrayList<>();
        }
        this.meetingHistoryRepos.clear();
        this.meetingHistoryRepos.addAll(meetingHistoryRepos);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header types inflate the title layout and detail types inflate the meeting layout. Any
        // other type returns null.
        if (viewType == MeetingHistoryRepo.ItemType.ITEM_TITLE.getItemType()) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_meeting_title, parent, false);
            return new ViewHolderTitle(view);
        } else if (viewType == MeetingHistoryRepo.ItemType.ITEM_DETAIL.getItemType()) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_meeting, parent, false);
            return new ViewHolderDetail(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is read again from the list so the cast below matches the holder created for
        // this position.
        int itemViewType = getItemViewType(position);
        if (itemViewType == MeetingHistoryRepo.ItemType.ITEM_TITLE.getItemType()) {
            ViewHolderTitle vhTitle = (ViewHolderTitle) holder;
            long startDt = meetingHistoryRepos.get(position).getStartDt();
            String strDay = TimeUtil.formatTimeDay(startDt);
            vhTitle.day.setText(strDay);
            // For example, a locale with language "en" hides the Chinese block and shows the
            // English month text followed by the weekday. Any other language fills the month
            // resource string and the weekday instead.
            if (getCurrentLanguage().equals(EN)) {
                vhTitle.cnTimeLin.setVisibility(View.GONE);
                vhTitle.enTimeTv.setVisibility(View.VISIBLE);
                String strMonthText = TimeUtil.transferTimeToEn(TimeUtil.formatTimeMonth(startDt));
                vhTitle.enTimeTv.setText(strMonthText + " " + TimeUtil.getWeek(startDt));
            } else {
                vhTitle.cnTimeLin.setVisibility(View.VISIBLE);
                vhTitle.enTimeTv.setVisibility(View.GONE);
                String strMonth = TimeUtil.formatTimeMonth(startDt);
                String strMonthText = String.format(context.getResources().getString(R.string.item_meeting_month),
                        strMonth);
                vhTitle.month.setText(strMonthText);
                vhTitle.week.setText(TimeUtil.getWeek(startDt));
            }
            // Only the top row gets the selected marker, and its upper connector is hidden because
            // no row sits above it.
            if (position == 0) {
                vhTitle.imageView.setSelected(true);
                vhTitle.topView.setVisibility(View.GONE);
            } else {
                vhTitle.imageView.setSelected(false);
                vhTitle.topView.setVisibility(View.VISIBLE);
            }
        } else if (itemViewType == MeetingHistoryRepo.ItemType.ITEM_DETAIL.getItemType()) {
            ViewHolderDetail vhDetail = (ViewHolderDetail) holder;
            MeetingHistoryRepo repo = meetingHistoryRepos.get(position);
            vhDetail.meetingTitle.setText(repo.getSubject());
            vhDetail.meetingId.setText(repo.getNumber());
            String startTime = TimeUtil.formatTimeHM(repo.getStartDt());
            long endDt = repo.getEndDt();
            String endTime = TimeUtil.formatTimeHM(endDt);
            String middle = MeetingApp.getApplication().getResources().getString(R.string.item_meeting_detail_time_center);
            // With no end time (endDt 0) or status 0, only the start time is shown. Otherwise it
            // reads start, then the separator resource, then end.
            if (endDt == 0 || repo.getStatus() == 0) {
                //如果没有结束时间前半段
                vhDetail.meetingTime.setText(startTime);
            } else {
                vhDetail.meetingTime.setText(startTime + middle + endTime);
            }


            // Meeting rows also carry their own date, taken from the title start time and shown as
            // month-day plus weekday.
            long titleStartDt = repo.getTitleStartDt();
            String month = TimeUtil.formatTimeMonth(titleStartDt);
            String day = TimeUtil.formatTimeDay(titleStartDt);

            vhDetail.tv_month.setText(String.format("%s-%s", month, day));
            String week = TimeUtil.getWeek(titleStartDt);

            vhDetail.tv_week.setText(week);

            // 避免复用有问题所以重置
            vhDetail.line_bottom.setVisibility(View.INVISIBLE);
            vhDetail.line_top.setVisibility(View.INVISIBLE);
            vhDetail.line_center.setVisibility(View.INVISIBLE);

            // Worked example with count 3: row 0 shows the bottom and center lines, row 2 shows
            // the top and center lines, and row 1 shows all three. With count 1 all lines stay
            // hidden, as reset above.
            if (repo.getCount() > 1) {
                // 说明有这天存在多条数据，根据postion和当天总数量去做绘制
                if (repo.getRow() == 0) {
                    // 第一条
                    vhDetail.line_bottom.setVisibility(View.VISIBLE);
                    vhDetail.line_center.setVisibility(View.VISIBLE);
                } else {
                    if (repo.getRow() == repo.getCount() - 1) {
                        // 最后一条
                        vhDetail.line_top.setVisibility(View.VISIBLE);
                        vhDetail.line_center.setVisibility(View.VISIBLE);
                    } else {
                        // 中间
                        vhDetail.line_bottom.setVisibility(View.VISIBLE);
                        vhDetail.line_top.setVisibility(View.VISIBLE);
                        vhDetail.line_center.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The handler reads the item at the bound position when clicked. After removeItem or
            // setData every row is rebound, so the position is refreshed.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    historyMeetingDetailClickListener.onClick(v, meetingHistoryRepos.get(position));
                }
            });

            vhDetail.meetingTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the meeting number, not the subject, as plain text. A null number
                    // copies nothing and shows no toast.
                    if (repo.getNumber() != null) {
                        ClipboardManager cm =
                                (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData mClipData = ClipData.newPlainText(null, repo.getNumber());
                        cm.setPrimaryClip(mClipData);
                        ToastUtil.showToast("复制成功");
                    }
                }
            });
        }
    }


    /**
     * On API 24 and above this reads the first locale of the configuration's locale list, and on
     * older versions it reads the single locale field. If the lookup throws, the result matches no
     * language, so headers use the non-English layout.
     */
    public String getCurrentLanguage() {
        String currentLanguage = "";
        try {
            Locale currentLocale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                currentLocale = context.getApplicationContext().getResources().getConfiguration().getLocales().get(0);
            } else {
                currentLocale = context.getApplicationContext().getResources().getConfiguration().locale;
            }
            currentLanguage = currentLocale.getLanguage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentLanguage;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return meetingHistoryRepos == null ? 0 : meetingHistoryRepos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each item decides its own view type, so the list order alone sets where headers and
        // meeting rows appear.
        return meetingHistoryRepos.get(position).getItemType();
    }


    /**
     * Holds the views of a day-header row. The Chinese block (day, month, week) and the English
     * text view are toggled against each other in onBindViewHolder.
     */
    public static class ViewHolderTitle extends RecyclerView.ViewHolder {
        private final TextView day;
        private final TextView month;
        private final TextView week;
        private final ImageView imageView;
        private final View topView;
        private final View bottomView;
        private final LinearLayout cnTimeLin;
        private final TextView enTimeTv;


        public ViewHolderTitle(@NonNull View itemView) {
            super(itemView);
            this.day = itemView.findViewById(R.id.meeting_day);
            this.month = itemView.findViewById(R.id.meeting_month);
            this.week = itemView.findViewById(R.id.meeting_week);
            this.imageView = itemView.findViewById(R.id.meeting_view);
            this.topView = itemView.findViewById(R.id.meeting_view_top);
            this.bottomView = itemView.findViewById(R.id.meeting_view_bottom);
            this.cnTimeLin = itemView.findViewById(R.id.meeting_cn_time);
            this.enTimeTv = itemView.findViewById(R.id.meeting_en_time);
        }
    }

    /**
     * Holds the views of a meeting row, including the three connector lines drawn from the item's
     * row and count.
     */
    public static class ViewHolderDetail extends RecyclerView.ViewHolder {
        private final TextView meetingId;
        private final TextView meetingTime;
        private final TextView meetingTitle;
        private final LinearLayout container;
        private TextView tv_week;
        private TextView tv_month;
        private View line_top;
        private View line_center;
        private View line_bottom;

        public ViewHolderDetail(@NonNull View itemView) {
            super(itemView);
            this.meetingId = itemView.findViewById(R.id.item_detail_id);
            this.meetingTime = itemView.findViewById(R.id.item_detail_time);
            this.meetingTitle = itemView.findViewById(R.id.item_detail_title);
            this.container = itemView.findViewById(R.id.item_detail_container);
            this.tv_week = itemView.findViewById(R.id.tv_week);
            this.tv_month = itemView.findViewById(R.id.tv_month);
            this.line_top = itemView.findViewById(R.id.line_top);
            this.line_center = itemView.findViewById(R.id.line_center);
            this.line_bottom = itemView.findViewById(R.id.line_bottom);
        }
    }


}
