/*
 * Shows the details a user needs to pay in by bank transfer: payee name, account, bank, place,
 * branch and tips. It can also show a second bank and a link to a transfer guide page, all taken
 * from a ThirdPartyPaymentModel passed in the arguments. onCreate reads the model, initViews binds
 * it once the layout is inflated, and bindData can be called again later but does nothing before
 * the view exists. Two copy buttons put the displayed account number or payee name on the system
 * clipboard.
 */
package com.fendabex.android.invest.ui.mine.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.ThirdPartyPaymentModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.activity.BasicWebActivity;
import com.fendabex.android.invest.ui.common.base.fragment.BaseFragment;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.util.HtmlUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;

public class JXBankTransferFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private ThirdPartyPaymentModel paymentModel;
    private AppCompatTextView topHintView;
    private AppCompatTextView nameView;
    private AppCompatTextView accountView;
    private AppCompatTextView bankView;
    private AppCompatTextView placeView;
    private AppCompatTextView subbranchView;
    private AppCompatTextView secondBankView;
    private AppCompatImageView maskArrow;
    private SimpleDraweeView bankLogoView;
    private AppCompatTextView depositDescView;
    private AppCompatTextView bankNameView;
    private AppCompatTextView howToUseView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.jx_bank_deposit_transfer_fragment_layout, container, false);
            initViews();
        }
        return rootView;
    }

    /**
     * Uses the same argument key that onCreate reads. The model must not be null and must be
     * Serializable.
     */
    public static JXBankTransferFragment newInstance(@NonNull ThirdPartyPaymentModel data) {
        JXBankTransferFragment fragment = new JXBankTransferFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(IntentHelper.getDataIdName(), data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the quick-deposit page, a model whose data is null is accepted here; initViews
        // then skips binding and the layout's own text stays.
        if (getArguments() == null
                || (paymentModel = (ThirdPartyPaymentModel) getArguments().getSerializable(IntentHelper.getDataIdName())) == null) {
            onError2();
        }
    }

    private void initViews() {
        topHintView = (AppCompatTextView) rootView.findViewById(R.id.top_hint);
        nameView = (AppCompatTextView) rootView.findViewById(R.id.name);
        accountView = (AppCompatTextView) rootView.findViewById(R.id.account);
        bankView = (AppCompatTextView) rootView.findViewById(R.id.bank);
        placeView = (AppCompatTextView) rootView.findViewById(R.id.place);
        subbranchView = (AppCompatTextView) rootView.findViewById(R.id.subbranch_bank);
        secondBankView = (AppCompatTextView) rootView.findViewById(R.id.second_bank);
        // The bottom hint is static resource text rendered as HTML, so it is set once here and not
        // in bindData.
        AppCompatTextView bottomHintView = (AppCompatTextView) rootView.findViewById(R.id.bottom_hint);
        maskArrow = (AppCompatImageView) rootView.findViewById(R.id.mask_arrow);
        bankLogoView = (SimpleDraweeView) rootView.findViewById(R.id.bank_logo);
        depositDescView = (AppCompatTextView) rootView.findViewById(R.id.deposit_desc);
        bankNameView = (AppCompatTextView) rootView.findViewById(R.id.bank_name);
        howToUseView = (AppCompatTextView) rootView.findViewById(R.id.how_to_use);
        rootView.findViewById(R.id.btn_copy).setOnClickListener(this);
        rootView.findViewById(R.id.btn_copy_name).setOnClickListener(this);
        bottomHintView.setText(HtmlUtils.fromHtml(getString(R.string.jx_bank_deposit_bottom_hint)));

        // Binds only when the view is first built; later data needs an explicit bindData call.
        if (paymentModel != null && paymentModel.data != null) {
            bindData(paymentModel.data);
        }
    }

    /**
     * Each field is written only when its value is non-blank. A blank value leaves whatever the
     * view already shows, from the layout or an earlier bind, rather than clearing it.
     */
    public void bindData(@NonNull final ThirdPartyPaymentModel.Data data) {
        if (rootView == null) {
            return;
        }

        if (StringUtils.isNotBlank(data.publicPayeeName)) {
            nameView.setText(data.publicPayeeName);
        }

        if (StringUtils.isNotBlank(data.publicPayeeAccount)) {
            accountView.setText(data.publicPayeeAccount);
        }

        if (StringUtils.isNotBlank(data.publicPayeeBankName)) {
            bankView.setText(data.publicPayeeBankName);
        }

        if (StringUtils.isNotBlank(data.publicPlaceOfBank)) {
            placeView.setText(data.publicPlaceOfBank);
        }

        if (StringUtils.isNotBlank(data.publicBranchBank)) {
            subbranchView.setText(data.publicBranchBank);
        }

        if (StringUtils.isNotBlank(data.publicDespositTips)) {
            howToUseView.setText(data.publicDespositTips);
        }

        // The second-bank line is made visible here when a value exists. bindData has no branch
        // that hides it again.
        if (StringUtils.isNotBlank(data.otherPublicBranchBank)) {
            secondBankView.setVisibility(View.VISIBLE);
            secondBankView.setText(HtmlUtils.fromHtml(getString(R.string.other_bank_desc, data.otherPublicBranchBank)));
        }

        // The whole bank_nav row becomes the link, and the arrow is shown to mark it. The URL goes
        // to BasicWebActivity under the data key, with false under the bool key. The lambda
        // captures this call's data.
        if (StringUtils.isNotBlank(data.bankTransferUrl)) {
            this.maskArrow.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.bank_nav).setOnClickListener(v -> {
                Intent intent = new Intent(getBaseActivity(), BasicWebActivity.class);
                intent.putExtra(IntentHelper.getDataIdName(), data.bankTransferUrl);
                intent.putExtra(IntentHelper.getBoolIdName(), false);
                getBaseActivity().startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
            });
        }


        ImageLoader.load(bankLogoView, data.bankLogoUrl);

        // The tips text can contain a literal backslash followed by n. Each such pair becomes a
        // real line break, so "a\nb" shows on two lines. Only this top hint is also trimmed.
        if (StringUtils.isNotBlank(data.publicTransferDepositTips)) {
            topHintView.setText(data.publicTransferDepositTips
                    .replace("\\n", "\n").trim());
        }

        if (StringUtils.isNotBlank(data.publicTransferDepositDescription)) {
            depositDescView.setText(data.publicTransferDepositDescription
                    .replace("\\n", "\n"));
        }

        // Same card line as the quick-deposit page: the bank name and the last four characters of
        // the card number, or the blank string when either is missing or the number is shorter
        // than four.
        bankNameView.setText(getString(R.string.wf_bank_info,
                StringUtils.isNotBlank(data.bankName) ? data.bankName : getString(R.string.blank),
                StringUtils.isNotBlank(data.bankCardNumber) && data.bankCardNumber.length() >= 4 ?
                        data.bankCardNumber.substring(data.bankCardNumber.length() - 4, data.bankCardNumber.length()) : getString(R.string.blank)
        ));
    }

    /**
     * Both buttons copy the text currently shown in the view rather than the model, so they copy
     * whatever the last bind or the layout left there. Blank text only shows a failure toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_copy: {
                String account = accountView.getText().toString();
                if (StringUtils.isNotBlank(account)) {
                    // getSystemService may return null, so a missing clipboard service shows a
                    // failure toast instead of being dereferenced. The clip is created with a null
                    // label.
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(ClipData.newPlainText(null, account));
                        ToastUtils.showShort("复制成功");
                    } else {
                        ToastUtils.showShort("复制失败");
                    }
                } else {
                    ToastUtils.showShort("文本为空，复制失败");
                }
                break;
            }
            case R.id.btn_copy_name: {
                String name = nameView.getText().toString();
                if (StringUtils.isNotBlank(name)) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(ClipData.newPlainText(null, name));
                        ToastUtils.showShort("复制成功");
                    } else {
                        ToastUtils.showShort("复制失败");
                    }
                } else {
                    ToastUtils.showShort("文本为空，复制失败");
                }
                break;
            }
        }
    }

}
