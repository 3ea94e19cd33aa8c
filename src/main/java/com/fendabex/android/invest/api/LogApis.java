/*
 * Declares one endpoint that posts a log entry with a numeric level id, a short message and a full
 * message as form fields.
 */
package com.fendabex.android.invest.api;

import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.net.ApiClient;
import com.fendabex.android.invest.network.ApiObserver;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class LogApis {
  public static LogService getLogService() {
    return ApiClient.getInstance().createService(LogService.class);
  }

  public interface LogService {
    /**
     * The messages are form-encoded into the request body rather than the URL, so URL length
     * limits do not apply to fullMessage.
     */
    @FormUrlEncoded
    @POST("/api/log/create")
    ApiObserver<BaseModel> createLog(@Field("logLevelId") int logLevelId,
                                     @Field("shortMessage") String shortMessage,
                                     @Field("fullMessage") String fullMessage);
  }
}
