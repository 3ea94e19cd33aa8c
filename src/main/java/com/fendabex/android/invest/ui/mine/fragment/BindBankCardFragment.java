/*
 * Shows the user's bank card and, when the next-step button is tapped, fetches HTML content and
 * opens it in a web activity. onCreateView inflates the data-bound layout. onActivityCreated uses
 * that binding, so it has to run after onCreateView. It gets the view model, starts the card load
 * and observes two results: card data fills the binding, and non-blank HTML launches
 * CommonShowWebActivity and closes the host activity.
 */
package com.fendabex.android.invest.ui.mine.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.databinding.AddBankCardBinding;
import com.fendabex.android.invest.ui.common.base.fragment.BaseFragment;
import com.fendabex.android.invest.ui.web.CommonShowWebActivity;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.viewmodel.mine.BindBankCardViewModel;

public class BindBankCardFragment extends BaseFragment {

    BindBankCardViewModel viewModel;
    AddBankCardBinding binding;

    public static BindBankCardFragment newInstance() {
        Bundle args = new Bundle();
        BindBankCardFragment fragment = new BindBankCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_bind_card, container, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view model is scoped to this fragment, so both observers below read from the same
        // instance that the load calls write to.
        viewModel = ViewModelProviders.of(this).get(BindBankCardViewModel.class);
        viewModel.loadBankCard(getBaseActivity());
        // A null response or a null payload is ignored, so the binding keeps whatever it showed
        // before.
        viewModel.getBankCard().observe(this, data -> {
            if (data != null && data.data != null) {
                binding.setData(data.data);
            }
        });

        // Each tap sends a new request. The result does not come back here but through the content
        // observer registered just below.
        binding.nextStepButton.setOnClickListener(v -> viewModel.loadBankCardHtml(getBaseActivity()));
        viewModel.getBankCardHtml().observe(this, content -> {
            // Blank or null content does nothing, so the user stays on this screen and can tap
            // again.
            if (StringUtils.isNotBlank(content)) {
                Intent bankIntent = new Intent(getBaseActivity(), CommonShowWebActivity.class);
                bankIntent.putExtra("content_type", 2);
                bankIntent.putExtra("content", content);
                startActivity(bankIntent);
                // Finishing the host activity means that going back from the web page does not
                // return to this screen.
                getActivity().finish();
            }
        });
    }
}
