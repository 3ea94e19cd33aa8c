/*
 * Turns a request failure into feedback for the user. accept pulls a code from the error type and
 * passes it to onError, which subclasses can override. API and HTTP errors toast either the
 * server's message (code 0) or the load-error text with the code. Other IOExceptions post a
 * ValueHolder and toast the weak-network text, and any other Throwable is ignored.
 */
package com.fendabex.android.invest.network.rx.callback;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.app.ActivityStack;
import com.fendabex.android.invest.app.MiApplication;
import com.fendabex.android.invest.event.ValueHolder;
import com.fendabex.android.invest.network.ApiException;
import com.fendabex.android.invest.rxbus.RxBus;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.util.ToastUtils;

import java.io.IOException;

import io.reactivex.functions.Consumer;
import retrofit2.HttpException;

/**
 * 请求失败的回调。错误码：ApiException 的状态码，HTTP 错误的响应码，网络不通时为 0。
 * 默认处理：提示错误描述；401（登录已失效）时另清除会话并从栈顶页面转去登录；
 * 网络不通时另发出 {@link ValueHolder}，列表据此显示网络错误页。
 */
public class ErrorCallback<T extends Throwable> implements Consumer<Throwable> {

    @Override
    public void accept(Throwable error) throws Exception {
        int code = 0;
        if (error instanceof ApiException) {
            code = ((ApiException) error).getCode();
        } else if (error instanceof HttpException) {
            code = ((HttpException) error).code();
        }
        onError(error, code);
    }

    public void onError(Throwable error, int code) {
        // This branch must come before the IOException check, because ApiException is itself an
        // IOException.
        if (error instanceof ApiException || error instanceof HttpException) {
            if (code == 401) {
                IntentHelper.logoutAndRedirect(ActivityStack.instance.getTopActivity());
            }
            // For ApiException(401) the toast is the load-error text followed by -401. An
            // ApiException built from a message has code 0 and shows its own text.
            ToastUtils.showShort(code == 0 ? error.getMessage()
                    : MiApplication.getInstance().getString(R.string.load_error) + "-" + code);
        } else if (error instanceof IOException) {
            RxBus.getInstance().post(new ValueHolder());
            ToastUtils.showShort(MiApplication.getInstance().getString(R.string.net_weak));
        }
    }
}
