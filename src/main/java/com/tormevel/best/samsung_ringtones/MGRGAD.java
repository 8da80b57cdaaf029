/*
 * Supplies the main ViewPager's three pages, building a new list, search or detail fragment for
 * each position given by the UTS index constants, with one star icon for every page.
 */
package com.tormevel.best.samsung_ringtones;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MGRGAD extends FragmentPagerAdapter implements IconPagerAdapter {

	public MGRGAD(FragmentManager fm) {
		super(fm);

	}

	@Override
	public int getIconResId(int index) {
		return R.drawable.star;
	}

	@Override
	public Fragment getItem(int pos) {
		AdsBaseFragment fragment = null;
		switch (pos) {
			case UTS.ListRingtoneFrag:
				fragment = new ListFRG();
				break;
			case UTS.SearchFrag:
				fragment = new SearchFRG();
				break;
			case UTS.DetailFrag:
				fragment = new DetailFRG();
				break;
			// Positions that match no page constant fall back to a list fragment.
			default:
				fragment = new ListFRG();
				break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		// Fixed at three, one per page constant handled above.
		return 3;
	}
}
