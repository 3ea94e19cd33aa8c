/*
 * Shows the transfer market: a paged list of transfer applications, a search box and a help button
 * in the toolbar, an empty view with shortcuts, and a footer once no pages remain. Loading a first
 * page is a two-step chain: reloadFirstPage fetches the customer status, saves its flags to
 * UserPrefs and to identityVerified, and only then requests page 0 of the list. Pull-up requests
 * the next page directly. Both paths share params, pageIndex, listCallback and errorCallback,
 * which are created in onCreate before any view exists. Page 0 is reloaded on pull-down and on a
 * status event from RxBus, and a refresh starts whenever the page is selected.
 */
package com.fendabex.android.invest.ui.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.CustomerApis;
import com.fendabex.android.invest.api.TransferApi;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.HtmlUtils;
import com.fendabex.android.invest.util.UserPrefs;
import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.model.CustomerStatusModel;
import com.fendabex.android.invest.model.TransferAppliesModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.activity.BasicWebActivity;
import com.fendabex.android.invest.ui.common.util.AdapterDataUtils;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.widget.recyclerview.RecyclerViewLinearDivider;
import com.fendabex.android.invest.ui.common.widget.recyclerview.UniversalHFRecyclerView;
import com.fendabex.android.invest.ui.common.widget.refresh.SwipedRefreshRecyclerView;
import com.fendabex.android.invest.ui.main.fragment.BaseMainFragment;
import com.fendabex.android.invest.ui.transfer.adapter.MarketProjectAdapter;
import com.fendabex.android.invest.ui.web.CommonShowWebActivity;

import java.util.Map;

public class MarketFragment extends BaseMainFragment implements View.OnClickListener {
    private SwipedRefreshRecyclerView refreshView;
    private UniversalHFRecyclerView recyclerView;
    private MarketProjectAdapter adapter;
    private SuccessCallback<TransferAppliesModel> listCallback;
    private ErrorCallback<Throwable> errorCallback;
    /**
     * Shared request map. pageSize is set once, and pageIndex is rewritten before every list
     * request.
     */
    private Map<String, Object> params;
    private int pageIndex;
    /**
     * Kept across onCreateView calls, so the layout, the list setup, the first refresh and the
     * RxBus subscription happen only once per fragment instance.
     */
    private View rootView;

    /**
     * Identity flag from the last customer status reply. It stays false until a status call
     * succeeds and is passed on to SearchActivity.
     */
    private boolean identityVerified;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCallbacks();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A root that was already inflated is returned as is, so a recreated view keeps its list
        // state and the subscription below is not added a second time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_list_layout, container, false);

            initRecyclerView();
            // initRecyclerView must run first because it assigns refreshView.
            refreshView.startRefresh();

            // A CustomerStatusModel posted on the bus reloads page 0, which fetches fresh status
            // before the list. The subscription is removed with the fragment.
            registerRxBus(CustomerStatusModel.class, new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    onCustomerStatusChanged((CustomerStatusModel) o);
                }

                public void onCustomerStatusChanged(CustomerStatusModel model) throws Exception {
                    reloadFirstPage();
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only the drawing cache and animations are cleared. The views stay referenced through
        // rootView so that onCreateView can reuse them.
        refreshView.destroyDrawingCache();
        refreshView.clearAnimation();
    }

    @Override
    public Toolbar getToolbar() {
        // Reads from rootView, so this relies on onCreateView having run first.
        Toolbar toolbar = rootView.findViewById(R.id.tool_bar);

        View searchLayout = toolbar.findViewById(R.id.search_layout);
        searchLayout.setVisibility(View.VISIBLE);
        EditText searchEditText = searchLayout.findViewById(R.id.search_edit_text);
        // The search box is not focusable, so a tap reaches onClick and opens SearchActivity
        // rather than bringing up a keyboard.
        searchEditText.setFocusable(false);
        searchEditText.setOnClickListener(this);

        ImageView rightImageButton = toolbar.findViewById(R.id.tool_bar_right_image_btn);
        rightImageButton.setVisibility(View.VISIBLE);
        rightImageButton.setImageResource(R.drawable.ic_qa);
        rightImageButton.setOnClickListener(this);

        return toolbar;
    }

    @Override
    protected void onPageSelected(int position) {
        // refreshView is null until onCreateView builds the list, so selecting the page before
        // that does nothing.
        if (refreshView != null) {
            refreshView.startRefresh();
        }
    }

    /**
     * Runs from onCreate, before any view exists. The callbacks only touch refreshView and adapter
     * when a reply arrives.
     */
    private void initCallbacks() {
        params = new ArrayMap<>();
        params.put("pageSize", 20);

        listCallback = new SuccessCallback<TransferAppliesModel>() {
            @Override
            public void onSuccess(TransferAppliesModel model) {
                pageIndex = model.data.pageIndex;
                refreshView.stopRefresh();
                // 无数据
                if (model.data.pageIndex == 0 && (model.data.transferApplyList == null || model.data.transferApplyList.isEmpty())) {
                    refreshView.showEmptyView();
                } else {
                    refreshView.hideFillViews();

                    // The response's own page index, not the local counter, goes to
                    // AdapterDataUtils together with the new items.
                    AdapterDataUtils.appendOrReplace(model.data.transferApplyList, adapter, model.data.pageIndex);
                    // hasNextPage from the reply decides whether pull-up stays available.
                    refreshView.setMore(model.data.hasNextPage);
                }
            }
        };

        // Unlike the error handler in BuyRecordActivity, this one keeps the screen open and only
        // stops the refresh indicator. A failed status call or list call therefore leaves the
        // current list in place.
        errorCallback = new ErrorCallback<Throwable>() {
            @Override
            public void onError(Throwable throwable, int code) {
                super.onError(throwable, code);
                refreshView.stopRefresh();
            }
        };
    }

    private void initRecyclerView() {
        refreshView = rootView.findViewById(R.id.swipe_view);
        recyclerView = refreshView.getRecyclerView();
        // The divider uses two 8dp values converted to pixels and a transparent color, so it adds
        // spacing between items without a visible line.
        recyclerView.addItemDecoration(new RecyclerViewLinearDivider(getContext(),
                1,
                DensityUtils.dp2px(8.0F),
                ContextCompat.getColor(getContext(), R.color.transparent),
                DensityUtils.dp2px(8.0F)));
        recyclerView.setAdapter(adapter = new MarketProjectAdapter(getBaseActivity()));

        // The empty layout's two buttons are routed through this fragment's onClick.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.transfer_mkt_empty_layout, null, false);
        emptyView.findViewById(R.id.btn_start_transfer).setOnClickListener(this);
        emptyView.findViewById(R.id.btn_transfer_guide).setOnClickListener(this);
        refreshView.setEmptyView(emptyView);

        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.market_no_more_layout, null, false);
        TextView tv = footer.findViewById(R.id.text);
        // The footer text is built from an HTML string resource. Tapping it sends the same switch
        // broadcast as the start-transfer button.
        tv.setText(HtmlUtils.fromHtml(getString(R.string.market_no_more)));
        tv.setOnClickListener(v -> IntentHelper.broadcastSwitchManagerTyped(10));
        refreshView.setNoMoreView(footer);

        // 设置下拉刷新的监听器
        refreshView.setPullDownRefreshListener(() -> reloadFirstPage());

        // 设置上拉加载的监听器
        refreshView.setPullUpLoadListener(() -> {
            // The next page after the last loaded one is requested, so after page 0 loads, the
            // first pull-up sends pageIndex 1. Unlike reloadFirstPage, no customer status call is
            // made here.
            params.put("pageIndex", pageIndex + 1);
            TransferApi.getService().getTransferApplies(params)
                    .subscribe(getActivity(), false, listCallback, errorCallback);
        });
    }

    private void reloadFirstPage() {
        // The reset happens before the status call, so the list request made in its success
        // callback asks for page 0.
        params.put("pageIndex", pageIndex = 0);

        // 查询用户状态
        CustomerApis.getCustomerService().getProfile()
                .subscribe(getBaseActivity(), false, new SuccessCallback<CustomerStatusModel>() {
                    @Override
                    public void onSuccess(CustomerStatusModel model) {
                        // The status flags are stored in UserPrefs before the list request is
                        // sent.
                        UserPrefs.setIdentity(model.data.isIdentityVerified);
                        UserPrefs.setAssessment(model.data.isAssessmented);
                        UserPrefs.setJxbPayMemberCreated(model.data.isJxbPayMemberCreated);

                        // The identity flag is also kept locally for the search intent.
                        identityVerified = model.data.isIdentityVerified;

                        // The list is requested only after the status call succeeds. If the status
                        // call fails, errorCallback stops the refresh and no list request is made.
                        TransferApi.getService().getTransferApplies(params)
                                .subscribe(getActivity(), false, listCallback, errorCallback);
                    }
                }, errorCallback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_edit_text:
                BaseActivity activity = getBaseActivity();
                if (activity != null) {
                    Intent searchIntent = new Intent(activity, SearchActivity.class);
                    // Passes the last known identity flag under the key Verified.
                    searchIntent.putExtra("Verified", identityVerified);
                    activity.startActivityWithTransition(BaseActivity.TransitionType.FADE, searchIntent);
                }
                break;

            case R.id.tool_bar_right_image_btn:
                // Opens the Q&A page in CommonShowWebActivity with the TRANSFER_QA_CONTENT
                // constant and content_type 1.
                Intent intent = new Intent(getActivity(), CommonShowWebActivity.class);
                intent.putExtra("content", AppConstants.TRANSFER_QA_CONTENT);
                intent.putExtra("content_type", 1);
                getBaseActivity().startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                break;

            // 发起转让
            case R.id.btn_start_transfer: {
                // Sends a typed switch broadcast with 10 instead of starting a screen directly.
                IntentHelper.broadcastSwitchManagerTyped(10);
                break;
            }

            // 转让指南
            case R.id.btn_transfer_guide: {
                Intent tfGuideIntent = new Intent(getActivity(), BasicWebActivity.class);
                // The guide URL goes under IntentHelper's data key and false goes under its bool
                // key.
                tfGuideIntent.putExtra(IntentHelper.getDataIdName(), AppConstants.TRANSFER_GUIDE_URL);
                tfGuideIntent.putExtra(IntentHelper.getBoolIdName(), false);
                getBaseActivity().startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, tfGuideIntent);
                break;
            }
        }
    }
}
