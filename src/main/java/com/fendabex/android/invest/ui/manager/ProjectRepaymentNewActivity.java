/*
 * Shows the repayments of one project on one date. The caller passes a RepaymentDetail and a
 * project id as extras, and onCreate wires the views and starts a refresh. Both the pull-down and
 * pull-up listeners end in loadRepaymentDetails, which adds the returned rows to the adapter,
 * stores the page number the server reports and rebuilds the header from the project block. The
 * header's click handler reads projectDetail, which stays null until the first successful
 * response, so a tap before then does nothing.
 */
package com.fendabex.android.invest.ui.manager;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.AccountApis;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.model.ProjectRepaymentModel;
import com.fendabex.android.invest.model.RepaymentModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.AdapterDataUtils;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.dialog.AlertDialogs;
import com.fendabex.android.invest.ui.common.widget.EmptyView;
import com.fendabex.android.invest.ui.common.widget.recyclerview.UniversalHFRecyclerView;
import com.fendabex.android.invest.ui.common.widget.refresh.SwipedRefreshRecyclerView;
import com.fendabex.android.invest.ui.mi.det.MiPrjDetActivity;
import com.fendabex.android.invest.ui.mine.adapter.ProjectRepaymentAdapter;

import java.util.HashMap;
import java.util.Map;

public class ProjectRepaymentNewActivity extends BaseActivity {

    private UniversalHFRecyclerView recyclerView;
    private ProjectRepaymentAdapter adapter;
    private SwipedRefreshRecyclerView refreshRecyclerView;

    private View headerView;
    private TextView projectNameView;
    private TextView dateView;
    private TextView amountView;
    private TextView typeView;
    private SimpleDraweeView projectImage;

    /**
     * Zero-based page of the list. Pull-down sets it to 0 and pull-up advances it before the
     * request; every successful response then overwrites it with the page index the server
     * returns.
     */
    private int pageIndex;
    /**
     * Defaults to -1 when the "Id" extra is missing, and is still sent as the projectId request
     * parameter in that case.
     */
    private int projectId;
    private RepaymentModel.RepaymentDetail repaymentDetail;
    private ProjectRepaymentModel.ProjectDetail projectDetail;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_project_repayment_new;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the first refresh because loadRepaymentDetails sends nothing
        // while repaymentDetail is null.
        loadIntentExtras();
        initToolbar();
        // The header's child views are looked up here, so this must run before setupRecyclerView
        // adds the header and before any response writes text into them.
        bindViews();
        setupRecyclerView();
        setupHeaderClick();
        setupLoadListeners();

        // Called last, once the adapter and both load listeners are registered.
        refreshRecyclerView.startRefresh();
    }

    private void loadIntentExtras() {
        repaymentDetail =
                (RepaymentModel.RepaymentDetail) getIntent().getSerializableExtra("Repayment");
        projectId = getIntent().getIntExtra("Id", -1);
    }

    private void initToolbar() {
        setCenterTitle(getString(R.string.repay_detail));
        showBackNavigation();
        setRootBackgroundColor(getResColor(R.color.root_bg_gray_f8));
    }

    private void bindViews() {
        refreshRecyclerView = findViewById(R.id.project_repayment_rv_list);
        // This empty view appears only when the first page comes back with no rows.
        refreshRecyclerView.setEmptyView(EmptyView.createDefault(this));

        recyclerView = refreshRecyclerView.getRecyclerView();
        // Inflated against the list so it gets matching layout params, but with attachToRoot
        // false; addHeaderView attaches it later.
        headerView = LayoutInflater.from(this)
                .inflate(R.layout.header_repayment_project, recyclerView, false);
        projectNameView = headerView.findViewById(R.id.repayment_project_tv_projectname);
        dateView = headerView.findViewById(R.id.repayment_project_tv_date);
        amountView = headerView.findViewById(R.id.repayment_project_tv_amount);
        typeView = headerView.findViewById(R.id.repayment_project_tv_type);
        projectImage = headerView.findViewById(R.id.repayment_project_sdv_img);
    }

    private void setupRecyclerView() {
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                    RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Only the view at adapter position 0 gets an 8dp bottom gap, which separates it
                // from the rows below. Every other view keeps the default offsets.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.set(0, 0, 0, DensityUtils.dp2px(8.0F));
                }
            }
        });

        recyclerView.addHeaderView(headerView);

        adapter = new ProjectRepaymentAdapter(this);
        refreshRecyclerView.setRecyclerViewAdapter(adapter);
    }

    private void setupHeaderClick() {
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A project the server marks as viewable opens MiPrjDetActivity with its id.
                // Otherwise unableDisplayHint is shown in a one-button dialog. With no response
                // yet, neither branch runs.
                if (projectDetail != null && projectDetail.isShowDetail) {
                    Intent intent =
                            new Intent(ProjectRepaymentNewActivity.this, MiPrjDetActivity.class);
                    intent.putExtra(IntentHelper.getKeyIdName(), projectDetail.id);
                    startActivity(intent);
                } else if (projectDetail != null) {
                    AlertDialogs.showMessageDialog(ProjectRepaymentNewActivity.this, "提示",
                            projectDetail.unableDisplayHint, "我知道了", null);
                }
            }
        });
    }

    private void setupLoadListeners() {
        refreshRecyclerView.setPullDownRefreshListener(() -> {
            // Resetting to 0 makes the next response count as the first page.
            pageIndex = 0;
            loadRepaymentDetails(pageIndex);
        });

        // The pre-increment advances the field before the call, so the request asks for the page
        // after the last one loaded.
        refreshRecyclerView.setPullUpLoadListener(
                () -> loadRepaymentDetails(++pageIndex));
    }

    /**
     * The parameter shadows the field. The request uses the parameter, and the field is updated
     * from the response, or stepped back when the request fails.
     */
    private void loadRepaymentDetails(final int pageIndex) {
        // With no repayment date there is nothing to query, so no request is made.
        if (repaymentDetail == null || !StringUtils.isNotBlank(repaymentDetail.repaymentDate)) {
            return;
        }

        // Takes the leading yyyy-MM-dd part of the timestamp and splits it on hyphens into year,
        // month and day strings.
        String[] strings = repaymentDetail.repaymentDate.substring(0, 10).split("-");
        if (strings.length < 3) {
            return;
        }

        // Integer.valueOf drops leading zeros, so "03" becomes 3; the header date later prints
        // these integers.
        final Integer year = Integer.valueOf(strings[0]);
        final Integer month = Integer.valueOf(strings[1]);
        final Integer day = Integer.valueOf(strings[2]);

        Map<String, Object> params = new HashMap<>();
        params.put("projectId", projectId);
        params.put("year", year);
        params.put("month", month);
        params.put("day", day);
        // The page size is fixed at 20 rows.
        params.put("pageSize", 20);
        params.put("pageIndex", pageIndex);

        AccountApis.getAccountService().getProjectRepaymentList(params)
                .subscribe(this, false, new SuccessCallback<ProjectRepaymentModel>() {
                    @Override
                    public void onSuccess(final ProjectRepaymentModel result) {

                        // The refresh indicator is stopped on success and again in the error
                        // callback, so it never keeps spinning after a finished request.
                        refreshRecyclerView.stopRefresh();

                        // The empty view is shown only when page 0 has no rows. An empty later
                        // page takes the else branch, so the rows already loaded stay visible.
                        if ((result.data.pageIndex == 0) && (result.data.orderRepaymentDetails == null
                                || result.data.orderRepaymentDetails.isEmpty())) {

                            refreshRecyclerView.showEmptyView();
                        } else {

                            refreshRecyclerView.hideFillViews();
                            // The assignment inside the argument stores the server's page index in
                            // the activity field and also passes it to appendOrReplace, which
                            // receives the list, the adapter and that index.
                            AdapterDataUtils.appendOrReplace(result.data.orderRepaymentDetails,
                                    adapter, (ProjectRepaymentNewActivity.this.pageIndex =
                                            result.data.pageIndex));
                            // hasNextPage from the response is passed to setMore after every
                            // non-empty page.
                            refreshRecyclerView.setMore(result.data.hasNextPage);
                        }

                        // The header is refreshed from every response, including empty ones. When
                        // project is absent, the header keeps whatever it showed before.
                        projectDetail = result.data.project;

                        if (projectDetail != null) {
                            projectNameView.setText(projectDetail.name);
                            // Built from the parsed integers followed by the year, month and day
                            // characters, so month and day appear without leading zeros.
                            dateView.setText(String.valueOf(year)
                                    + "年"
                                    + String.valueOf(month)
                                    + "月"
                                    + String.valueOf(day)
                                    + "日");
                            amountView.setText(projectDetail.totalUnpaidRepaymentAmountStr);
                            // The amount is combined with the income-type tips by
                            // AmountFormatter.formatWithTips.
                            amountView.setText(AmountFormatter.formatWithTips(
                                            projectDetail.totalUnpaidRepaymentAmountStr,
                                            projectDetail.projectIncomTypeTips));
                            projectImage.setImageURI(projectDetail.imageUrl);
                            typeView.setText(projectDetail.revenueType);
                        }
                    }
                }, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable throwable, int code) {
                        // The base error handling runs before the indicator is stopped.
                        super.onError(throwable, code);
                        refreshRecyclerView.stopRefresh();
                        if (pageIndex > 0 && ProjectRepaymentNewActivity.this.pageIndex == pageIndex) {
                            ProjectRepaymentNewActivity.this.pageIndex = pageIndex - 1;
                        }
                    }
                });
    }
}
