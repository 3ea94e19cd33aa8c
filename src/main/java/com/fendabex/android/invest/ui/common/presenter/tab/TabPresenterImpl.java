/*
 * Sets up a four-tab pager of WebFragments and gates each tab's content by login token and
 * identity state. On each page selection, setupWithPager's listener loads that tab's HTML. Without
 * a token, any tab but the first opens the login screen; tabs 1 and 2 without identity show a
 * dialog leading to identity verification. setTitles supplies the per-tab HTML, and loadTabContent
 * does nothing until both setupWithPager and setTitles have run.
 */
package com.fendabex.android.invest.ui.common.presenter.tab;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.app.MiApplication;
import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.ui.common.adapter.UniversalFragmentPagerAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.dialog.AlertDialogs;
import com.fendabex.android.invest.ui.common.listener.OnPageChangeWrapper;
import com.fendabex.android.invest.ui.login.AppRunActivity;
import com.fendabex.android.invest.ui.mine.activity.CertificationNameActivity;
import com.fendabex.android.invest.ui.web.WebFragment;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.UserPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab presenter implementation.
 */
public class TabPresenterImpl implements TabPresenter {

    private UniversalFragmentPagerAdapter adapter;
    private TabLayout tabLayout;
    /**
     * Tab labels are read from resources when the presenter is built. setupWithPager picks this
     * set or the guest set by its isIdentity argument.
     */
    private String[] titlesLoggedIn = new String[] {MiApplication.getInstance().getString(R.string.project_title_1),
        MiApplication.getInstance().getString(R.string.project_title_2), MiApplication.getInstance().getString(R.string.project_title_3),
        MiApplication.getInstance().getString(R.string.project_dynamic)};
    private String[] titlesGuest = new String[] {MiApplication.getInstance().getString(R.string.project_title_a),
        MiApplication.getInstance().getString(R.string.project_title_b), MiApplication.getInstance().getString(R.string.project_title_c),
        MiApplication.getInstance().getString(R.string.project_dynamic)};
    /**
     * Per-tab HTML content, not the labels, indexed by pager position. It is null until setTitles
     * runs.
     */
    private List<String> titles;
    private List<WebFragment> fragments = new ArrayList<>(4);

    @Override
    public void setupWithPager(ViewPager viewPager, TabLayout tabLayout, BaseActivity activity,
        boolean isIdentity) {
        final String[] titles = (isIdentity) ? titlesLoggedIn : titlesGuest;
        // The four fragments match the four labels and the four content entries by position.
        fragments.add(new WebFragment());
        fragments.add(new WebFragment());
        fragments.add(new WebFragment());
        fragments.add(new WebFragment());

        adapter = new UniversalFragmentPagerAdapter(activity.getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new OnPageChangeWrapper() {

            @Override
            public void onPageSelected(int position) {
                // Content loads before the gate check, so a gated tab already shows its
                // placeholder text when the login screen or dialog appears.
                loadTabContent(position);
                // The first tab is visible without login.
                if (StringUtils.isEmpty(UserPrefs.getToken()) && position != 0) {
                    Intent intent = new Intent(activity, AppRunActivity.class);
                    activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                } else if ((position == 1 || position == 2) && !UserPrefs.isIdentity()) { // no identity.
                    AlertDialogs.createAndShowDialog(activity, "出借人访问要求", "为了保障您的合法权益并为你推荐符合您风险偏好的产品，您需要完成实名验证和风险测评后才能进行访问。",
                        "确定", (dialog, which) -> {
                            Intent intent = new Intent(activity, CertificationNameActivity.class);
                            // The paymentId extra for CertificationNameActivity depends on the
                            // compliance flag.
                            if (AppConfig.jxbPayComplianceEnabled) {
                                intent.putExtra("paymentId", 64);
                            } else {
                                intent.putExtra("paymentId", 32);
                            }
                            activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                        }, "取消", (dialog, which) -> dialog.dismiss(),
                        null);
                }
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        this.tabLayout = tabLayout;
    }

    /**
     * Load sub tab content.
     *
     * @param position position
     */
    @Override
    public void loadTabContent(int position) {
        // Returns early until the fragments exist and setTitles has run, so a page selected before
        // then loads nothing.
        if (fragments.isEmpty() || titles == null || titles.isEmpty()) {
            return;
        }

        String html;
        // Tabs 1 to 3 show a placeholder when there is no token, another when there is no
        // identity, and the supplied HTML otherwise; tab 0 gets its HTML directly. For example, a
        // logged-in user without identity on tab 2 sees the identity placeholder.
        switch (position) {
        case 1:
            if (StringUtils.isEmpty(UserPrefs.getToken())) {
                html = "<p>登录可见</p>";
            } else {
                if (!UserPrefs.isIdentity()) {
                    html = "<p>实名可见</p>";
                } else {
                    html = titles.get(position);
                }
            }
            break;
        case 2:
            if (StringUtils.isEmpty(UserPrefs.getToken())) {
                html = "<p>登录可见</p>";
            } else {
                if (!UserPrefs.isIdentity()) {
                    html = "<p>实名可见</p>";
                } else {
                    html = titles.get(position);
                }
            }
            break;
        case 3:
            if (StringUtils.isEmpty(UserPrefs.getToken())) {
                html = "<p>登录且出借的用户才能查看，前往登录</p>";
            } else {
                if (!UserPrefs.isIdentity()) {
                    html = "<p>实名可见</p>";
                } else {
                    html = titles.get(position);
                }
            }
            break;
        default:
            html = titles.get(position);
            break;
        }

        // position must be 0 to 3, or titles.get or fragments.get throws.
        fragments.get(position).loadHtml(html);
    }

    /**
     * Set tab contents.
     *
     * @param term    term tab content
     * @param term180 term180 tab content
     * @param term540 term540 tab content
     * @param dynamic dynamic tab content
     */
    @Override
    public void setTitles(String term, String term180, String term540, String dynamic) {
        if (titles == null) {
            titles = new ArrayList<>(4);
        }

        // A second call inserts in front of the old entries, so indices 0 to 3 hold the newest
        // values and the old ones shift to 4 to 7.
        titles.add(0, term);
        titles.add(1, term180);
        titles.add(2, term540);
        titles.add(3, dynamic);
    }

    @Override
    public void addOnTabSelectedListener(@NonNull TabLayout.OnTabSelectedListener onTabSelectedListener) {
        // tabLayout is set only at the end of setupWithPager, so this call must come after it.
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
    }
}
