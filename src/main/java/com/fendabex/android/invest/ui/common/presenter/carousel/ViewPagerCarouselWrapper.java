/*
 * Drives a ViewPager banner carousel. setBanners fills a looping CarouselAdapter and rebuilds a
 * row of dot indicators, a page listener highlights the dot for the selected page, and next steps
 * one page forward. For two or more banners the adapter reports Integer.MAX_VALUE pages and starts
 * deep inside that range, so the user can swipe either way; each position maps back to a view and
 * a banner by modulo. setIndicatorContainer must be called before the first setBanners, because
 * setBanners uses the container.
 */
package com.fendabex.android.invest.ui.common.presenter.carousel;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.HomepageModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.activity.BasicWebActivity;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.listener.OnPageChangeWrapper;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerCarouselWrapper implements Carousel {

  private BaseActivity activity;
  private LinearLayout indicatorContainer;
  private ViewPager viewPager;
  private CarouselAdapter adapter;
  private List<View> indicatorViews;

  public ViewPagerCarouselWrapper(ViewPager carouselView) {
    this(carouselView, 0f);
  }

  public ViewPagerCarouselWrapper(ViewPager carouselView, float dimenRatio) {
    viewPager = carouselView;
    // The pager's context is cast to BaseActivity, so the pager must be hosted in one or the cast
    // fails.
    activity = (BaseActivity) viewPager.getContext();
    // ViewPager raises any limit below 1 to 1, so one page on each side is still kept.
    carouselView.setOffscreenPageLimit(0);
    indicatorViews = new ArrayList<>();
    carouselView.addOnPageChangeListener(new OnPageChangeWrapper() {

      @Override
      public void onPageSelected(int position) {
        // Every dot is reset to white, then the dot for this page is marked. The modulo turns a
        // large looping position into a dot index; for example, position 20001 with 2 dots gives
        // dot 1.
        for (int i = 0; i < indicatorViews.size(); i++) {
          ViewCompat.setBackground(indicatorViews.get(i),
              ContextCompat.getDrawable(activity, R.drawable.shape_corner_50_bg_white));
        }
        int index = position % indicatorViews.size();
        ViewCompat.setBackground(indicatorViews.get(index),
            ContextCompat.getDrawable(activity, R.drawable.shape_corner_50_bg_primary));
      }

    });
    if (dimenRatio > 0) {
      // dimenRatio is width divided by height; for example, a 1080-pixel-wide pager with ratio 2.5
      // becomes 432 pixels tall. The height is set in a posted runnable because the width is known
      // only after layout.
      carouselView.post(() -> {
        carouselView.getLayoutParams().height = (int) (carouselView.getWidth() / dimenRatio);
        carouselView.requestLayout();
      });
    }
  }

  @Override
  public void setIndicatorContainer(@NonNull View indicatorContainer) {
    this.indicatorContainer = (LinearLayout) indicatorContainer;
  }

  /**
   * Set banner list to the carousel.
   *
   * @param banners Banner list.
   */
  @Override
  public void setBanners(@NonNull List<HomepageModel.Banner> banners) {
    // Dots are rebuilt only when there are at least two banners and their count differs from the
    // current dot count. With one banner or none, the row is hidden and the old dots stay in the
    // list.
    if (indicatorViews.size() != banners.size() && banners.size() > 1) {
      indicatorContainer.setVisibility(View.VISIBLE);
      indicatorContainer.removeAllViews();
      indicatorViews.clear();
      for (int i = 0; i < banners.size(); i++) {
        View indicatorView = new View(activity);
        ViewCompat.setBackground(indicatorView,
            ContextCompat.getDrawable(activity, R.drawable.shape_corner_50_bg_white));
        // Each dot is a 6 dp square with 4 dp of spacing on its left.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(6f),
            DensityUtils.dp2px(6f));
        itemParams.setMargins(DensityUtils.dp2px(4f), 0, 0, 0);
        indicatorView.setLayoutParams(itemParams);
        indicatorViews.add(indicatorView);
        indicatorContainer.addView(indicatorView);
      }
    } else if (banners.size() <= 1) {
      indicatorContainer.setVisibility(View.GONE);
    }
    // The banner list is copied into the adapter on every call; later calls also notify the
    // pager.
    if (adapter == null) {
      adapter = new CarouselAdapter(activity);
      adapter.setBanners(banners);
      viewPager.setAdapter(adapter);
      // The start page is a multiple of the banner count, so the first page shown is banner 0 and
      // there is room to swipe backwards; for example, 3 banners start at page 30000.
      viewPager.setCurrentItem(adapter.getBannerCount() * 10000, false);
    } else {
      adapter.setBanners(banners);
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void next() {
    if (viewPager == null) {
      return;
    }
    PagerAdapter pagerAdapter = viewPager.getAdapter();
    if (pagerAdapter != null) {
      int currentPosition = viewPager.getCurrentItem();
      if (currentPosition < viewPager.getAdapter().getCount()) {
        viewPager.setCurrentItem(currentPosition + 1);
      }
    }
  }

  @Override
  public boolean canScroll() {
    // This is true only for two or more banners, the same case in which the adapter loops.
    return viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 1;
  }

  @Override
  public void setAutoPlayListener(@NonNull AutoPlayListener listener) {
    // unsupported.
  }

  /**
   * Banner adapter of {@link ViewPager}.
   */
  public static class CarouselAdapter extends PagerAdapter {

    private List<HomepageModel.Banner> banners;
    /**
     * A pool of reusable image views, indexed by page position modulo its size. It is rebuilt only
     * when the needed count changes.
     */
    private List<SimpleDraweeView> itemViews;
    private BaseActivity activity;

    CarouselAdapter(@NonNull BaseActivity activity) {
      banners = new ArrayList<>();
      itemViews = new ArrayList<>();
      this.activity = activity;
    }

    @Override
    public int getCount() {
      // With two or more banners the pager looks endless; instantiateItem maps positions back by
      // modulo. With zero or one banner it reports that many pages.
      return banners.size() > 1 ? Integer.MAX_VALUE : banners.size();
    }

    /**
     * Get banner count.
     */
    int getBannerCount() {
      return banners.size();
    }

    /**
     * Set banner list to the carousel.
     *
     * @param list Banner list.
     */
    void setBanners(List<HomepageModel.Banner> list) {
      banners.clear();
      banners.addAll(list);
      // Two banners get four views because the pager holds the current page plus one on each side.
      // With only two views, positions p-1 and p+1 would need the same view. With banners A and B,
      // views 0 to 3 show A, B, A, B.
      int viewCount = banners.size() == 2 ? banners.size() * 2 : banners.size();
      // When the count is unchanged, the existing views and their hierarchies are kept; the new
      // banner images load again in instantiateItem.
      if (itemViews.size() != viewCount) {
        itemViews.clear();
        for (int i = 0; i < viewCount; i++) {
          final SimpleDraweeView simpleDraweeView = new SimpleDraweeView(activity);
          simpleDraweeView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
              RecyclerView.LayoutParams.MATCH_PARENT));
          // Each view fades in over 300 ms and shows a placeholder until its image loads, and both
          // the placeholder and the image are center-cropped to fill.
          GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(activity.getResources())
              .setFadeDuration(300)
              .setPlaceholderImage(R.drawable.ic_place_holder_default, ScalingUtils.ScaleType.CENTER_CROP)
              .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
              .build();
          simpleDraweeView.setHierarchy(hierarchy);
          itemViews.add(simpleDraweeView);
        }
      }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // One view exists per banner (two per banner when there are two) and is moved between pages;
      // an empty banner list reports no pages, so this is not reached then.
      int index = position % itemViews.size();
      // Java's % keeps the sign of the dividend, so adding the size brings a negative remainder
      // back into range.
      if(index < 0){
        index = index + itemViews.size();
      }
      final SimpleDraweeView itemView = itemViews.get(index);
      // A pooled view can still be attached where it was last shown, since destroyItem leaves it
      // there. It must be detached, because addView throws for a child that already has a parent.
      ViewParent parent = itemView.getParent();
      if (parent != null) {
        ((ViewGroup) parent).removeView(itemView);
      }
      // index % banners.size() folds the doubled two-banner pool back, so view 3 shows banner 1. A
      // null banner gives no link and id -1.
      String linkUrl = banners.get(index % banners.size()) != null ? banners.get(index % banners.size()).linkUrl : null;
      int id = banners.get(index % banners.size()) != null ? banners.get(index % banners.size()).id : -1;
      final String finalUrl = linkUrl;
      final int finalId = id;
      // The listener is replaced each time the view is bound, so a click opens the link of the
      // banner the view shows now. A blank link makes the click do nothing. Otherwise the click
      // records an analytics event with the banner id.
      itemView.setOnClickListener(v -> {
        if (StringUtils.isNotBlank(finalUrl)) {
          MobclickAgent.onEvent(activity, "TrackingHomeBanner", String.valueOf(finalId));
          Intent intent = new Intent(activity, BasicWebActivity.class);
          intent.putExtra(IntentHelper.getDataIdName(), finalUrl);
          activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
        }
      });
      container.addView(itemView);
      ImageLoader.load(itemView,
          banners.get(index % banners.size()) != null ? banners.get(index % banners.size()).pictureUrl : null);
      return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // instantiateItem returns the view itself as the page key, so an identity comparison matches
      // them.
      return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // Item views are reused; instantiateItem detaches them from their old parent.
    }

  }

}
