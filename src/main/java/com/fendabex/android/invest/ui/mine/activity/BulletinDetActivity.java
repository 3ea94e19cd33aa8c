/*
 * Shows one bulletin's subject, creation time and body, loaded by id from BulletinApis. The id
 * comes from the string extra "messageId" parsed as an int, or from the int extra named by
 * IntentHelper.getKeyIdName when that gives 0. onCreate finishes with a toast when extras are
 * missing. Otherwise onLoadError finds the views before loadBulletin fills them, and a load error
 * also finishes the activity.
 */
package com.fendabex.android.invest.ui.mine.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.BulletinsModel;
import com.fendabex.android.invest.api.BulletinApis;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.util.DateUtils;
import com.fendabex.android.invest.util.NumberUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;

public class BulletinDetActivity extends BaseActivity {

    private TextView titleView;
    private TextView dateView;
    private TextView bodyView;
    private int bulletinId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent() == null || getIntent().getExtras() == null){
            ToastUtils.showShort(getString(R.string.load_error));
            this.finish();
            return;
        }
        // A missing or non-numeric messageId falls back to 0: "abc" gives 0, so the int extra is
        // used next, while "17" gives 17 and the int extra is ignored.
        bulletinId = NumberUtils.parseIntOrDefault(getIntent().getExtras().getString("messageId"), 0);
        if(bulletinId == 0){
            bulletinId = getIntent().getIntExtra(IntentHelper.getKeyIdName(), 0);
        }
        // Only -1 is rejected here; an id of 0 from both sources still goes on to the load.
        if(bulletinId == -1){
            ToastUtils.showShort(getString(R.string.load_error));
            this.finish();
            return;
        }
        onLoadError();
        loadBulletin();
    }

    private void onLoadError(){
        showBackNavigation();
        setCenterTitle(getString(R.string.msg_det));
        setRootBackgroundColor(getResColor(R.color.root_bg_gray_f8));

        // The title view is looked up with an id from the support library's R class, not the
        // app's.
        titleView = this.findViewById(android.support.v4.R.id.title);
        dateView = this.findViewById(R.id.date);
        bodyView = this.findViewById(R.id.body);
    }

    private void loadBulletin(){
        // Views are filled only on success, so onLoadError must have found them before this runs.
        BulletinApis.getBulletinService().getBulletinDetails(bulletinId)
                .subscribe(this, true, new SuccessCallback<BaseModel<BulletinsModel.Bulletin>>() {

                    @Override
                    public void onSuccess(BaseModel<BulletinsModel.Bulletin> bulletinBaseModel) {
                        titleView.setText(StringUtils.emptyIfBlank(bulletinBaseModel.data.subject));
                        // createdOn is shown as year-month-day with 24-hour hours and minutes,
                        // without seconds.
                        dateView.setText(DateUtils.format(bulletinBaseModel.data.createdOn, "yyyy-MM-dd HH:mm"));
                        bodyView.setText(StringUtils.emptyIfBlank(bulletinBaseModel.data.body));
                    }
                }, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable throwable, int i) {
                        // The base error handling runs first, then the activity closes instead of
                        // leaving empty views.
                        super.onError(throwable, i);
                        BulletinDetActivity.this.finish();
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bulletin_det_layout;
    }
}
