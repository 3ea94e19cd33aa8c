/*
 * Stand-in for the 7moor customer-service SDK's OnSessionBeginListener (com.moor.imkf), which no
 * registry serves: the answer to IMChatManager.beginSession.
 */
package com.moor.imkf;

public interface OnSessionBeginListener {
    void onSuccess();

    void onFailed();
}
