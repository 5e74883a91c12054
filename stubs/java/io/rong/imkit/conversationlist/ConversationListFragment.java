// Stands in for the IM SDK's kit: the conversation list screen. Subclasses may supply their own layout;
// it must hold the ids rc_conversation_list (RecyclerView), rc_refresh (SmartRefreshLayout),
// rc_conversationlist_notice_container and rc_conversationlist_notice_tv (TextView).
package io.rong.imkit.conversationlist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.rong.imkit.R;
import io.rong.imkit.conversationlist.viewmodel.ConversationListViewModel;
import io.rong.imkit.model.NoticeContent;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imkit.widget.refresh.SmartRefreshLayout;
import io.rong.imkit.widget.refresh.constant.RefreshState;
import io.rong.imkit.widget.refresh.wrapper.RongRefreshHeader;
import io.rong.imlib.model.Conversation;

public class ConversationListFragment extends Fragment {
    protected ConversationListAdapter mAdapter;
    protected RecyclerView mList;
    protected View mNoticeContainerView;
    protected TextView mNoticeContentTv;
    protected SmartRefreshLayout mRefreshLayout;
    protected ConversationListViewModel mConversationListViewModel;
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout notice = new LinearLayout(inflater.getContext());
        notice.setId(R.id.rc_conversationlist_notice_container);
        notice.setBackgroundColor(0xFFFFE7E7);
        TextView noticeText = new TextView(inflater.getContext());
        noticeText.setId(R.id.rc_conversationlist_notice_tv);
        noticeText.setPadding(24, 12, 24, 12);
        notice.addView(noticeText);
        root.addView(notice);
        SmartRefreshLayout refresh = new SmartRefreshLayout(inflater.getContext());
        refresh.setId(R.id.rc_refresh);
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setId(R.id.rc_conversation_list);
        refresh.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(refresh, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList = view.findViewById(R.id.rc_conversation_list);
        mRefreshLayout = view.findViewById(R.id.rc_refresh);
        mNoticeContainerView = view.findViewById(R.id.rc_conversationlist_notice_container);
        mNoticeContentTv = view.findViewById(R.id.rc_conversationlist_notice_tv);
        mNoticeContainerView.setVisibility(View.GONE);
        mAdapter = onResolveAdapter();
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        mList.setAdapter(mAdapter);
        mRefreshLayout.setRefreshHeader(new RongRefreshHeader(getContext()));
        mRefreshLayout.setRefreshFooter(new RongRefreshHeader(getContext()));
        mRefreshLayout.setOnRefreshListener(layout -> mConversationListViewModel.getConversationList(false, true, 0));
        mRefreshLayout.setOnLoadMoreListener(layout -> mConversationListViewModel.getConversationList(true, true, 0));
        subscribeUi();
    }

    protected ConversationListAdapter onResolveAdapter() {
        return new ConversationListAdapter();
    }

    /** Lists the conversations of the type given as argument RouteUtils.CONVERSATION_TYPE, else all. */
    protected void subscribeUi() {
        mConversationListViewModel = new ViewModelProvider(this).get(ConversationListViewModel.class);
        if (getArguments() != null && getArguments().containsKey(RouteUtils.CONVERSATION_TYPE)) {
            mConversationListViewModel.setConversationTypes(
                    Conversation.ConversationType.setValue(getArguments().getInt(RouteUtils.CONVERSATION_TYPE)));
        }
        mConversationListViewModel.getConversationList(false, false, 0);
        mConversationListViewModel.getConversationListLiveData().observe(getViewLifecycleOwner(),
                list -> mAdapter.setDataCollection(list));
        mConversationListViewModel.getNoticeContentLiveData().observe(getViewLifecycleOwner(), this::updateNoticeContent);
        mConversationListViewModel.getRefreshEventLiveData().observe(getViewLifecycleOwner(), event -> {
            if (event.state == RefreshState.LoadFinish) {
                mRefreshLayout.finishLoadMore();
            } else if (event.state == RefreshState.RefreshFinish) {
                mRefreshLayout.finishRefresh();
            }
        });
    }

    public void addHeaderView(View view) {
        mAdapter.addHeaderView(view);
    }

    protected void updateNoticeContent(NoticeContent content) {
        if (content == null || !content.isShowNotice()) {
            mNoticeContainerView.setVisibility(View.GONE);
        } else {
            mNoticeContainerView.setVisibility(View.VISIBLE);
            mNoticeContentTv.setText(content.getContent());
        }
    }
}
