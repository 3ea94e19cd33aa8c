/*
 * Shows the user's system messages in a pull-to-refresh list that loads twenty items per page from
 * a server endpoint. initView builds the list, its divider, the empty view and the refresh
 * listeners. initData then builds the shared request map and the two callbacks that those
 * listeners pass to getMessageList, so both methods share requestParams, pageIndex and the
 * callbacks. A pull-down reloads from page 0 and a pull-up asks for the next page. Results either
 * fill or extend the adapter, and any request error closes the activity.
 */
package com.fendabex.android.invest.ui.mine.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.AccountApis;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.util.DateUtils;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.model.SysMsgModel;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.AdapterDataUtils;
import com.fendabex.android.invest.ui.common.widget.EmptyView;
import com.fendabex.android.invest.ui.common.widget.recyclerview.RecyclerViewLinearDivider;
import com.fendabex.android.invest.ui.common.widget.refresh.PullDownRefreshListener;
import com.fendabex.android.invest.ui.common.widget.refresh.PullUpLoadListener;
import com.fendabex.android.invest.ui.common.widget.refresh.SwipedRefreshRecyclerView;

import java.util.HashMap;
import java.util.Map;

public class SystemMsgActivity extends BaseActivity {

    private SwipedRefreshRecyclerView recyclerView;
    private MessageAdapter adapter;

    /**
     * Reused for every request: pageSize stays at 20 and only the pageIndex entry is overwritten
     * before each call.
     */
    private Map<String, Object> requestParams;
    /**
     * Local count of the last page requested; the success callback goes by the pageIndex in the
     * response instead.
     */
    private int pageIndex = 0;
    private SuccessCallback<SysMsgModel> dataCallback;
    private ErrorCallback<Throwable> errorCallback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Runs after initView because it needs the list view, and it starts the first refresh only
        // once requestParams and both callbacks exist for the listeners to use.
        initData();
    }

    private void initView() {
        showBackNavigation();

        setCenterTitle(getString(R.string.system_msg));

        setRootBackgroundColor(getResColor(R.color.root_bg_gray_f8));

        recyclerView = findViewById(R.id.swipe_view);

        // A divider line for a vertical list, 0.5dp converted to pixels, with a margin of 12
        // passed to setMargin.
        RecyclerViewLinearDivider divider = new RecyclerViewLinearDivider(
                this, RecyclerView.VERTICAL, DensityUtils.dp2px(0.5f), getResColor(R.color.divider_color_gray_d4));
        divider.setMargin(12);
        recyclerView.getRecyclerView().addItemDecoration(divider);

        EmptyView emptyView = EmptyView.create(this);
        // create may return null; the hint texts are then skipped and null is handed to
        // setEmptyView.
        if (emptyView != null) {
            emptyView.setHintImg("/empty_no_msg.png");
            emptyView.setHintText(getString(R.string.no_data_for_system_msg));
            emptyView.setSubHintText(getString(R.string.will_notify_you_at_first));
        }
        recyclerView.setEmptyView(emptyView);

        recyclerView.setPullDownRefreshListener(new PullDownRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the counter and the request to page 0 in one step, so a pull-down always
                // reloads from the first page.
                requestParams.put("pageIndex", pageIndex = 0);
                AccountApis.getAccountService().getMessageList(requestParams).subscribe(SystemMsgActivity.this, false, dataCallback, errorCallback);
            }
        });
        recyclerView.setPullUpLoadListener(new PullUpLoadListener() {
            @Override
            public void onLoadMore() {
                // Pre-increment: after page 0 is first loaded, successive pull-ups request pages
                // 1, 2, 3 and so on.
                requestParams.put("pageIndex", ++pageIndex);
                AccountApis.getAccountService().getMessageList(requestParams).subscribe(SystemMsgActivity.this, false, dataCallback, errorCallback);
            }
        });

        adapter = new MessageAdapter(this);
        recyclerView.setRecyclerViewAdapter(adapter);
    }

    private void initData() {
        requestParams = new HashMap<>();
        requestParams.put("pageSize", 20);
        dataCallback = new SuccessCallback<SysMsgModel>() {
            @Override
            public void onSuccess(SysMsgModel model) {
                recyclerView.stopRefresh();
                // Only an empty first page shows the empty view; an empty later page still goes
                // through the else branch.
                if (model.data.pageIndex == 0 && (model.data.messages == null || model.data.messages.isEmpty())) {
                    recyclerView.showEmptyView();
                } else {
                    recyclerView.hideFillViews();
                    // The page index reported by the server, not the local pageIndex, is passed
                    // with the messages to decide how they go into the adapter.
                    AdapterDataUtils.appendOrReplace(model.data.messages, adapter, model.data.pageIndex);
                    recyclerView.setMore(model.data.hasNextPage);
                }
            }
        };
        errorCallback = new ErrorCallback<Throwable>() {
            @Override
            public void onError(Throwable throwable, int code) {
                // After the base handling, the spinner is stopped and the whole screen closes, so
                // a failed load of any page ends the activity.
                super.onError(throwable, code);
                recyclerView.stopRefresh();
                finish();
            }
        };
        recyclerView.startRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_layout;
    }

    /**
     * Binds each SysMsgModel.Message to an item_system_msg_layout row, inflated through the owning
     * activity.
     */
    private static class MessageAdapter extends BaseAdapter<SysMsgModel.Message> {

        MessageAdapter(BaseActivity activity) {
            super(activity);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MessageViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_system_msg_layout, parent, false));
        }

        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder h, int position, @NonNull SysMsgModel.Message item) {
            MessageViewHolder holder = (MessageViewHolder) h;
            // Blank content shows as an empty string; the date is formatted with the yyyy/MM/dd
            // pattern when createdOn is non-blank and cleared otherwise.
            holder.content.setText(StringUtils.emptyIfBlank(item.content));
            if (StringUtils.isNotBlank(item.createdOn))
                holder.date.setText(DateUtils.format(item.createdOn, "yyyy/MM/dd"));
            else
                holder.date.setText("");
        }

        static class MessageViewHolder extends RecyclerView.ViewHolder {

            TextView content;
            TextView date;

            /**
             * Looks up the two text views once per row, so binding does not search the view tree
             * again.
             */
            MessageViewHolder(View itemView) {
                super(itemView);
                content = itemView.findViewById(R.id.msg_content);
                date = itemView.findViewById(R.id.date);
            }
        }
    }
}
