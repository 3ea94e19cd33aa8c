/*
 * Wraps an RxJava Consumer so that each delivered value first gets an optional toast step and then
 * always reaches the subclass's onSuccess; the toast step is fixed per instance by the constructor
 * flag.
 */
package com.fendabex.android.invest.network.rx.callback;

import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;

import io.reactivex.functions.Consumer;

/**
 * 请求成功的回调；toast 为 true（默认）时，先以提示框显示服务端返回的 meta.message。
 */
public abstract class SuccessCallback<T> implements Consumer<T> {

    private final boolean toast;

    public SuccessCallback() {
        this(true);
    }

    public SuccessCallback(boolean toast) {
        this.toast = toast;
    }

    @Override
    public void accept(T model) throws Exception {
        // Only BaseModel instances carry meta, so other types, and a null model (instanceof is
        // false), go straight to onSuccess.
        if (toast && model instanceof BaseModel) {
            BaseModel.Meta meta = ((BaseModel) model).meta;
            if (meta != null && StringUtils.isNotBlank(meta.message)) {
                ToastUtils.showShort(meta.message);
            }
        }
        // Runs whether or not a toast was shown.
        onSuccess(model);
    }

    public abstract void onSuccess(T model);
}
