package com.fendabex.android.invest.ui.mine.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.ui.common.adapter.UniversalFragmentPagerAdapter;
import com.fendabex.android.invest.ui.common.base.fragment.BaseSingleLoadFragment;

import java.util.List;

/**
 * TabLayout和ViewPager封装
 */

public class TabFragment extends BaseSingleLoadFragment {

    private View rootView;
    private TabLayoutListener listener;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<? extends Fragment> fragments;

    private String[] titles;

    /**
     * 实例化TabFragment
     *
     * @param fragments fragment列表
     * @param titles    选项卡标题列表
     * @return TabFragment实例
     */
    public static TabFragment newInstance(List<? extends Fragment> fragments, String[] titles) {
        return newInstance(fragments, titles, null);
    }

    /**
     * 实例化TabFragment
     *
     * @param fragments fragment列表
     * @param titles    选项卡标题列表
     * @param listener  回调
     * @return TabFragment实例
     */
    public static TabFragment newInstance(List<? extends Fragment> fragments, String[] titles, TabLayoutListener listener) {
        TabFragment tabFragment = new TabFragment();
        // The lists are held in fields, not arguments; a copy that the system recreates has none
        // and gives way in onCreate to the one that its owner builds again.
        tabFragment.fragments = fragments;
        tabFragment.titles = titles;
        tabFragment.listener = listener;
        return tabFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fragments == null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once and reused, so the pager and its adapter survive the view being
        // detached and attached again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.tab_fragment_layout, container, false);
            setupViews();
        }
        return rootView;
    }

    @Override
    protected void lazyLoad() {
    }

    private void setupViews() {
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.view_pager);

        // Without fragments or titles, nothing is set up and no listener is notified.
        if (fragments == null || titles == null) return;

        // Keeps every page alive so switching tabs never reloads them; an empty list gives -1,
        // which ViewPager raises to its minimum.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setAdapter(new UniversalFragmentPagerAdapter(getChildFragmentManager(), fragments, titles));
        tabLayout.setupWithViewPager(viewPager);
        if (listener != null) {
            // The listener runs only after the tabs exist, so it can style or fill the tab views.
            listener.onTabLayoutReady(tabLayout);
        }
    }

    /**
     * Tab选取
     *
     * @param position item position
     */
    public void selectPage(int position) {
        // Calls made before the view exists are ignored instead of being kept for later.
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }


    /**
     * TabLayout回调
     */
    public interface TabLayoutListener {
        /**
         * onTabLayoutReady
         *
         * @param tabLayout The target tab layout.
         */
        void onTabLayoutReady(TabLayout tabLayout);
    }
}
