/*
 * Shows the message center: a header entry for system messages, with an unread badge and the
 * newest message's text, above a paged, pull-to-refresh list of bulletins. initView wires the
 * views and the pull-down and pull-up listeners, then initCallbacks builds one shared success
 * callback and one shared error callback, and only after both are assigned does it start the first
 * refresh. pageIndex is shared state: pull-down resets it to 0, pull-up pre-increments it, and
 * each successful response overwrites it with the page the server reports. The toolbar button
 * marks everything read on the server and mirrors that in the loaded items, while tapping a row
 * opens its detail and marks only that item read locally.
 */
package com.fendabex.android.invest.ui.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.BulletinApis;
import com.fendabex.android.invest.api.BulletinApis.BulletinService;
import com.fendabex.android.invest.api.ReminderApi;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.model.BulletinsModel;
import com.fendabex.android.invest.model.BulletinsModel.Bulletin;
import com.fendabex.android.invest.model.SimpleModel;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.dialog.AlertDialogs;
import com.fendabex.android.invest.ui.common.util.AdapterDataUtils;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.widget.EmptyView;
import com.fendabex.android.invest.ui.common.widget.recyclerview.RecyclerViewLinearDivider;
import com.fendabex.android.invest.ui.common.widget.refresh.SwipedRefreshRecyclerView;
import com.fendabex.android.invest.util.DateUtils;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.HtmlUtils;
import com.fendabex.android.invest.util.StringUtils;

public class MsgCenterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Unread marker on the system-message entry; its first state comes from the launch intent, and
     * it is hidden again after opening system messages or after a successful mark-all-read.
     */
    private View badgeView;
    private AppCompatTextView latestMsgView;
    private RelativeLayout sysMsgButton;
    private SwipedRefreshRecyclerView swipeView;

    /**
     * Both the pull-down and the pull-up request hand their results to this same callback, so a
     * first page and a later page go through identical handling.
     */
    private SuccessCallback<BulletinsModel> bulletinsCallback;
    private ErrorCallback<Throwable> errorCallback;
    private BulletinAdapter adapter;
    /**
     * Zero-based page index, requested 15 items at a time; it is also rewritten from every
     * successful response.
     */
    private int pageIndex = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initCallbacks();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.msg_center_layout;
    }

    private void initView() {
        showBackNavigation();
        setCenterTitle(getString(R.string.msg_center));
        setRightImageButton(R.drawable.ic_all_read, this);
        setRootBackgroundColor(getResColor(R.color.root_bg_gray_f8));

        badgeView = findViewById(R.id.badge);
        latestMsgView = (AppCompatTextView) findViewById(R.id.latest_msg);
        sysMsgButton = (RelativeLayout) findViewById(R.id.btn_sys_msg);
        swipeView = (SwipedRefreshRecyclerView) findViewById(R.id.swipe_view);

        sysMsgButton.setOnClickListener(this);
        RecyclerViewLinearDivider dividerItem = new RecyclerViewLinearDivider(this, LinearLayoutManager.VERTICAL, DensityUtils.dp2px(0.5F), getResColor(R.color.gray_ee));
        dividerItem.setMargin(12);
        swipeView.getRecyclerView().addItemDecoration(dividerItem);

        // The null check means the list simply has no empty view when EmptyView.create returns
        // null.
        EmptyView emptyView = EmptyView.create(this);
        if (emptyView != null) {
            emptyView.setHintImg("/empty_no_msg.png");
            emptyView.setHintText(getString(R.string.no_data_for_system_msg));
            emptyView.setSubHintText(getString(R.string.will_notify_you_at_first));

            swipeView.setEmptyView(emptyView);
        }

        // Pull-down always restarts from page 0 and asks for 15 items; the success callback later
        // hands page 0 on to AdapterDataUtils.appendOrReplace together with the new items.
        swipeView.setPullDownRefreshListener(() -> {
            BulletinService service = BulletinApis.getBulletinService();
            pageIndex = 0;
            // 获取系统消息最新一条 及 之后的消息
            service.getBulletinList(
                    0, 15
            ).subscribe(this, false, bulletinsCallback, errorCallback);
        });

        // The pre-increment picks the next page before the request goes out, so after page 0 has
        // loaded the first pull-up asks for page 1, then page 2, and so on.
        swipeView.setPullUpLoadListener(() -> {
            // 获取系统消息最新一条 及 之后的消息
            BulletinApis.getBulletinService().getBulletinList(
                    ++pageIndex, 15
            ).subscribe(this, false, bulletinsCallback, errorCallback);
        });

        // The adapter is kept in a field because the success callback and the mark-all-read
        // handler both update it.
        swipeView.setRecyclerViewAdapter(adapter = new BulletinAdapter(this));

        // Any positive int under the IntentHelper.getDataIdName() extra, for example 3, shows the
        // badge; 0 or a missing extra (default 0) hides it.
        if (getIntent() != null) {
            // 存在未读消息时显示未读标记
            if (getIntent().getIntExtra(IntentHelper.getDataIdName(), 0) > 0) {
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
        }
    }

    private void initCallbacks() {
        bulletinsCallback = new SuccessCallback<BulletinsModel>() {
            @Override
            public void onSuccess(BulletinsModel result) {
                // The refresh indicator is stopped first, whichever request produced this result.
                swipeView.stopRefresh();

                // The header text changes only when the response carries a latest message;
                // otherwise the earlier text stays on screen.
                if (result.data.latestMessage != null) {
                    latestMsgView.setText(StringUtils.emptyIfBlank(result.data.latestMessage.content));
                }

                // Only an empty or null first page shows the empty view; an empty later page, such
                // as page 2 with no items, still goes through the append branch and updates
                // setMore from hasNextPage.
                if (result.data.pageIndex == 0 && (result.data.bulletins == null || result.data.bulletins.isEmpty())) {
                    swipeView.showEmptyView();
                } else {
                    swipeView.hideFillViews();
                    pageIndex = result.data.pageIndex;
                    AdapterDataUtils.appendOrReplace(result.data.bulletins, adapter, pageIndex);
                    swipeView.setMore(result.data.hasNextPage);
                }
            }
        };

        // The error path runs the base handling and then stops the indicator, so a failed
        // pull-down or pull-up does not leave the list spinning.
        errorCallback = new ErrorCallback<Throwable>() {
            @Override
            public void onError(Throwable cause, int statusCode) {
                super.onError(cause, statusCode);
                swipeView.stopRefresh();
                if (pageIndex > 0) {
                    pageIndex--;
                }
            }
        };

        // The first load starts here, after both callbacks exist, because the refresh listeners
        // pass these fields straight to subscribe.
        swipeView.startRefresh();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // The toolbar's right image button asks for confirmation before calling the
            // mark-all-read endpoint.
            case R.id.tool_bar_right_image_btn:
                AlertDialogs.showConfirmCancelDialog(
                        this, "将所有消息标记为已读？", getString(R.string.confirm), (dialog, which) -> {
                            ReminderApi.getService().markAllAsRead().subscribe(this, new SuccessCallback<SimpleModel>() {
                                @Override
                                public void onSuccess(SimpleModel result) {
                                    // 将所有消息标记为已读
                                    if (result.data.success && adapter != null) {
                                        // Runs only when the server reports success; every loaded
                                        // Bulletin is flipped in place and the whole range is
                                        // redrawn, so no reload is needed to show the read style.
                                        for (Bulletin bulletin : adapter.getItems()) {
                                            bulletin.isRead = true;
                                        }
                                        adapter.notifyItemRangeChanged(0, adapter.getItems().size());

                                        badgeView.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                );
                break;

            // Logs an analytics event and opens the system-message screen with a side slide
            // transition.
            case R.id.btn_sys_msg:
                MobclickAgent.onEvent(this, "TrackingPersonCenterSysMessage");
                startActivityWithTransition(TransitionType.SLIDE_SIDE, new Intent(this, SystemMsgActivity.class));

                // 点击查看系统消息后，隐藏未读消息提示
                badgeView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Binds Bulletin items to rows: read items get grey text on a transparent background, unread
     * items get dark text on a selector background.
     */
    private static class BulletinAdapter extends BaseAdapter<Bulletin> {

        BulletinAdapter(BaseActivity activity) {
            super(activity);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            BulletinViewHolder viewHolder = new BulletinViewHolder(LayoutInflater.from(getActivity()).inflate(
                    R.layout.item_bulletin_layout, parent, false
            ));
            // The holder keeps this back-reference so its click handler can ask the adapter to
            // redraw the tapped row.
            viewHolder.adapter = this;
            return viewHolder;
        }

        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull Bulletin item) {
            // 处理item的基本文本信息
            BulletinViewHolder viewHolder = (BulletinViewHolder) holder;
            viewHolder.titleView.setText(StringUtils.emptyIfBlank(item.subject));
            // The body is rendered through HtmlUtils.fromHtml, and the date string is reformatted
            // with the yyyy/MM/dd pattern; each is set when non-blank and cleared otherwise.
            if (StringUtils.isNotBlank(item.body)) {
                viewHolder.bodyView.setText(HtmlUtils.fromHtml(item.body));
            } else {
                viewHolder.bodyView.setText("");
            }
            if (StringUtils.isNotBlank(item.createdOn)) {
                viewHolder.dateView.setText(DateUtils.format(item.createdOn, "yyyy/MM/dd"));
            } else {
                viewHolder.dateView.setText("");
            }

            // 根据消息是否已读，处理相关UI
            if (item.isRead) {
                viewHolder.titleView.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_hint_color_gray_9b));
                viewHolder.bodyView.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_hint_color_gray_9b));
                viewHolder.itemView.setBackgroundColor(getColor(R.color.transparent));
            } else {
                viewHolder.titleView.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_text_color_gray_4a));
                viewHolder.bodyView.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_text_color_gray_4a));
                ViewCompat.setBackground(viewHolder.itemView, ResourcesCompat.getDrawable(
                        getActivity().getResources(), R.drawable.selector_white2gray_bg, null
                ));
            }

            // The bound item is stored so the click handler knows which bulletin to open.
            viewHolder.bulletin = item;
        }

        static class BulletinViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            AppCompatTextView titleView;
            AppCompatTextView dateView;
            AppCompatTextView bodyView;

            Bulletin bulletin;

            BulletinAdapter adapter;

            BulletinViewHolder(View itemView) {
                super(itemView);
                titleView = (AppCompatTextView) itemView.findViewById(
                        R.id.title);
                dateView = (AppCompatTextView) itemView.findViewById(R.id.date);
                bodyView = (AppCompatTextView) itemView.findViewById(R.id.body);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (bulletin != null) {
                    // The cast holds because the adapter inflates rows from the activity it was
                    // built with, which here is always MsgCenterActivity.
                    MsgCenterActivity activity = (MsgCenterActivity) itemView.getContext();
                    Intent intent = new Intent(activity, BulletinDetActivity.class);
                    intent.putExtra(IntentHelper.getKeyIdName(), bulletin.id);
                    activity.startActivityWithTransition(TransitionType.SLIDE_SIDE, intent);

                    // 点击后即将 item数据置为已读，再通知适配器数据源改变
                    bulletin.isRead = true;
                    if (adapter != null) {
                        adapter.notifyItemChanged(getAdapterPosition());
                    }
                }
            }
        }

    }

}
