/*
 * Stand-in for the 7moor customer-service SDK's HttpManager (com.moor.imkf.http), which no
 * registry serves: answers the web-chat global config request from the stand-in server's data of
 * the connected account (see IMChatManager), on the main thread.
 */
package com.moor.imkf.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.moor.imkf.db.dao.InfoDao;

public class HttpManager {
    /** The response is the account's entry as JSON; a connection other than the open one fails. */
    public static void getWebchatGlobleConfig(String connectionId, final HttpResponseListener listener) {
        InfoDao info = InfoDao.getInstance();
        final JsonObject account = connectionId != null && connectionId.equals(info.getConnectionId()) ? info.getAccount() : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (account == null) {
                listener.onFailed();
            } else {
                listener.onSuccess(account.toString());
            }
        });
    }
}
