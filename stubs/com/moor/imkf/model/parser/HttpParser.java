/*
 * Stand-in for the 7moor customer-service SDK's HttpParser (com.moor.imkf.model.parser), which no
 * registry serves: takes the schedule config out of a web-chat global config response.
 */
package com.moor.imkf.model.parser;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class HttpParser {
    /** The "scheduleConfig" member as JSON text, or null when the response has none. */
    public static String getScheduleConfig(String response) {
        JsonElement config = new JsonParser().parse(response).getAsJsonObject().get("scheduleConfig");
        return config == null ? null : config.toString();
    }
}
