package com.fendabex.android.invest.service;

import android.arch.lifecycle.LifecycleService;

import c.a.d.f;
import c.a.d.g;
import c.a.d.i;
import c.a.r;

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

    @Override
    public void onCreate() {
        super.onCreate();
        scheduleLogUpload();
    }


    private void scheduleLogUpload() {
        r.a(10L, TimeUnit.SECONDS).c(new g<Long, Integer>() {
            @Override
            public Integer apply(Long l) throws Exception {
                AbstractAppDbHelper helper = AbstractAppDbHelper.getInstance(getApplicationContext());
                return helper.getLogDao().getLogCount();
            }
        }).a(new i<Integer>() {
            @Override
            public boolean a(Integer integer) throws Exception {
                return integer > 0;
            }
        }).c(new g<Integer, List<LogEntity>>() {
            @Override
            public List<LogEntity> apply(Integer integer) throws Exception {
                AbstractAppDbHelper helper = AbstractAppDbHelper.getInstance(getApplicationContext());
                return helper.getLogDao().getAllLogs();
            }
        }).b(c.a.h.a_2.b()).a(AutoDisposeUtils.autoDisposable(this)).a(new f<List<LogEntity>>() {
            @Override
            public void accept(List<LogEntity> logEntities) throws Exception {
                uploadLogs(logEntities);
            }
        });
    }


    private void uploadLogs(final List<LogEntity> entities) {
        if (entities.size() > 0) {
            List<Object> wrappers = new ArrayList<>();
            for (LogEntity entity : entities) {
                wrappers.add(entity.getLog());
            }
            Gson gson = new Gson();
            String json = gson.toJson(wrappers);
            Logger.d("======", "要上传的log:" + json);
            LogApis.getLogService().uploadLog(40, "Android_Error", json).b(c.a.h.a_2.c()).a(c.a.h.a_2.b()).a(AutoDisposeUtils.autoDisposable(this)).a(new f<BaseModel>() {
                @Override
                public void accept(BaseModel baseModel) throws Exception {
                    AbstractAppDbHelper helper = AbstractAppDbHelper.getInstance(getApplicationContext());
                    helper.getLogDao().deleteLogs(entities);
                }
            }, c.a.e.b.a_2.b());
        }
    }
}
