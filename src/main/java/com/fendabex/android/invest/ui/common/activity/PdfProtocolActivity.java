/*
 * Shows a contract PDF by downloading it, writing it to a local file and opening that file in a
 * bundled pdf.js page inside a WebView. onCreate takes a URL extra first and falls back to an
 * order-number extra; with neither, it toasts and closes. Both load paths share one shape: show a
 * progress dialog fed by TimeRangeEvent updates from RxBus, save the body through
 * saveProtocolFile, then open the file if it exists, with every outcome removing the RxBus
 * subscription and dismissing the dialog. The file location comes from getDownloadDir and the
 * fixed protocolFileName, so the writer and the reader must agree on both.
 */
package com.fendabex.android.invest.ui.common.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.webkit.WebSettings;
import android.webkit.WebView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.app.MiApplication;
import com.fendabex.android.invest.api.AccountApis;
import com.fendabex.android.invest.api.UrlDownloadApis;
import com.fendabex.android.invest.net.CallbackRegistry;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.event.TimeRangeEvent;
import com.fendabex.android.invest.rxbus.RxBus;
import com.fendabex.android.invest.util.Logger;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.dialog.AlertDialogs;
import com.fendabex.android.invest.ui.common.dialog.ProgressDialog;
import com.fendabex.android.invest.ui.common.util.IntentHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * 合同协议的通用阅读
 */
public class PdfProtocolActivity extends BaseActivity implements OnPageChangeListener {

    /**
     * Built once from the clock when the class is initialised. Every protocol opened in the same
     * process is therefore written to and read from the same file name, and each download
     * overwrites the last.
     */
    private static final String protocolFileName =
            System.currentTimeMillis() + "_protocol.pdf";

    private WebView webView;

    /**
     * Read from the intent only when the URL extra is blank.
     */
    private String orderNumber;

    /**
     * Uses the app cache directory on API 19 and below, or when the external storage state is not
     * "mounted"; otherwise it uses the public Downloads folder. For example, API 21 with storage
     * mounted gives Downloads. Both saveProtocolFile and the success consumers call this, so it
     * must give the same path each time.
     */
    private String getDownloadDir() {
        return Build.VERSION.SDK_INT <= 19
                || !"mounted".equals(Environment.getExternalStorageState())
                ? MiApplication.getInstance().getCacheDir().getAbsolutePath()
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWebView();
        if (getIntent() != null) {
            // A non-blank URL wins; the order number is looked at only when the URL is blank.
            protocolUrl = getIntent().getStringExtra(IntentHelper.getDataIdName());
            if (StringUtils.isNotBlank(protocolUrl)) {
                loadProtocolByUrl(protocolUrl);
            } else {
                orderNumber = getIntent().getStringExtra(IntentHelper.getKeyIdName());
                if (StringUtils.isNotBlank(orderNumber)) {
                    loadProtocolByOrder(orderNumber);
                } else {
                    ToastUtils.showShort(getString(R.string.load_error));
                    finish();
                }
            }
        } else {
            ToastUtils.showShort(getString(R.string.load_error));
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pdf;
    }

    /**
     * Set only from the intent in onCreate.
     */
    private String protocolUrl;

    private void initWebView() {
        showBackNavigation();
        setCenterTitle(getString(R.string.read_protocol));
        // Posts the notice dialog one second later on a Handler created here; the notice points
        // the user to the Download folder.
        setRightButton("下载文件", view -> {
            new Handler().postDelayed(() -> AlertDialogs.showMessageDialog(this, "提示",
                    "下载成功，请在本机【下载/Download】文件夹中查看本协议", "确定", null), 1000);
        });
        webView = (WebView) findViewById(R.id.webView);
        WebSettings s = webView.getSettings();
        // The pdf.js viewer page runs scripts and is handed the saved file by a file path, so it
        // needs both JavaScript and file access.
        s.setJavaScriptEnabled(true);
        s.setAllowFileAccess(true);
        enableFileAccess(s);
    }

    /**
     * Annotated for API 16, where these two settings were added. File pages may read other file
     * URLs but are not given universal access.
     */
    @TargetApi(16)
    private void enableFileAccess(WebSettings s) {
        s.setAllowFileAccessFromFileURLs(true);
        s.setAllowUniversalAccessFromFileURLs(false);
    }

    /**
     * The order number goes both into the map passed to getContractDownloadService and directly to
     * downloadContract. The whole chain is registered in CallbackRegistry under this activity's
     * hashCode.
     */
    private void loadProtocolByOrder(String orderNumber) {
        ProgressDialog dialog = new ProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("orderNumber", orderNumber);
        CallbackRegistry.addListener(this.hashCode(),
                AccountApis.getContractDownloadService(map)
                        .downloadContract(orderNumber)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(Schedulers.io())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                // Shows the dialog when the request is subscribed, before any
                                // bytes arrive; both outcome callbacks dismiss it.
                                dialog.showDialog(getSupportFragmentManager());
                                dialog.setHint(getString(R.string.protocol_loading));
                                RxBus.getInstance().addSubscription(this.getClass().getSimpleName(),
                                        RxBus.getInstance().subscribe(TimeRangeEvent.class,
                                                timeRangeEvent -> {
                                                    // Progress is 100 × end / start of each
                                                    // TimeRangeEvent; for example, end 30 and start 120
                                                    // gives 25.
                                                    float p = 100 * (float) timeRangeEvent.getEnd() /
                                                            (float) timeRangeEvent.getStart();
                                                    dialog.setProgress(p);
                                                },
                                                throwable -> {}));
                            }
                        })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .doOnNext(PdfProtocolActivity.this::saveProtocolFile)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ResponseBody>() {
                            @Override
                            public void accept(ResponseBody response) throws Exception {
                                RxBus.getInstance().removeSubscription(this.getClass().getSimpleName());
                                dialog.dismiss();
                                // The path is rebuilt from getDownloadDir and protocolFileName
                                // rather than handed over, because saveProtocolFile handles its
                                // own errors; the file's existence is the only sign that the write
                                // happened.
                                File protocolFile = new File(getDownloadDir() + File.separator +
                                        protocolFileName);
                                if (protocolFile.exists()) {
                                    // Passes the file's path to the bundled viewer as its file
                                    // parameter.
                                    webView.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=" +
                                            protocolFile);
                                } else {
                                    // Throws instead of loading the viewer when nothing was
                                    // written, for example after mkdirs failed.
                                    throw new RuntimeException(getString(R.string.open_protocol_err));
                                }
                            }
                        }, new ErrorCallback<Throwable>() {
                            @Override
                            public void onError(Throwable throwable, int code) {
                                // A 404 gets its own message and is only logged, while every other
                                // code goes to the base ErrorCallback handling; in both cases the
                                // screen closes.
                                if (code == 404) {
                                    Logger.d(this.getClass().getName(), throwable.toString());
                                    ToastUtils.showShort("协议失效，请联系客服");
                                } else {
                                    super.onError(throwable, code);
                                }

                                RxBus.getInstance().removeSubscription(
                                        this.getClass().getSimpleName());
                                dialog.dismiss();
                                finish();
                            }
                        }));

    }

    /**
     * Same flow and callbacks as loadProtocolByOrder, except that the bytes are fetched straight
     * from protocolUrl through UrlDownloadApis.
     */
    private void loadProtocolByUrl(String protocolUrl) {
        ProgressDialog dialog = new ProgressDialog();
        CallbackRegistry.addListener(
                this.hashCode(),
                UrlDownloadApis.getUrlDownloadService()
                        .downloadUrl(protocolUrl)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(Schedulers.io())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                dialog.showDialog(getSupportFragmentManager());
                                dialog.setHint(getString(R.string.protocol_loading));
                                RxBus.getInstance().addSubscription(this.getClass().getSimpleName(),
                                        RxBus.getInstance().subscribe(TimeRangeEvent.class,
                                                timeRangeEvent -> {
                                                    float p = 100 * (float) timeRangeEvent.getEnd() /
                                                            (float) timeRangeEvent.getStart();
                                                    dialog.setProgress(p);
                                                },
                                                throwable -> {}));
                            }
                        })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .doOnNext(PdfProtocolActivity.this::saveProtocolFile)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ResponseBody>() {
                            @Override
                            public void accept(ResponseBody response) throws Exception {
                                RxBus.getInstance().removeSubscription(this.getClass().getSimpleName());
                                dialog.dismiss();
                                File protocolFile = new File(getDownloadDir() + File.separator +
                                        protocolFileName);
                                if (protocolFile.exists()) {
                                    webView.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=" +
                                            protocolFile);
                                } else {
                                    throw new RuntimeException(getString(R.string.open_protocol_err));
                                }
                            }
                        }, new ErrorCallback<Throwable>() {
                            @Override
                            public void onError(Throwable throwable, int code) {
                                if (code == 404) {
                                    Logger.d(this.getClass().getName(), throwable.toString());
                                    ToastUtils.showShort("协议失效，请联系客服");
                                } else {
                                    super.onError(throwable, code);
                                }

                                RxBus.getInstance().removeSubscription(
                                        this.getClass().getSimpleName());
                                dialog.dismiss();
                                finish();
                            }
                        }));
    }

    /**
     * Streams the body into protocolFileName under getDownloadDir. IOExceptions from reading,
     * writing or closing are caught and shown as a toast instead of being passed on. A failed
     * mkdirs returns early without creating the file, so callers check for the file rather than
     * relying on an exception.
     */
    public void saveProtocolFile(ResponseBody body) throws IOException {
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            is = body.byteStream();
            File dirs = new File(getDownloadDir());
            if (!dirs.exists()) {
                if (!dirs.mkdirs()) {
                    ToastUtils.showShort(getString(R.string.open_protocol_err));
                    Logger.d(getClass().getName(), "mkdirs err !!");
                    return;
                }
            }

            File protocolFile = new File(dirs, protocolFileName);
            fos = new FileOutputStream(protocolFile);
            // 3 × 1024 = 3072 bytes per read. read returns -1 at the end of the stream, and only
            // the first len bytes of each read are written.
            byte[] fileBuffer = new byte[3 * 1024];
            int len;
            while ((len = is.read(fileBuffer)) != -1) {
                fos.write(fileBuffer, 0, len);
            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            new File(getDownloadDir(), protocolFileName).delete();
            showSaveError();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }

                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Logger.d(getClass().getName(), e.getMessage());
                showSaveError();
            }
        }
    }

    /**
     * Adds one to pageNumber before showing it, so pageNumber 0 with pageCount 5 appends （1/5） to
     * the read_protocol title.
     */
    @Override
    public void onPageChanged(int pageNumber, int pageCount) {
        setCenterTitle(String.format("%s（%s/%s）", getString(R.string.read_protocol),
                pageNumber + 1, pageCount));
    }

    /**
     * Shared toast for every save failure; it uses the same open_protocol_err text as the mkdirs
     * branch.
     */
    private void showSaveError() {
        ToastUtils.showShort(getString(R.string.open_protocol_err));
    }
}
