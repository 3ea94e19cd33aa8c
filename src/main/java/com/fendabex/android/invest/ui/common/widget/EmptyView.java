/*
 * Builds the placeholder shown when a list has no data: an image, a hint, a secondary hint and a
 * button from list_empty_layout. Instances come only from the two factories, because every
 * constructor is private. createDefault fills in the default image and no-data text and hides the
 * secondary hint and the button, while create returns the inflated layout untouched. Each setter
 * makes its child visible before filling it, and the getters hand out the children for further
 * changes.
 */
package com.fendabex.android.invest.ui.common.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.ui.common.util.ImageLoader;

/**
 * 列表无数据
 *
 */
public class EmptyView extends LinearLayoutCompat {

    private SimpleDraweeView hintImg;
    private AppCompatTextView hintText;
    private AppCompatTextView subHintText;
    private AppCompatTextView btn;

    public static EmptyView createDefault(Activity context) {
        EmptyView emptyView = new EmptyView(context);
        ImageLoader.loadAsset(emptyView.hintImg, "/empty_default.png");
        emptyView.hintText.setText(context.getString(R.string.no_data_for_now));
        emptyView.subHintText.setVisibility(GONE);
        emptyView.btn.setVisibility(GONE);
        return emptyView;
    }

    /**
     * Leaves each child's visibility as the layout defines it.
     */
    public static EmptyView create(Activity context) {
        return new EmptyView(context);
    }

    private EmptyView(Context context) {
        this(context, null);
    }

    private EmptyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private EmptyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating into this attaches the children, so the lookups that follow can find them.
        inflate(getContext(), R.layout.list_empty_layout, this);
        hintImg = findViewById(R.id.hint_img);
        hintText = findViewById(R.id.hint_text);
        subHintText = findViewById(R.id.sub_hint_text);
        btn = findViewById(R.id.btn);
    }

    public SimpleDraweeView getHintImg() {
        return hintImg;
    }

    public AppCompatTextView getHintText() {
        return hintText;
    }

    public AppCompatTextView getSubHintText() {
        return subHintText;
    }

    public AppCompatTextView getBtn() {
        return btn;
    }

    /**
     * Shows the image view and loads the given asset path into it through ImageLoader.
     */
    public void setHintImg(@NonNull String url) {
        hintImg.setVisibility(View.VISIBLE);
        ImageLoader.loadAsset(hintImg, url);
    }

    public void setHintText(@NonNull CharSequence text) {
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(text);
    }

    public void setSubHintText(@NonNull CharSequence text) {
        subHintText.setVisibility(View.VISIBLE);
        subHintText.setText(text);
    }

    /**
     * Shows the button and replaces its click listener with the one given.
     */
    public void setButton(@NonNull CharSequence text, OnClickListener listener) {
        btn.setVisibility(View.VISIBLE);
        btn.setText(text);
        btn.setOnClickListener(listener);
    }
}
