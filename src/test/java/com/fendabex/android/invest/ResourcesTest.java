package com.fendabex.android.invest;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fendabex.android.invest.model.LoginModel;
import com.fendabex.android.invest.config.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void appResourcesAndModelsLoad() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Invest", context.getString(R.string.app_name));
        LoginModel model = AppConstants.GSON.fromJson(
                "{\"meta\":{\"code\":200,\"message\":\"ok\"},\"timestamp\":\"t\"}", LoginModel.class);
        assertEquals(200, model.meta.code);
    }
}
