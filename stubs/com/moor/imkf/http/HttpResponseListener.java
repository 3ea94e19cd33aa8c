/*
 * Stand-in for the 7moor customer-service SDK's HttpResponseListener (com.moor.imkf.http), which
 * no registry serves: the answer to a request of HttpManager.
 */
package com.moor.imkf.http;

public interface HttpResponseListener {
    void onSuccess(String response);

    void onFailed();
}
