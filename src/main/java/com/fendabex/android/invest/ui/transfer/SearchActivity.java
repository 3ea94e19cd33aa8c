/*
 * Searches transfer listings by keyword and shows the matches in a list. onLoadError wires up the
 * toolbar, the clear button and the keyboard search action, and onCreate then builds the shared
 * request parameters. Both the toolbar Search button and the keyboard search key call search(). It
 * hides the keyboard, skips blank or repeated keywords, and sends the keyword with those
 * parameters to TransferApi. The first successful result creates the adapter, and later results
 * are merged into it.
 */
package com.fendabex.android.invest.ui.transfer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.TransferApi;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.model.TransferAppliesModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.AdapterDataUtils;
import com.fendabex.android.invest.ui.common.listener.SimpleTextWatcher;
import com.fendabex.android.invest.ui.common.widget.recyclerview.RecyclerViewLinearDivider;
import com.fendabex.android.invest.ui.transfer.adapter.MarketProjectAdapter;

import java.util.Map;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private EditText searchEditText;
    private ImageView clearButton;

    private RecyclerView recyclerView;
    private MarketProjectAdapter adapter;

    /**
     * Keyword of the last request sent. It is set before the request and cleared on error, so a
     * keyword that failed can be searched again.
     */
    private String lastKeyword;
    /**
     * Created once in onCreate and reused by every search. Only keyWord is overwritten per
     * request; nothing here changes pageIndex, so every call asks for page 0 with pageSize 20.
     */
    private Map<String, Object> params;
    private boolean verified;

    @Override
    protected int getLayoutId() {
        return R.layout.search_activity_layout;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onLoadError();

        params = new ArrayMap<>();
        params.put("pageSize", 20);
        params.put("pageIndex", 0);
    }

    private void onLoadError() {
        setSearchMargins(40, 54);
        showBackNavigation();
        setRightButton(getString(R.string.search), this);
        setTransitionType(TransitionType.FADE);

        verified = getIntent().getBooleanExtra("Verified", false);

        clearButton = (ImageView) findViewById(R.id.search_btn_clear);
        searchEditText = (EditText) findViewById(R.id.search_edit_text);


        recyclerView = (RecyclerView) findViewById(R.id.swipe_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecyclerViewLinearDivider(this, RecyclerView.VERTICAL
            , DensityUtils.dp2px(8.0F), ContextCompat.getColor(this, R.color.root_bg_gray_f8),
            DensityUtils.dp2px(8.0F)));

        clearButton.setOnClickListener(this);

        searchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while there is text, so emptying the field with
                // it also hides it again.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Returning true consumes the keyboard search action. Any other action returns
                // false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    search(searchEditText.getText().toString().trim());
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Both the toolbar button and the clear button report to this listener; the view id tells
        // them apart.
        switch (v.getId()) {
            case R.id.tool_bar_right_btn:
                search(searchEditText.getText().toString().trim());
                break;

            case R.id.search_btn_clear:

                if (searchEditText != null) {
                    searchEditText.setText("");
                }
                break;
        }
    }

    private void search(String text) {
        // Blank input is dropped before the keyboard is hidden, so pressing Search on an empty
        // field leaves the keyboard open.
        if (StringUtils.isBlank(text)) return;

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        // Moving focus to the list takes it away from the edit field once the keyboard closes.
        recyclerView.requestFocus();

        // 与上次关键字相同时不重复请求
        if (StringUtils.isEqual(text, lastKeyword)) return;

        // _params is the same map as params, not a copy, so keyWord stays in params for later
        // searches.
        Map<String, Object> _params = params;
        lastKeyword = text;
        _params.put("keyWord", text);

        TransferApi.getService().getTransferApplies(params)
            .subscribe(this, false,
                new SuccessCallback<TransferAppliesModel>() {
                    @Override
                    public void onSuccess(TransferAppliesModel model) {

                        // An empty result only shows a toast. The list keeps whatever an earlier
                        // search put in it.
                        if (model.data.transferApplyList.isEmpty()) {
                            ToastUtils.showShort("未搜索到结果");
                            return;
                        }

                        // The first successful search creates the adapter and attaches it. Later
                        // ones pass the new list and the pageIndex from the response to
                        // AdapterDataUtils.appendOrReplace.
                        if (adapter == null) {
                            adapter = new MarketProjectAdapter(SearchActivity.this);
                            adapter.setItems(model.data.transferApplyList);
                            recyclerView.setAdapter(adapter);
                        } else {
                            AdapterDataUtils.appendOrReplace(model.data.transferApplyList, adapter,
                                model.data.pageIndex);
                        }

                    }
                },
                new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable error, int code) {

                        super.onError(error, code);
                        // Forgetting the keyword lets the same text send a new request, because
                        // the repeat check compares against lastKeyword.
                        lastKeyword = null;
                    }
                });
    }

}
