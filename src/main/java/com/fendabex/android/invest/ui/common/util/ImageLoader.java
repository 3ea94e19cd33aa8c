/*
 * Static wrapper around Fresco that configures the image pipeline once and then loads network,
 * resource and asset images into SimpleDraweeViews. init must run before any other method, since
 * the rest call Fresco.getImagePipeline or use the placeholder it creates. Network loads get a
 * gray placeholder and a 400ms fade. URLs of one host get a size-specific query derived from the
 * view's measured size, which needs a post until layout. A memory-trim callback clears memory
 * caches under memory pressure, and a progressive JPEG policy decodes every other scan.
 */
package com.fendabex.android.invest.ui.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.logging.FLog;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.common.util.ByteConstants;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.DefaultBitmapMemoryCacheParamsSupplier;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.ProgressiveJpegConfig;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.app.MiApplication;
import com.fendabex.android.invest.util.StringUtils;

import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;

public class ImageLoader {
    /**
     * Created in init; it stays null until init has run.
     */
    private static ColorDrawable placeholder;

    public static void init(Context context, OkHttpClient okHttpClient) {
        // 核心配置，可以自定义配置项
        // 支持okhttp
        ImagePipelineConfig.Builder configBuilder = OkHttpImagePipelineConfigFactory
                .newBuilder(context, okHttpClient)
                .setMainDiskCacheConfig(DiskCacheConfig.newBuilder(context)
                        .setBaseDirectoryPath(context.getCacheDir())
                        .setBaseDirectoryName("image_cache")
                        .setMaxCacheSize(150 * ByteConstants.MB)
                        .setMaxCacheSizeOnLowDiskSpace(50 * ByteConstants.MB)
                        .setMaxCacheSizeOnVeryLowDiskSpace(10 * ByteConstants.MB)
                        .build())
                .setBitmapsConfig(Bitmap.Config.ARGB_8888)
                // 内存紧张时清理内存缓存
                .setMemoryTrimmableRegistry(getMemoryTrimmableRegistry())
                // 设置渐进式jpeg,随着图片的下载逐渐加载显示
                .setProgressiveJpegConfig(getProgressiveJpegConfig())
                .setBitmapMemoryCacheParamsSupplier(new DefaultBitmapMemoryCacheParamsSupplier((ActivityManager) MiApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE)))
                .setDownsampleEnabled(true);

        // Verbose Fresco logging and per-request logging are turned on only in the test
        // environment.
        if (AppConfig.accessor.isTestEnvironment()) {
            FLog.setMinimumLoggingLevel(FLog.VERBOSE);
            Set<RequestListener> listeners = new HashSet<>();
            listeners.add(new RequestLoggingListener());
            configBuilder.setRequestListeners(listeners);
        }

        placeholder = new ColorDrawable(ContextCompat.getColor(context, R.color.gray_d8));

        // 初始化Fresco
        Fresco.initialize(context, configBuilder.build());
    }

    public static void pause() {
        // Checks the state first, so repeated calls are harmless. Typical use is pausing while a
        // list scrolls and resuming afterwards.
        if (!isPaused()) {
            Fresco.getImagePipeline().pause();
        }
    }

    public static void resume() {
        if (isPaused()) {
            Fresco.getImagePipeline().resume();
        }
    }

    public static boolean isPaused() {
        return Fresco.getImagePipeline().isPaused();
    }

    public static void clearMemoryCache() {
        // Safe to call before init: without an initialized pipeline it simply returns.
        if (!Fresco.hasBeenInitialized() || Fresco.getImagePipeline() == null) {
            return;
        }
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    public static void load(SimpleDraweeView draweeView, Uri uri, boolean enableFade, boolean autoPlay) {
        // Null view or URI is ignored without error.
        if (draweeView == null || uri == null) {
            return;
        }
        // Passing the old controller lets Fresco reuse it when the view is rebound, for example in
        // recycled list rows.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(draweeView.getController())
                .setAutoPlayAnimations(autoPlay)
                .setUri(uri)
                .build();
        // Placeholder and fade are only considered for network URIs; local resources and assets
        // keep their existing hierarchy.
        if (UriUtil.isNetworkUri(uri)) {
            // The hierarchy is changed only when it has no placeholder and fading is requested, so
            // a placeholder set in XML stays untouched.
            if (!draweeView.getHierarchy().hasPlaceholderImage() && enableFade) {
                GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
                if (hierarchy != null) {
                    if (!hierarchy.hasPlaceholderImage()) {
                        hierarchy.setPlaceholderImage(placeholder);
                    }
                    hierarchy.setFadeDuration(400);
                } else {
                    hierarchy = new GenericDraweeHierarchyBuilder(MiApplication.getInstance().getResources())
                            .setFadeDuration(400)
                            .setPlaceholderImage(placeholder)
                            .setFailureImage(placeholder)
                            .build();
                }
                draweeView.setHierarchy(hierarchy);
            }
        }
        // Attaching the controller starts the load, so it comes after any hierarchy change.
        draweeView.setController(controller);
    }

    public static void load(SimpleDraweeView draweeView, String url) {
        load(draweeView, url, true);
    }

    public static void load(SimpleDraweeView draweeView, String url, boolean enableFade) {
        // A null, empty or blank URL clears the view's image and loads nothing.
        boolean notBlank = StringUtils.isNotBlank(url);
        if (notBlank) {
            // For this host, the request waits until the view is laid out, because getWidth and
            // getHeight are 0 before that. For example, a 300x200 view requests the URL with width
            // 300, height 200, interlacing and quality 50 appended.
            if (url.contains(".company.example")) {
                /** 按控件尺寸请求缩放后的图片 */
                draweeView.post(() -> load(draweeView,
                        Uri.parse(url + "?imageView2/4/w/" + draweeView.getWidth() + "/h/" + draweeView.getHeight() + "/interlace/1/q/50"),
                        enableFade, true));
            } else {
                // Other URLs are loaded as given, with animations always auto-played.
                load(draweeView, Uri.parse(url), enableFade, true);
            }
        } else {
            draweeView.setImageURI((String) null);
        }
    }

    public static void loadResource(SimpleDraweeView draweeView, @DrawableRes int resId) {
        // Builds a res URI with the resource id as its path, for example res:/2130837504, which
        // Fresco resolves to the drawable.
        Uri resUri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(resId))
                .build();
        // Resource images load with no fade and no animation auto-play.
        load(draweeView, resUri, false, false);
    }

    public static void loadAsset(SimpleDraweeView draweeView, String assetName) {
        Uri assetUri = new Uri.Builder()
                .scheme("asset")
                .path(assetName)
                .build();
        // Assets, unlike resources, load with fade and auto-play enabled.
        load(draweeView, assetUri, true, true);
    }

    private static MemoryTrimmableRegistry getMemoryTrimmableRegistry() {
        MemoryTrimmableRegistry memoryTrimmableRegistry = NoOpMemoryTrimmableRegistry.getInstance();
        // The callback acts only on the three trim types whose suggested ratio matches a
        // low-memory signal. Any other trim type leaves the memory caches alone.
        memoryTrimmableRegistry.registerMemoryTrimmable(type -> {
            double suggestedTrimRatio = type.getSuggestedTrimRatio();
            if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == suggestedTrimRatio
                    || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio() == suggestedTrimRatio
                    || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio() == suggestedTrimRatio) {
                Fresco.getImagePipeline().clearMemoryCaches();
            }
        });
        return memoryTrimmableRegistry;
    }

    private static ProgressiveJpegConfig getProgressiveJpegConfig() {
        ProgressiveJpegConfig progressiveJpegConfig = new ProgressiveJpegConfig() {
            @Override
            public int getNextScanNumberToDecode(int scanNumber) {
                // Skips one scan each time: after scan 1 the next decoded scan is 3, then 5.
                return scanNumber + 2;
            }

            @Override
            public QualityInfo getQualityInfo(int scanNumber) {
                // From scan 5 onward the image counts as good enough. In the example above, the
                // third decode is the first that qualifies.
                boolean isGoodEnough = (scanNumber >= 5);
                return ImmutableQualityInfo.of(scanNumber, isGoodEnough, false);
            }
        };
        return progressiveJpegConfig;
    }
}
