/*
 * Exposes two reminder requests, one marking all reminders read and one fetching unread ones,
 * through a Retrofit interface built by the shared ApiClient.
 */
package com.fendabex.android.invest.api;

import com.fendabex.android.invest.model.ReminderModel;
import com.fendabex.android.invest.model.SimpleModel;
import com.fendabex.android.invest.net.ApiClient;
import com.fendabex.android.invest.network.ApiObserver;

import retrofit2.http.POST;

public class ReminderApi {

    public interface ReminderService {

        @POST("/api/reminder/markAllAsRead")
        ApiObserver<SimpleModel> markAllAsRead();

        @POST("/api/reminder/unread")
        ApiObserver<ReminderModel> getUnreadReminders();

    }

    public static ReminderService getService() {
        return ApiClient.getInstance().createService(ReminderService.class);
    }

}
