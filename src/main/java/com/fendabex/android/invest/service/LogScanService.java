/*
 * Periodically uploads locally stored log records and deletes them once the server accepts them.
 * Every ten seconds scheduleLogUpload counts stored rows off the main thread, skips the tick when
 * there are none or an upload is in flight, loads all logs, then hands them to uploadLogs on the
 * main thread. uploadLogs serializes each entity's log payload into one JSON array and posts it;
 * success deletes exactly the uploaded entities, and either outcome clears mUploading. Both
 * streams are disposed automatically with the service lifecycle.
 */
package com.fendabex.android.invest.service;

import android.arch.lifecycle.LifecycleService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.Gson;
import com.fendabex.android.invest.api.LogApis;
import com.fendabex.android.invest.db.AbstractAppDbHelper;
import com.fendabex.android.invest.db.entity.LogEntity;
import com.fendabex.android.invest.util.Logger;
import com.fendabex.android.invest.util.AutoDisposeUtils;
import com.fendabex.android.invest.model.BaseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LogScanService extends LifecycleService {

    /**
     * Volatile because the filter reads it on a background thread while the main thread sets it
     * and the IO-thread callbacks clear it.
     */
    private volatile boolean mUploading;

    @Override
    public void onCreate() {
        super.onCreate();
        scheduleLogUpload();
    }


    private void scheduleLogUpload() {
        Observable.interval(10L, TimeUnit.SECONDS).map(new Function<Long, Integer>() {
            @Override
            public Integer apply(Long l) throws Exception {
                AbstractAppDbHelper helper = AbstractAppDbHelper.getInstance(getApplicationContext());
                return helper.getLogDao().getLogCount();
            }
        }).filter(new Predicate<Integer>() {
            @Override
            public boolean test(Integer integer) throws Exception {
                // Skipping while an upload is in flight stops a later tick from resending the same
                // rows before the first upload deletes them.
                return integer > 0 && !mUploading;
            }
        }).map(new Function<Integer, List<LogEntity>>() {
            @Override
            public List<LogEntity> apply(Integer integer) throws Exception {
                AbstractAppDbHelper helper = AbstractAppDbHelper.getInstance(getApplicationContext());
                return helper.getLogDao().getAllLogs();
            }
        // uploadLogs binds its request to this service's lifecycle, which is only allowed on the main thread
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(AutoDisposeUtils.<List<LogEntity>>autoDisposable(this)).subscribe(new Consumer<List<LogEntity>>() {
            @Override
            public void accept(List<LogEntity> logEntities) throws Exception {
                uploadLogs(logEntities);
            }
        });
    }


    private void uploadLogs(final List<LogEntity> entities) {
        // An empty list sends nothing and leaves the flag unchanged.
        if (entities.size() > 0) {
            mUploading = true;
            List<Object> wrappers = new ArrayList<>();
            for (LogEntity entity : entities) {
                wrappers.add(entity.getLog());
            }
            Gson gson = new Gson();
            String json = gson.toJson(wrappers);
            Logger.d("======", "要上传的log:" + json);
            // Callbacks are moved to an IO thread so the database delete after success runs off
            // the main thread.
            LogApis.getLogService().createLog(40, "Android_Error", json).subscribeOn(Schedulers.newThread()).observeOn(Schedulers.io()).as(AutoDisposeUtils.<BaseModel>autoDisposable(this)).subscribe(new Consumer<BaseModel>() {
                @Override
                public void accept(BaseModel baseModel) throws Exception {
                    AbstractAppDbHelper helper = AbstractAppDbHelper.getInstance(getApplicationContext());
                    // Only the entities that were sent are deleted, so logs written during the
                    // upload stay for a later tick.
                    helper.getLogDao().deleteLogs(entities);
                    mUploading = false;
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // On failure the rows stay in the table and are retried on a later tick once
                    // the flag is clear.
                    mUploading = false;
                }
            });
        }
    }
}
