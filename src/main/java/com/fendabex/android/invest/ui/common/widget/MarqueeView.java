/*
 * Builds a ViewFlipper that turns a list of texts into one single-line TextView each and flips
 * through them on a timer. Each new line slides up from below while the old one slides out the
 * top. startWithList rebuilds all children on every call and starts flipping only when asked to
 * and there are at least two texts. Item clicks report the item's list index and its view to one
 * listener, which is read at click time.
 */
package com.fendabex.android.invest.ui.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * 竖向滚动的文字跑马灯（首页公告、累计成交额）：每条文字一行，每 3 秒向上翻到下一条。
 */
public class MarqueeView extends ViewFlipper {

    /**
     * Milliseconds each line stays before the next flip; applied once in the constructor.
     */
    private static final int INTERVAL = 3000;
    /**
     * Slide length in milliseconds, well under INTERVAL, so each slide ends long before the next
     * flip.
     */
    private static final int ANIM_DURATION = 500;

    private OnItemClickListener onItemClickListener;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(INTERVAL);
    }

    /**
     * 显示整组文字并开始翻动；只有一条文字时不翻动。
     */
    public void startWithTexts(List<? extends CharSequence> texts) {
        startWithList(texts, true);
    }

    /**
     * @param texts 要显示的文字，替换此前的全部条目
     * @param flip  为 false 时只显示第一条，不翻动
     */
    public void startWithList(List<? extends CharSequence> texts, boolean flip) {
        // Stopping and clearing first makes a second call replace a running marquee instead of
        // adding to it.
        stopFlipping();
        removeAllViews();
        clearAnimation();
        // An empty list leaves the flipper with no children and flipping stopped; each view
        // captures its list index as its position.
        for (int i = 0; i < texts.size(); i++) {
            addView(createItemView(texts.get(i), i));
        }
        if (flip && texts.size() > 1) {
            // Deltas are fractions of the view's own height: the incoming line moves from one
            // height below (1) to its place (0), and the outgoing one from its place up one height
            // (-1).
            setInAnimation(createSlide(1f, 0f));
            setOutAnimation(createSlide(0f, -1f));
            startFlipping();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private TextView createItemView(CharSequence text, final int position) {
        final TextView textView = new AppCompatTextView(getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(text);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so a listener set after startWithList still receives clicks.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, textView);
                }
            }
        });
        return textView;
    }

    private TranslateAnimation createSlide(float fromYDelta, float toYDelta) {
        // Both X deltas are 0, so the slide is purely vertical.
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, fromYDelta, TranslateAnimation.RELATIVE_TO_SELF, toYDelta);
        animation.setDuration(ANIM_DURATION);
        return animation;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, TextView textView);
    }
}
