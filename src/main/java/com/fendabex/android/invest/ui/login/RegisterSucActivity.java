/*
 * Shows the screen that follows a successful registration. onCreate first runs onLoadError, which
 * sets the title, the right toolbar button, the icon and two HTML-formatted labels, and makes this
 * activity the click listener for all three buttons. It then reads two boolean flags from the
 * launching intent. Only identityVerified is used, and only when the open-bank button is tapped.
 * Every handled button closes the screen, except the open-bank button when identity is already
 * verified, which does nothing.
 */
package com.fendabex.android.invest.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.mine.activity.CertificationNameActivity;
import com.fendabex.android.invest.util.HtmlUtils;

public class RegisterSucActivity extends BaseActivity implements View.OnClickListener {

    private SimpleDraweeView iconView;
    private TextView firstLabel;
    private TextView secondLabel;

    private boolean identityVerified;
    private boolean assessed;

    @Override
    protected int getLayoutId() {

        return R.layout.activity_reg_succ;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Despite its name, onLoadError does the one-time view setup. The intent flags are read
        // afterwards because they matter only at click time.
        onLoadError();
        // A missing extra defaults to false, so the open-bank button leads to certification unless
        // the caller passes true.
        identityVerified = getIntent().getBooleanExtra("isIdentityVerified", false);
        assessed = getIntent().getBooleanExtra("isAssessmented", false);
    }

    private void onLoadError() {
        setCenterTitle("注册成功");

        setRightButton("完成", this);//右边按钮监听
        iconView = (SimpleDraweeView) findViewById(R.id.suc_icon);
        firstLabel = (TextView) findViewById(R.id.label1);
        secondLabel = (TextView) findViewById(R.id.label2);

        findViewById(R.id.goto_home).setOnClickListener(this);
        findViewById(R.id.btn_open_bank).setOnClickListener(this);

        ImageLoader.loadAsset(iconView, "/img_registered_successfully.png");

        firstLabel.setText(HtmlUtils.fromHtml(getResources().getString(R.string.reg_suc1)));
        secondLabel.setText(HtmlUtils.fromHtml(getResources().getString(R.string.reg_suc2)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The toolbar button and goto_home both just close this screen.
            case R.id.tool_bar_right_btn://完成
                finish();
                break;
            case R.id.goto_home:
                finish();
                break;
            case R.id.btn_open_bank:
                // When identity is already verified, the tap is ignored and the screen stays open.
                if(!identityVerified){
                    Intent i =  new Intent(RegisterSucActivity.this,CertificationNameActivity.class);
                    // The paymentId extra is 64 or 32, chosen from the global
                    // AppConfig.jxbPayComplianceEnabled switch as it stands at click time.
                    if (AppConfig.jxbPayComplianceEnabled) {
                        i.putExtra("paymentId", 64);
                    }else{
                        i.putExtra("paymentId", 32);
                    }
                    startActivity(i);
                    // Finishing after startActivity means Back from certification does not return
                    // here.
                    finish();
                }
                break;
        }
    }
}
