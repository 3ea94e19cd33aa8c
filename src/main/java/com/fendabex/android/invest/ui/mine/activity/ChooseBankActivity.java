/*
 * Shows the banks carried in an account-data object from the launching Intent as a plain list, and
 * hands the tapped bank to RxBus listeners before closing. onCreate checks the extra first. Only a
 * non-null data object with a non-empty availableBanks list reaches initViews; any other case
 * shows a load-error toast and finishes. Each row's view holder keeps the bank it was last bound
 * to, so its click handler posts exactly that object and then closes the screen.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.CreateJXAccountModel;
import com.fendabex.android.invest.rxbus.RxBus;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.widget.refresh.SwipedRefreshRecyclerView;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;

public class ChooseBankActivity extends BaseActivity {

    /**
     * Set only in onCreate from the Intent extra; initViews relies on it being non-null with at
     * least one bank.
     */
    private CreateJXAccountModel.Data accountData;

    private SwipedRefreshRecyclerView bankListView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The assignment sits inside the short-circuit condition, so accountData stays null when
        // there is no Intent, and every failed check falls through to the error branch.
        if (getIntent() != null && (accountData = (CreateJXAccountModel.Data)
                getIntent().getSerializableExtra(IntentHelper.getDataIdName())) != null && accountData.availableBanks != null
                && !accountData.availableBanks.isEmpty()) {
            initViews();
        } else {
            ToastUtils.showShort(getString(R.string.load_error));
            // initViews never runs on this path, so bankListView stays null after finishing.
            finish();
        }
    }

    private void initViews() {
        setCenterTitle(getString(R.string.choose_found_account_bank));
        showBackNavigation();
        setRootBackgroundColor(getResColor(R.color.white));
        bankListView = (SwipedRefreshRecyclerView) findViewById(R.id.swipe_view);
        // The rows come only from the Intent and there is nothing to reload, so the swipe
        // container is disabled.
        bankListView.setEnabled(false);
        // The divider is 0.25 dp, converted to pixels for the current screen density.
        bankListView.addDivider(DensityUtils.dp2px(0.25f), getResColor(R.color.divider_color_gray_d4));
        ChooseBankAdapter adapter = new ChooseBankAdapter(this);
        adapter.setItems(accountData.availableBanks);
        bankListView.setRecyclerViewAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_layout;
    }

    private static class ChooseBankAdapter extends BaseAdapter<CreateJXAccountModel.Data.AvailableBank> {

        ChooseBankAdapter(BaseActivity activity) {
            super(activity);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_bank_layout, parent, false);
            return new BankViewHolder(view);
        }

        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder holder, int position,
                             @NonNull CreateJXAccountModel.Data.AvailableBank item) {
            // The cast always holds because onCreateViewHolder only ever creates BankViewHolder
            // instances.
            final BankViewHolder bankViewHolder = (BankViewHolder) holder;
            ImageLoader.load(bankViewHolder.icon, item.bankLogoUrl, false);
            if (StringUtils.isNotBlank(item.bankName)) {
                bankViewHolder.nameText.setText(item.bankName);
            } else {
                bankViewHolder.nameText.setText("");
            }
            // Both limits fill the bank_limit_with_params format in order: per-transaction first,
            // then per-day.
            bankViewHolder.infoText.setText(getActivity().getString(R.string.bank_limit_with_params,
                    item.upperLimitPerTransaction, item.upperLimitPerDay));
            // Stored on every bind, so a recycled holder posts the bank it currently shows, not
            // the one it was created for.
            bankViewHolder.bank = item;
        }

        static class BankViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            SimpleDraweeView icon;
            TextView nameText;
            TextView infoText;
            CreateJXAccountModel.Data.AvailableBank bank;

            BankViewHolder(View itemView) {
                super(itemView);
                icon = (SimpleDraweeView) itemView.findViewById(R.id.icon_bank);
                nameText = (TextView) itemView.findViewById(R.id.bank_name);
                infoText = (TextView) itemView.findViewById(R.id.bank_info);
                // The whole row is the click target, handled by this holder's onClick.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The cast relies on the row being inflated with the ChooseBankActivity context,
                // which the adapter takes from getActivity().
                ChooseBankActivity activity = (ChooseBankActivity) itemView.getContext();
                // Hand the chosen bank back to the account form
                RxBus.getInstance().post(bank);
                // The post comes before finish, so subscribers get the bank while this screen is
                // still closing.
                activity.finish();
            }
        }
    }
}
