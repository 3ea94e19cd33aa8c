package com.fendabex.android.invest.host;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: a device unpacks the image pipeline's native libraries for SoLoader to find;
 * under Robolectric there are none, so loading them is left out and the pipeline's Java decoders
 * do the work.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    public static void init(Context context, int flags) {
    }
}
