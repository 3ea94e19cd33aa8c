/*
 * Shows an order's repayment details in a vlayout list. initViews builds a DelegateAdapter over a
 * VirtualLayoutManager, prepares a summary section and a record section, and requests the order
 * detail for the orderNumber extra. On success it inserts a detail section at the front and a
 * totals section at index 2, then passes the ordered list to refreshAdapters. switchTab later
 * moves between paid and unpaid repayments by refilling the shared repayments list and rebuilding
 * the totals section at the same index.
 */
package com.fendabex.android.invest.ui.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.layout.StickyLayoutHelper;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.AccountApis;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.model.OrderRepaymentDetailModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.mine.adapter.OrderRepaymentNewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RepaymentOrderNewActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private VirtualLayoutManager layoutManager;
    private RecyclerView.RecycledViewPool viewPool;
    private DelegateAdapter delegateAdapter;
    private LinearLayoutHelper detailHelper;
    private StickyLayoutHelper stickyHelper;
    private LinearLayoutHelper listHelper;
    private LinearLayoutHelper recordHelper;
    private OrderRepaymentNewAdapter summaryAdapter;
    private OrderRepaymentNewAdapter detailAdapter;
    private OrderRepaymentNewAdapter listAdapter;
    private OrderRepaymentNewAdapter recordAdapter;
    /**
     * Ordered section adapters. The whole list is handed to delegateAdapter on each
     * refreshAdapters call, so list position decides on-screen position.
     */
    private List<DelegateAdapter.Adapter> adapters;
    private String orderNumber;
    /**
     * The same list instance goes to every record adapter and is only cleared and refilled in
     * place, never reassigned.
     */
    private List<OrderRepaymentDetailModel.Repayment> repayments = new ArrayList<>();
    private OrderRepaymentDetailModel.Data orderData;

    private String totalPaidAmount;
    private String totalUnpaidAmount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_repayment_order_new;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showBackNavigation();
        setCenterTitle(getString(R.string.invest_detail));

        initViews();
    }

    public void initViews() {
        // When the extra is missing or blank, no request is made and refreshAdapters is never
        // called.
        orderNumber = getIntent().getStringExtra("orderNumber");
        recyclerView = findViewById(R.id.recyclerView);

        layoutManager = new VirtualLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // A private view pool in which view type 0 keeps up to 10 recycled views.
        viewPool = new RecyclerView.RecycledViewPool();
        recyclerView.setRecycledViewPool(viewPool);
        viewPool.setMaxRecycledViews(0, 10);

        delegateAdapter = new DelegateAdapter(layoutManager, true);
        adapters = new LinkedList<>();

        recyclerView.setAdapter(delegateAdapter);

        stickyHelper = new StickyLayoutHelper();
        stickyHelper.setStickyStart(true);
        stickyHelper.setOffset(-1);
        detailHelper = new LinearLayoutHelper();
        detailHelper.setDividerHeight(5);
        summaryAdapter = new OrderRepaymentNewAdapter(this, stickyHelper,
                OrderRepaymentNewAdapter.TYPE_TITLE);
        // The summary section is the first entry until the detail section is inserted ahead of it.
        adapters.add(summaryAdapter);

        recordHelper = new LinearLayoutHelper();
        recordHelper.setDividerHeight(2);
        recordAdapter = new OrderRepaymentNewAdapter(this, recordHelper, repayments);
        adapters.add(recordAdapter);

        if (StringUtils.isNotBlank(orderNumber)) {
            AccountApis.getAccountService()
                    .getOrderRepaymentDetails(orderNumber, true)
                    .subscribe(this, new SuccessCallback<OrderRepaymentDetailModel>() {
                        @Override
                        public void onSuccess(OrderRepaymentDetailModel orderRepaymentDetailModel) {
                            orderData = orderRepaymentDetailModel.data;
                            if (orderData != null) {
                                // The first screen shows paid repayments, matching switchTab
                                // position 0.
                                repayments.addAll(orderData.paidRepayments);
                                totalPaidAmount = orderData.totalAmountOfPaidRepaymentsStr;
                                totalUnpaidAmount = orderData.totalAmountOfUnpaidRepaymentsStr;
                                detailAdapter = new OrderRepaymentNewAdapter(
                                        RepaymentOrderNewActivity.this, detailHelper,
                                        orderRepaymentDetailModel);
                                // Inserting at index 0 makes the order detail, summary, record.
                                adapters.add(0, detailAdapter);
                                detailAdapter.notifyDataSetChanged();
                            }

                            listHelper = new LinearLayoutHelper();
                            listAdapter = new OrderRepaymentNewAdapter(
                                    RepaymentOrderNewActivity.this, listHelper,
                                    OrderRepaymentNewAdapter.TYPE_TOTAL);
                            listAdapter.setTotalAmount(totalPaidAmount);
                            if (orderData != null) {
                                listAdapter.setTips(orderData.unpaidRepaymentsTip);
                            }
                            // Index 2 puts the totals between summary and record only when the
                            // detail section was inserted. If orderData was null, the list holds
                            // two entries and the totals go last.
                            adapters.add(2, listAdapter);

                            recordAdapter = new OrderRepaymentNewAdapter(
                                    RepaymentOrderNewActivity.this, recordHelper, repayments);
                            recordAdapter.notifyDataSetChanged();
                            refreshAdapters(adapters);
                        }
                    });
        }
    }

    /**
     * Passes the adapter list to delegateAdapter, notifies it, and then posts a second layout
     * request to the main looper after 100 ms.
     */
    public void refreshAdapters(List<DelegateAdapter.Adapter> adapters) {
        Handler handler = new Handler(Looper.getMainLooper());
        delegateAdapter.setAdapters(adapters);
        delegateAdapter.notifyDataSetChanged();

        handler.postDelayed(() -> recyclerView.requestLayout(), 100);
    }

    /**
     * Position 0 shows paid repayments and position 1 unpaid ones; any other position leaves the
     * list empty with no total. orderData and listHelper come from a successful load, so this
     * needs that load to have finished.
     */
    public void switchTab(int position) {
        repayments.clear();
        // The old totals section is removed first, so adding at index 2 leaves exactly one.
        adapters.remove(listAdapter);
        listAdapter = new OrderRepaymentNewAdapter(this, listHelper,
                OrderRepaymentNewAdapter.TYPE_TOTAL);
        if (position == 0) {
            repayments.addAll(orderData.paidRepayments);
            listAdapter.setTotalAmount(totalPaidAmount);
        } else if (position == 1) {
            repayments.addAll(orderData.unpaidRepayments);
            listAdapter.setTotalAmount(totalUnpaidAmount);
        }
        // The income-type tips are set only here, not on the first totals section built after the
        // load.
        listAdapter.setIncomeType(orderData.projectIncomTypeTips);
        listAdapter.setTips(orderData.unpaidRepaymentsTip);
        adapters.add(2, listAdapter);

        recordAdapter = new OrderRepaymentNewAdapter(this, recordHelper, repayments);
        recordAdapter.notifyDataSetChanged();
        refreshAdapters(adapters);
    }
}
