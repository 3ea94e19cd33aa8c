/*
 * Shows one status's vouchers as a paged list, fetched from the account service, with pull-down to
 * reload and pull-up to load the next page. Both listeners write the page number into the shared
 * requestParams map, fire the same request, and hand the result to the same pair of callbacks.
 * Those callbacks own the list state: the success path takes the server's page index, decides
 * between the empty view and the list, and builds the adapter on the first response. The error
 * path steps the page index back. initCallbacks must run in onCreate before any listener fires.
 */
package com.fendabex.android.invest.ui.mine.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.util.DateUtils;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.api.AccountApis;
import com.fendabex.android.invest.model.CouponsModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.fragment.BaseListFragment;
import com.fendabex.android.invest.ui.common.util.AdapterDataUtils;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.widget.EmptyView;
import com.fendabex.android.invest.ui.common.widget.refresh.SwipedRefreshRecyclerView;
import com.fendabex.android.invest.ui.mine.activity.MyPointActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: CouponsFragment
 * @Description:优惠券列表界面
 */
public class CouponsFragment extends BaseListFragment {
    /**
     * Created on the first successful response rather than in initRecyclerView, so it stays null
     * until data has arrived.
     */
    private CouponsAdapter               adapter;
    private SwipedRefreshRecyclerView    recyclerView;
    /**
     * Built once with statusId and a page size. The listeners then change only the "pageIndex"
     * entry in place, so each request carries the newest page number.
     */
    private Map<String, Object>          requestParams;
    /**
     * Zero-based page number shared by both listeners and both callbacks; page 0 is the first
     * page.
     */
    private int                          pageIndex = 0;
    private SuccessCallback<CouponsModel> successCallback;
    private ErrorCallback<Throwable> errorCallback;
    /**
     * Falls back to 1 when no arguments are set; MyCouponActivity creates its tabs with 1, 2 and
     * 3.
     */
    private int                      statusId = 1;

    /**
     * The status goes into the fragment arguments under IntentHelper's type-id key, where onCreate
     * reads it back, so it also survives the fragment being recreated.
     */
    public static CouponsFragment newInstance(int statusId) {
        CouponsFragment couponsFragment = new CouponsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(IntentHelper.getTypeIdName(), statusId);
        couponsFragment.setArguments(bundle);
        return couponsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key keeps the default status 1.
            statusId = getArguments().getInt(IntentHelper.getTypeIdName(),
                    1);
        }

        // This must run before initRecyclerView's listeners can fire, since they read
        // requestParams and the callback fields, which would still be null otherwise.
        initCallbacks();

    }

    @Override
    protected void initRecyclerView(@NonNull SwipedRefreshRecyclerView refreshView,
            @Nullable Bundle savedInstanceState) {
        this.recyclerView = refreshView;
        // An 8dp transparent divider only adds spacing between voucher cards.
        this.recyclerView.addDivider(DensityUtils.dp2px(8.0F),
                getColorCompat(R.color.transparent),
                true);

        View emptyView = this.recyclerView.getEmptyView();
        // The empty-state hint, image and button are set up only when the empty view is an
        // EmptyView; its button opens MyPointActivity with a side-slide transition.
        if (emptyView != null && emptyView instanceof EmptyView) {
            EmptyView tmpView = (EmptyView) emptyView;
            tmpView.setHintImg("/empty_no_coupons.png");
            tmpView.setHintText(getString(R.string.no_data_for_no_coupons));
            tmpView.setSubHintText(getString(R.string.go_to_points_mall));
            tmpView.setButton(getString(R.string.redeem_all), v -> {
                Intent intent = new Intent(getBaseActivity(),
                        MyPointActivity.class);
                getBaseActivity().startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE,
                        intent);
            });
        }

        refreshView.setPullDownRefreshListener(() -> {
            // A pull-down restarts from page 0. The response's page index then makes
            // AdapterDataUtils replace the list rather than append to it.
            pageIndex = 0;
            requestParams.put("pageIndex",
                    pageIndex);
            AccountApis.getAccountService().getVoucherList(requestParams)
                     .subscribe(getBaseActivity(),
                       false,
                       successCallback,
                       errorCallback);
        });

        refreshView.setPullUpLoadListener(() -> {
            // The index is pre-incremented and stored; a failed load steps it back in errorCallback.
            // The next successful response overwrites it with the server's pageIndex.
            requestParams.put("pageIndex",
                    ++pageIndex);
            AccountApis.getAccountService().getVoucherList(requestParams)
                     .subscribe(getBaseActivity(),
                       false,
                       successCallback,
                       errorCallback);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the tab the user can see reloads on resume, so the other ViewPager tabs do not each
        // send a request.
        if (getUserVisibleHint()) {
            refresh();
        }
    }

    private void initCallbacks() {
        requestParams = new HashMap<>();
        requestParams.put("statusId",
                this.statusId);
        requestParams.put("pageSize",
                20);

        successCallback = new SuccessCallback<CouponsModel>() {
            @Override
            public void onSuccess(CouponsModel data) {
                recyclerView.stopRefresh();
                // The server's echoed page index replaces the local one, so the next pull-up
                // continues from whatever page the server actually returned.
                pageIndex = data.data.pageIndex;
                // The empty view is used only for an empty first page. An empty later page takes
                // the else branch, which appends nothing and still updates the more-pages flag.
                if (data.data.pageIndex == 0 && (data.data.vouchers == null
                                                 || data.data.vouchers.isEmpty())) {
                    recyclerView.showEmptyView();
                } else {
                    recyclerView.hideFillViews();
                    AdapterDataUtils.appendOrReplace(data.data.vouchers,
                            adapter,
                            data.data.pageIndex);
                    // hasNextPage switches further pull-up loading on or off.
                    recyclerView.setMore(data.data.hasNextPage);
                }

                if (adapter == null) {
                    adapter = new CouponsAdapter(getBaseActivity());
                    adapter.setClickable(false);
                    // The response timestamp, parsed with the yyyyMMddHHmmss pattern, is given to
                    // the adapter as its current time on every response, not just the first.
                    adapter.setCurrentTime(DateUtils.parseTime(data.timestamp,
                            "yyyyMMddHHmmss"));
                    adapter.setItems(data.data.vouchers);
                    recyclerView.setRecyclerViewAdapter(adapter);
                } else {
                    adapter.setCurrentTime(DateUtils.parseTime(data.timestamp,
                            "yyyyMMddHHmmss"));
                    // A later page was appended above; only the first page replaces the list.
                    if (data.data.pageIndex == 0) {
                        adapter.setItems(data.data.vouchers);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        };

        errorCallback = new ErrorCallback<Throwable>() {
            @Override
            public void onError(Throwable throwable, int httpStatusCode) {
                super.onError(throwable,
                        httpStatusCode);
                recyclerView.stopRefresh();
                // Undoes the pre-increment from a failed pull-up; for example, a load of page 1
                // sets the index to 1 and a failure returns it to 0. The guard keeps a failed
                // first-page load at 0 instead of -1.
                if (pageIndex > 0) {
                    pageIndex--;
                }
            }
        };
    }
}
