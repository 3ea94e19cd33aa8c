/*
 * Activity screen that adds no behaviour of its own and only supplies the submit_transfer_layout
 * resource id through its getLayoutId override.
 */
package com.fendabex.android.invest.ui.manager.submit;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;

/**
 * Description : 转 标提交页
 */
public class SubmitActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.submit_transfer_layout;
    }

}
