package com.eldavex.widgets;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Strip of tabs over a ViewPager, or over plain titles with a listener, built on the design
 * library's TabLayout. Each tab shows the custom tab view when one is set.
 */
public class SlidingTabLayout extends TabLayout {

    /**
     * Told the position of a tab the user selects, for tabs set up without a ViewPager.
     */
    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    private int mTabViewLayoutId;
    private int mTabViewTextViewId;

    public SlidingTabLayout(Context context) {
        super(context);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the layout inflated for each tab and the id of its TextView that shows the title.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setSelectedIndicatorColors(int color) {
        setSelectedTabIndicatorColor(color);
    }

    /**
     * Evenly distributed tabs share the width; otherwise each tab wraps its title and the strip
     * scrolls.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        setTabMode(distributeEvenly ? MODE_FIXED : MODE_SCROLLABLE);
        setTabGravity(GRAVITY_FILL);
    }

    /**
     * Makes one tab for each page of the pager's adapter, titled by getPageTitle. Selecting a tab
     * switches the page and swiping a page selects its tab. The adapter must be set first.
     */
    public void setViewPager(ViewPager viewPager) {
        setupWithViewPager(viewPager);
        applyCustomTabViews();
    }

    /**
     * Makes one tab for each title, without a ViewPager. The first tab starts selected; the
     * listener hears each later selection.
     */
    public void setOnTabSelectedListener(final OnTabSelectedListener listener, int[] tabTitleRes) {
        removeAllTabs();
        for (int titleRes : tabTitleRes) {
            addTab(newTab().setText(titleRes));
        }
        applyCustomTabViews();
        setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                listener.onTabSelected(tab.getPosition());
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        });
    }

    private void applyCustomTabViews() {
        if (mTabViewLayoutId == 0) {
            return;
        }
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            tab.setCustomView(mTabViewLayoutId);
            ((TextView) tab.getCustomView().findViewById(mTabViewTextViewId)).setText(tab.getText());
        }
    }
}
