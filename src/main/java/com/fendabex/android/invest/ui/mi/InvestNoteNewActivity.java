/*
 * Shows the lending records of one project as a paged list with pull-down refresh and pull-up
 * load-more, 20 rows per page. Every request goes through loadOrders, which shares the pageIndex
 * field with both listeners: success overwrites it with the page the server returned, and failure
 * steps it back. An empty first page, or an empty list after an error, shows the empty view.
 */
package com.fendabex.android.invest.ui.mi;

import android.os.Bundle;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.OrderModel;
import com.fendabex.android.invest.api.ProjectApi;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.AdapterDataUtils;
import com.fendabex.android.invest.ui.common.widget.EmptyView;
import com.fendabex.android.invest.ui.common.widget.recyclerview.RecyclerViewLinearDivider;
import com.fendabex.android.invest.ui.common.widget.refresh.SwipedRefreshRecyclerView;
import com.fendabex.android.invest.ui.mi.adapter.InvestNoteNewAdapter;
import com.fendabex.android.invest.util.DensityUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本标出借记录
 *
 */

public class InvestNoteNewActivity extends BaseActivity {

    /**
     * Read from the "projectId" extra; it stays 0 when the extra is missing, and that 0 is still
     * sent in requests.
     */
    private int projectId;
    private InvestNoteNewAdapter adapter;
    private SwipedRefreshRecyclerView recyclerView;
    /**
     * Holds the page last requested or returned, with pages numbered from 0.
     */
    private int pageIndex = 0;

    @Override protected int getLayoutId() {
        return R.layout.activity_invest_note_new;
    }

    @Override protected void onCreate(Bundle sis) {
        super.onCreate(sis);
        readIntent();
        initToolbar();
        initViews();
        initRecyclerView();
        initListeners();

        recyclerView.startRefresh();
    }

    private void readIntent() {
        if (getIntent() != null) {
            projectId = getIntent().getIntExtra("projectId", 0);
        }
    }

    private void initToolbar() {
        setCenterTitle("出借记录");
        showBackNavigation();
        setRootBackgroundColor(getResColor(R.color.root_bg_gray_f8));
    }

    private void initViews() {
        recyclerView = (SwipedRefreshRecyclerView) findViewById(R.id.investnote_rv_list);
        recyclerView.setEmptyView(EmptyView.create(this));
    }

    private void initRecyclerView() {
        RecyclerViewLinearDivider divider =
                new RecyclerViewLinearDivider(this, 1, DensityUtils.dp2px(0.5f), getResColor(R.color.gray_ee));
        divider.setMargin(12);
        recyclerView.getRecyclerView().addItemDecoration(divider);
        adapter = new InvestNoteNewAdapter(this);
        recyclerView.setRecyclerViewAdapter(adapter);
    }

    private void initListeners() {
        recyclerView.setPullDownRefreshListener(() -> {
            // The assignment resets the field to 0 before the request, so a later pull-up asks for
            // page 1.
            loadOrders(projectId, pageIndex = 0, 20);
        });
        recyclerView.setPullUpLoadListener(() -> {
            // The index is advanced before the request, and onSuccess then overwrites it with the
            // page the server actually returned; onError steps it back if the request fails.
            loadOrders(projectId, ++pageIndex, 20);
        });
    }

    private void loadOrders(int projectId, int pageIndex, int pageSize) {

        // projectId and pageIndex are sent as strings, while pageSize stays an Integer.
        Map<String, Object> map = new HashMap<>();
        map.put("projectId", String.valueOf(projectId));
        map.put("pageIndex", String.valueOf(pageIndex));
        map.put("pageSize", pageSize);

        ProjectApi.getService().getProjectOrders(map).subscribe(this, false, new SuccessCallback<OrderModel>() {

            @Override public void onSuccess(OrderModel model) {
                recyclerView.stopRefresh();

                // Only an empty page 0 counts as no data; an empty later page takes the else
                // branch, and the rows loaded earlier stay in the list.
                if (model.data.pageIndex == 0 && (model.data.orders == null || model.data.orders.isEmpty())) {
                    recyclerView.showEmptyView();
                } else {
                    recyclerView.hideFillViews();
                    // The assignment inside the argument stores the server's page index in the
                    // field and passes the same value on, so the next pull-up asks for the page
                    // after it.
                    AdapterDataUtils.appendOrReplace(model.data.orders, adapter,
                            InvestNoteNewActivity.this.pageIndex = model.data.pageIndex);
                    recyclerView.setMore(model.data.hasNextPage);
                }
            }
        }, new ErrorCallback<Throwable>() {

            @Override public void onError(Throwable throwable, int code) {
                super.onError(throwable, code);
                // The parameter shadows the field. The field is stepped back only if it still
                // holds the failed page, so a refresh that reset it to 0 in the meantime is kept.
                // For example, page 3 failing while the field is 3 sets it to 2, and page 0 is
                // never decremented.
                if (pageIndex > 0 && InvestNoteNewActivity.this.pageIndex == pageIndex) {
                    InvestNoteNewActivity.this.pageIndex = pageIndex - 1;
                }
                List list = adapter.getItems();
                if (list == null || list.size() == 0) {
                    recyclerView.showEmptyView();
                }
                recyclerView.stopRefresh();
            }
        });
    }
}
