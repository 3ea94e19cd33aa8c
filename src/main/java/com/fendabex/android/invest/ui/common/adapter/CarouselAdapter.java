/*
 * Feeds a looping image carousel from a list of URLs. Each cell is a full-size SimpleDraweeView
 * made in code with a fading placeholder. With two or more URLs the count is Integer.MAX_VALUE and
 * onBindViewHolder wraps the position with a modulo, so scrolling appears endless. With no URLs a
 * single cell shows the placeholder image.
 */
package com.fendabex.android.invest.ui.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图adapter
 */
public class CarouselAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<String> urls;

    public CarouselAdapter(BaseActivity activity) {
        this.context = activity;
        urls = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        SimpleDraweeView imageView = new SimpleDraweeView(context);

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT));
        // Images fade in over 300 ms; until then the default placeholder is shown, center-cropped
        // like the loaded image.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                .setFadeDuration(300)
                .setPlaceholderImage(R.drawable.ic_place_holder_default, ScalingUtils.ScaleType.CENTER_CROP)

                .build();
        imageView.setHierarchy(hierarchy);
        return new ImageViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null || urls == null) return;

        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;

        // For an empty list getItemCount is 1, so that one cell shows the placeholder resource
        // instead of a URL.
        if (urls.size() <= 0) {
            ImageLoader.loadResource(imageViewHolder.image, R.drawable.ic_place_holder_default);
        } else {
            // Wraps the huge adapter position onto the list; e.g. with 3 URLs, position 7 becomes
            // 7 % 3 = 1, which is the second URL.
            position = position % urls.size();
            String url = urls.get(position);
            ImageLoader.load(imageViewHolder.image, url);
        }
    }

    @Override
    public int getItemCount() {
        // 多于一张图时返回极大值，实现循环轮播
        return urls.size() <= 1 ? 1 : Integer.MAX_VALUE;
    }

    /**
     * Replaces the list reference without notifying; the caller must refresh the view.
     */
    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public int getUrlCount() {
        return urls != null ? urls.size() : 0;
    }

    private static class ImageViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;

        ImageViewHolder(View itemView) {
            super(itemView);
            // onCreateViewHolder always passes a SimpleDraweeView, so image is set for every
            // holder this adapter makes.
            if (itemView instanceof SimpleDraweeView) {
                image = (SimpleDraweeView) itemView;
            }
        }

    }
}
