/*
 * Downloads any URL as a raw stream. @Url supplies the full address in place of a path, @Streaming
 * skips buffering, and the caller must read and close the ResponseBody.
 */
package com.fendabex.android.invest.api;

import com.fendabex.android.invest.net.ApiClient;
import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public class UrlDownloadApis {

  public static UrlDownloadService getUrlDownloadService() {
    return ApiClient.getInstance().createServiceForMode(UrlDownloadService.class, null, -1, false);
  }

  public interface UrlDownloadService {
    @Streaming
    @GET
    io.reactivex.Observable<ResponseBody> downloadUrl(@Url String url);
  }
}
