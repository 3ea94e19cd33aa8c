/*
 * Stand-in for ActivityRouter's Routers (com.github.mzule.activityrouter.router), which no registry
 * serves. The library builds its route table from route annotations, and no class of the app
 * carries one; this table holds only the route that the app's own code names:
 * ymhd://app/api/personCenter/growth, the growth web page, which opens in BasicWebActivity
 * (PushNoticeReceiver hands it the page as the data id extra). Any other link resolves to null.
 */
package com.github.mzule.activityrouter.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Collections;
import java.util.Map;

public class Routers {
    private static final Map<String, String> ROUTES = Collections.singletonMap("app/api/personCenter/growth",
            "com.fendabex.android.invest.ui.common.base.activity.BasicWebActivity");

    /** An Intent for the link's activity, with the link as its data; null for a link with no route. */
    public static Intent resolve(Context context, Uri uri) {
        String activity = "ymhd".equals(uri.getScheme()) ? ROUTES.get(uri.getHost() + uri.getPath()) : null;
        return activity == null ? null : new Intent(Intent.ACTION_VIEW, uri).setClassName(context, activity);
    }

    /** Starts the link's activity (in a new task from a context that is not an activity); false for a link with no route. */
    public static boolean open(Context context, Uri uri) {
        Intent intent = resolve(context, uri);
        if (intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
