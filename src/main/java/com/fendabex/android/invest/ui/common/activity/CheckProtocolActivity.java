/*
 * Downloads a protocol PDF, looked up either by a protocol id or by an order number from the
 * launching intent, writes it to one fixed file in the app cache directory, and shows it in a
 * PDFView whose page changes update the title. Both load methods build the same Rx chain. When it
 * is subscribed, a progress dialog opens and a bus subscription feeds download progress into it.
 * The response body is then saved by saveProtocolFile, and a later main-thread consumer opens the
 * saved file. The success and error paths both remove the bus subscription and close the dialog,
 * and an error also finishes the activity.
 */
package com.fendabex.android.invest.ui.common.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.app.MiApplication;
import com.fendabex.android.invest.net.CallbackRegistry;
import com.fendabex.android.invest.api.AccountApis;
import com.fendabex.android.invest.api.UrlDownloadApis;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.rxbus.RxBus;
import com.fendabex.android.invest.event.TimeRangeEvent;
import com.fendabex.android.invest.util.Logger;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.dialog.ProgressDialog;
import com.fendabex.android.invest.ui.common.util.IntentHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

public class CheckProtocolActivity extends BaseActivity implements OnPageChangeListener {
    /**
     * Read once at class load through MiApplication.getInstance(), so the application instance
     * must already exist. Both saving and opening build the same path from this value.
     */
    private static final String CACHE_DIR = MiApplication.getInstance().getCacheDir().getAbsolutePath();
    private PDFView pdfView;
    private String protocolId;
    private String orderNumber;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // If there is no intent, or both ids are blank, the activity shows a load error and closes
        // without starting any request.
        if (getIntent() != null) {
            // A non-blank protocol id takes priority, and the order number is only read when the
            // id is blank.
            protocolId = getIntent().getStringExtra(IntentHelper.getDataIdName());
            if (StringUtils.isNotBlank(protocolId)) {
                loadProtocol(protocolId);
            } else {
                orderNumber = getIntent().getStringExtra(IntentHelper.getKeyIdName());
                if (StringUtils.isNotBlank(orderNumber)) {
                    loadOrderProtocol(orderNumber);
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

    private void initViews() {
        showBackNavigation();
        setCenterTitle(getString(R.string.read_protocol));
        pdfView = (PDFView) findViewById(R.id.pdf_view);
    }

    /**
     * Fetches the contract for an order. The order number is passed both in the map given to the
     * service factory and as the downloadContract argument.
     */
    private void loadOrderProtocol(String orderNumber) {
        final ProgressDialog progressDialog = new ProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("orderNumber", orderNumber);
        // The whole chain is registered with CallbackRegistry under this activity's hashCode.
        CallbackRegistry.addListener(this.hashCode(), AccountApis.getContractDownloadService(map)
                .downloadContract(orderNumber)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        progressDialog.showDialog(getSupportFragmentManager());
                        progressDialog.setHint(getString(R.string.protocol_loading));
                        // Forward download progress events to the dialog
                        RxBus.getInstance().addSubscription(getClass().getSimpleName(), RxBus.getInstance()
                                .subscribe(TimeRangeEvent.class, new Consumer<TimeRangeEvent>() {
                                    @Override
                                    public void accept(TimeRangeEvent event) throws Exception {
                                        // Progress is a percentage of getStart(). For example,
                                        // getEnd() 512 and getStart() 2048 give 25. A getStart()
                                        // of 0 yields Infinity or NaN in float arithmetic rather
                                        // than an exception.
                                        float progress = event.getEnd() * 100f / event.getStart();
                                        progressDialog.setProgress(progress);
                                    }
                                }, new Consumer<Throwable>() {
                                    // Errors on the progress stream are ignored and do not affect
                                    // the download.
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                    }
                                }));
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        // saveProtocolFile removes a partly written file and rethrows IO failures,
                        // so the error consumer handles them; otherwise the existence check in the
                        // next consumer decides the outcome.
                        saveProtocolFile(responseBody);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        RxBus.getInstance().removeSubscription(getClass().getSimpleName());
                        progressDialog.dismiss();
                        // The same fixed name is written by saveProtocolFile, so each download
                        // overwrites the previous file.
                        File pdfFile = new File(CACHE_DIR + File.separator + "protocol_temp" + ".pdf");
                        if (pdfFile.exists()) {
                            // The viewer registers this activity for page changes and loads with
                            // no password and no scroll handle.
                            pdfView.fromFile(pdfFile)
                                    .enableSwipe(true)
                                    .swipeHorizontal(false)
                                    .enableDoubletap(true)
                                    .defaultPage(0)
                                    .onPageChange(CheckProtocolActivity.this)
                                    .enableAnnotationRendering(false)
                                    .password(null)
                                    .scrollHandle(null)
                                    .load();
                        } else {
                            // Throwing from this consumer hands the failure to the stream instead
                            // of showing a PDF.
                            throw new RuntimeException(getString(R.string.open_protocol_err));
                        }
                    }
                }, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable e, int errorType) {
                        // A 404 shows a message that the protocol is no longer valid and to
                        // contact customer service. Every other error type gets ErrorCallback's
                        // default handling.
                        if (errorType == 404) {
                            Logger.d(this.getClass().getName(), e.toString());
                            ToastUtils.showShort("协议失效，请联系客服");
                        } else {
                            super.onError(e, errorType);
                        }
                        RxBus.getInstance().removeSubscription(getClass().getSimpleName());
                        progressDialog.dismiss();
                        // Every error path closes the screen, since there is nothing to display.
                        CheckProtocolActivity.this.finish();
                    }
                })
        );
    }

    /**
     * Same flow as loadOrderProtocol, but it downloads by protocol id through UrlDownloadApis with
     * no parameter map.
     */
    private void loadProtocol(String protocolId) {
        final ProgressDialog progressDialog = new ProgressDialog();
        CallbackRegistry.addListener(this.hashCode(), UrlDownloadApis.getUrlDownloadService()
                .downloadUrl(protocolId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        progressDialog.showDialog(getSupportFragmentManager());
                        progressDialog.setHint(getString(R.string.protocol_loading));
                        // Forward download progress events to the dialog
                        RxBus.getInstance().addSubscription(getClass().getSimpleName(), RxBus.getInstance()
                                .subscribe(TimeRangeEvent.class, new Consumer<TimeRangeEvent>() {
                                    @Override
                                    public void accept(TimeRangeEvent event) throws Exception {
                                        // Same percentage as in loadOrderProtocol: end times 100
                                        // divided by start.
                                        float progress = event.getEnd() * 100f / event.getStart();
                                        progressDialog.setProgress(progress);
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                    }
                                }));
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        saveProtocolFile(responseBody);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        // The dialog is dismissed before the file is checked, so it closes whether
                        // the PDF opens or the missing-file exception is thrown.
                        RxBus.getInstance().removeSubscription(getClass().getSimpleName());
                        progressDialog.dismiss();
                        File pdfFile = new File(CACHE_DIR + File.separator + "protocol_temp" + ".pdf");
                        if (pdfFile.exists()) {
                            pdfView.fromFile(pdfFile)
                                    .enableSwipe(true)
                                    .swipeHorizontal(false)
                                    .enableDoubletap(true)
                                    .defaultPage(0)
                                    .onPageChange(CheckProtocolActivity.this)
                                    .enableAnnotationRendering(false)
                                    .password(null)
                                    .scrollHandle(null)
                                    .load();
                        } else {
                            throw new RuntimeException(getString(R.string.open_protocol_err));
                        }
                    }
                }, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable e, int errorType) {
                        // A 404 shows the invalid-protocol message, and other types fall back to
                        // ErrorCallback's default handling. The activity finishes in every case.
                        if (errorType == 404) {
                            Logger.d(this.getClass().getName(), e.toString());
                            ToastUtils.showShort("协议失效，请联系客服");
                        } else {
                            super.onError(e, errorType);
                        }
                        RxBus.getInstance().removeSubscription(getClass().getSimpleName());
                        progressDialog.dismiss();
                        CheckProtocolActivity.this.finish();
                    }
                })
        );
    }

    /**
     * Streams the body into protocol_temp.pdf under CACHE_DIR in 2048-byte chunks. For example, a
     * 5000-byte body is read as 2048, 2048 and 904 bytes, then -1. IOExceptions are shown as a
     * toast, the partly written file is deleted, and the exception is rethrown to the caller.
     */
    public void saveProtocolFile(ResponseBody body) throws IOException {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            byte[] fileReader = new byte[2048];
            inputStream = body.byteStream();
            File dir = new File(CACHE_DIR);
            // Creates the cache directory when it is missing. If that fails, the method toasts and
            // returns before writing, and the finally block still closes the already-opened input
            // stream.
            if (!dir.exists() && !dir.mkdirs()) {
                ToastUtils.showShort(getString(R.string.open_protocol_err));
                Logger.d(this.getClass().getName(), "mkdirs err !!");
                return;
            }
            File pdfFile = new File(dir, "protocol_temp" + ".pdf");
            fileOutputStream = new FileOutputStream(pdfFile);
            while (true) {
                int read = inputStream.read(fileReader);
                // -1 marks end of stream. Only the count actually read is written, because the
                // last chunk is usually partly filled.
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(fileReader, 0, read);
            }
            fileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            showLoadError();
            new File(CACHE_DIR, "protocol_temp" + ".pdf").delete();
            throw e;
        } finally {
            // Both streams are closed here on every path, including the early return and a caught
            // write failure.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                Logger.d(this.getClass().getName(), e.getMessage());
                showLoadError();
            }
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // PDFView pages are zero-based, so page 0 of 5 shows as "(1/5)" after the title, inside
        // full-width parentheses.
        setCenterTitle(String.format("%s（%s/%s）", getString(R.string.read_protocol), page + 1, pageCount));
    }

    private void showLoadError() {
        ToastUtils.showShort(getString(R.string.open_protocol_err));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.check_protocol_layout;
    }
}
