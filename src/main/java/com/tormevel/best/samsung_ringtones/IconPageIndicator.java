/*
 * Builds one tappable icon per page of a ViewPager and shows which page is current by fading the
 * other icons. setViewPager must come first: it keeps the pager, registers this view as the
 * pager's page listener and builds the icons, and every later call reads that pager. A tap only
 * asks the pager to move, and the mark follows when the pager reports the new page back through
 * onPageSelected. Every page event is then passed on to the one optional outside listener.
 */
package com.tormevel.best.samsung_ringtones;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Row of page icons for a ViewPager whose adapter is an IconPagerAdapter. The current page's icon
 * is marked, a tap on an icon selects its page, and every page event is handed on to the listener
 * given by setOnPageChangeListener.
 */
public class IconPageIndicator extends LinearLayout implements PageIndicator {
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mSelectedIndex;

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // Without this registration onPageSelected never runs, so the faded icons would stop
        // tracking swipes and taps.
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        removeAllViews();
        // The pager's adapter must implement IconPagerAdapter or this cast throws; the icons are
        // rebuilt from scratch each call, so the count always matches the adapter's count.
        IconPagerAdapter adapter = (IconPagerAdapter) mViewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of the index per icon, so each click listener keeps its own page
            // number.
            final int page = i;
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(adapter.getIconResId(i));
            // Padding is in raw pixels, not dp.
            icon.setPadding(8, 0, 8, 0);
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(page);
                }
            });
            addView(icon);
        }
        // The rebuild can happen while any page is showing, so the mark is taken from the pager,
        // not from the old index.
        mSelectedIndex = mViewPager.getCurrentItem();
        markSelected();
    }

    @Override
    public void setCurrentItem(int item) {
        // No marking here: the pager calls onPageSelected when the page changes, and that call
        // updates the icons.
        mViewPager.setCurrentItem(item);
    }

    private void markSelected() {
        for (int i = 0; i < getChildCount(); i++) {
            // For three icons with index 1 the alphas are 0.35, 1, 0.35; an index outside
            // 0..count-1 leaves every icon faded.
            getChildAt(i).setAlpha(i == mSelectedIndex ? 1f : 0.35f);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mSelectedIndex = position;
        markSelected();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
