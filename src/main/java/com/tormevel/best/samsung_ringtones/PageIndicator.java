/*
 * Contract for a pager indicator that binds to a ViewPager, optionally at a start position, and
 * forwards page changes to another listener.
 */
package com.tormevel.best.samsung_ringtones;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	void setViewPager(ViewPager view);

	void setViewPager(ViewPager view, int initialPosition);
	
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	void notifyDataSetChanged();

	void setCurrentItem(int item);

}
