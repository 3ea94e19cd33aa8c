/*
 * Shows the payee bank details for a transfer, lets the user copy the account number, and opens
 * the Alipay app or its store page. onCreate reads a ThirdPartyPaymentModel from the arguments
 * under IntentHelper's data key. onCreateView inflates the layout once and calls initViews, which
 * finds the views, sets this fragment as click listener, loads three step images and the hint
 * texts, and then fills the payee fields if model data is present. showPaymentData can also be
 * called from outside once the views exist. onClick handles both buttons by view id.
 */
package com.fendabex.android.invest.ui.mine.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.ThirdPartyPaymentModel;
import com.fendabex.android.invest.ui.common.base.fragment.BaseFragment;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.util.AppUtils;
import com.fendabex.android.invest.util.HtmlUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;

public class JXBankAliPayFragment extends BaseFragment implements View.OnClickListener {
    private ThirdPartyPaymentModel paymentModel;
    /**
     * Kept as a field, although it is built and used only inside a single onClick call.
     */
    private Intent launchIntent;

    private View rootView;
    private TextView nameView;
    private TextView accountView;
    private TextView copyButton;
    private TextView bankView;
    private TextView placeView;
    private TextView subbranchView;
    private TextView openAliPayButton;
    private TextView topHintView;
    private TextView bottomHintView;

    private SimpleDraweeView aliPayHintImage1;
    private SimpleDraweeView aliPayHintImage2;
    private SimpleDraweeView aliPayHintImage3;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments or no model, onError2 is called. The views are still built
        // later, but their payee fields are left empty.
        if(getArguments() == null){
            onError2();
            return ;
        }

        // The cast requires that the object stored under IntentHelper's data key is a
        // ThirdPartyPaymentModel, otherwise it throws.
        paymentModel = (ThirdPartyPaymentModel) getArguments().getSerializable(IntentHelper.getDataIdName());

        if(paymentModel == null){
            onError2();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews runs only together with the first inflation, so listeners, images and hint
        // texts are set once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.jx_bank_deposit_ali_pay_fragment_layout,container,false);
            initViews();
        }

        return rootView;
    }

    private void initViews(){
        // The fields are typed as TextView but cast to AppCompatTextView, so these ids must
        // resolve to AppCompat text views or the cast throws.
        topHintView = (AppCompatTextView) rootView.findViewById(R.id.top_hint);
        nameView = (AppCompatTextView) rootView.findViewById(R.id.name);
        accountView = (AppCompatTextView) rootView.findViewById(R.id.account);
        copyButton = (AppCompatTextView) rootView.findViewById(R.id.btn_copy);
        bankView = (AppCompatTextView) rootView.findViewById(R.id.bank);
        placeView = (AppCompatTextView) rootView.findViewById(R.id.place);
        subbranchView = (AppCompatTextView) rootView.findViewById(R.id.subbranch_bank);
        bottomHintView = (AppCompatTextView) rootView.findViewById(R.id.bottom_hint);

        aliPayHintImage1 = (SimpleDraweeView) rootView.findViewById(R.id.ali_pay_hint_img_1);
        aliPayHintImage2 = (SimpleDraweeView) rootView.findViewById(R.id.ali_pay_hint_img_2);
        aliPayHintImage3 = (SimpleDraweeView) rootView.findViewById(R.id.ali_pay_hint_img_3);
        openAliPayButton = (TextView) rootView.findViewById(R.id.btn_open_ali_pay);

        copyButton.setOnClickListener(this);
        openAliPayButton.setOnClickListener(this);

        ImageLoader.loadAsset(aliPayHintImage1, "/ali_pay_step_1.png");
        ImageLoader.loadAsset(aliPayHintImage2, "/ali_pay_step_2.png");
        ImageLoader.loadAsset(aliPayHintImage3, "/ali_pay_step_3.png");

        topHintView.setText(getString(R.string.jx_bank_deposit_ali_pay_top_hint));
        // The bottom hint string is read as HTML markup, not as plain text.
        bottomHintView.setText(HtmlUtils.fromHtml(getString(R.string.jx_bank_deposit_bottom_hint)));

        // Both the model and its data must be non-null. Otherwise the payee views keep the text
        // from the layout.
        if(paymentModel != null && paymentModel.data != null){
            showPaymentData(paymentModel.data);
        }
    }

    /**
     * Returns early until the views exist. After that, only non-blank fields are written, so a
     * blank field keeps its earlier text instead of being cleared.
     */
    public  void showPaymentData(ThirdPartyPaymentModel.Data data){
        if(rootView == null){
            return ;
        }

        if (StringUtils.isNotBlank(data.payeeName))
            nameView.setText(data.payeeName);

        if (StringUtils.isNotBlank(data.payeeAccount))
            accountView.setText(data.payeeAccount);

        if (StringUtils.isNotBlank(data.payeeBankName))
            bankView.setText(data.payeeBankName);

        if (StringUtils.isNotBlank(data.placeOfBank))
            placeView.setText(data.placeOfBank);

        if (StringUtils.isNotBlank(data.branchBank))
            subbranchView.setText(data.branchBank);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_copy:

                // Copies the text currently shown in the view, not the model field. A blank view
                // gives the empty-text failure toast instead of copying anything.
                if(StringUtils.isNotBlank(accountView.getText().toString())){
                    // A null clipboard service goes to the failure toast instead of copying.
                    ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cmb != null) {
                        cmb.setPrimaryClip(ClipData.newPlainText(null, accountView.getText().toString()));
                        ToastUtils.showShort("复制成功");
                    } else {
                        ToastUtils.showShort("复制失败");
                    }
                } else {
                    ToastUtils.showShort("文本为空，复制失败");
                }

                break;

            case R.id.btn_open_ali_pay:

                try{
                    // If the app is installed, its launch intent is used. Otherwise a view intent
                    // for its store listing is used. Any exception on launch, such as no activity
                    // being able to handle the intent, is caught and shows a failure toast.
                    if(AppUtils.isAppInstalled(getActivity(), "com.eg.android.AlipayGphone")){
                        launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.eg.android.AlipayGphone");
                    } else {
                        Uri uri = Uri.parse("market://details?id=com.eg.android.AlipayGphone");
                        launchIntent = new Intent(Intent.ACTION_VIEW, uri);
                    }
                    getActivity().startActivity(launchIntent);
                } catch (Exception e){
                    ToastUtils.showShort("打开支付宝失败，请稍后再试");
                }

                break;
        }
    }

}
