package com.fendabex.android.invest.config;

import com.google.gson.Gson;

/**
 * App-wide constants shared by the models, the network layer and the screens.
 */
public final class AppConstants {
    public static final Gson GSON = new Gson();

    private AppConstants() {
    }
}
