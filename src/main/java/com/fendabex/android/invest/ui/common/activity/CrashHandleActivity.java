/*
 * Shows a fallback error screen: the app name as the title, a failure image loaded from assets, a
 * message saying something went wrong and to try again later, and a button that closes the screen.
 */
package com.fendabex.android.invest.ui.common.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.ImageLoader;

public class CrashHandleActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle(getString(R.string.app_name));
        SimpleDraweeView hintImg = (SimpleDraweeView) findViewById(R.id.hint_img);
        AppCompatTextView hintText = (AppCompatTextView) findViewById(R.id.hint_text);
        hintImg.setVisibility(View.VISIBLE);
        // The image comes from the app's assets through ImageLoader.loadAsset, not from a drawable
        // resource.
        ImageLoader.loadAsset(hintImg, "/failed.png");
        hintText.setText("我们出了一些小问题，请稍后再试");
        AppCompatTextView btn = (AppCompatTextView) findViewById(R.id.btn);
        btn.setText(getString(R.string.ext_app));
        // The button only finishes this activity, so it does not restart or exit the whole app.
        findViewById(R.id.btn).setOnClickListener(v -> finish());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crash;
    }
}
