/*
 * Stand-in for the 7moor customer-service SDK's InfoDao (com.moor.imkf.db.dao), which no registry
 * serves: keeps, in memory, the connection that IMChatManager.init opened and the data the stand-in
 * server gave it.
 */
package com.moor.imkf.db.dao;

import com.google.gson.JsonObject;

public class InfoDao {
    private static final InfoDao INSTANCE = new InfoDao();
    private String connectionId;
    private JsonObject account;

    public static InfoDao getInstance() {
        return INSTANCE;
    }

    /** Null until init has connected. */
    public String getConnectionId() {
        return connectionId;
    }

    /** The connected account's entry of the stand-in server's data file; null until connected. */
    public JsonObject getAccount() {
        return account;
    }

    public void saveConnection(String connectionId, JsonObject account) {
        this.connectionId = connectionId;
        this.account = account;
    }
}
