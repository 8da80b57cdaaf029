/*
 * Hosts the main ViewPager and its icon indicator, and handles page changes on behalf of
 * MainActivity. The root view is inflated once and kept across onCreateView calls, so the pager,
 * adapter and current page survive when the fragment's view is recreated. The indicator is given
 * this fragment as its page-change listener. onPageSelected then updates the activity's top bar,
 * records the page index in the activity and resets the player.
 */
package com.tormevel.best.samsung_ringtones;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MainFRG extends BFRGM<MainActivity> implements ViewPager.OnPageChangeListener {

    /**
     * Cached between calls; the else branch below reuses it.
     */
    private View rootView;
    private MGRGAD mAdapter;
    private ViewPager mPager;
    private IconPageIndicator mIconIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated with a null parent; the container attaches the view once it is returned.
            rootView = inflater.inflate(R.layout.fragment_home, null);
            // The adapter uses this fragment's child fragment manager, not the activity's.
            mAdapter = new MGRGAD(getChildFragmentManager());
            try {
                mPager = (ViewPager) rootView.findViewById(R.id.pager);
                mPager.setAdapter(mAdapter);
                // The pager opens on the list page.
                mPager.setCurrentItem(UTS.ListRingtoneFrag);
                mIconIndicator = (IconPageIndicator) rootView.findViewById(R.id.iconIndicator);
                mPager.setAdapter(mAdapter);
                mPager.setCurrentItem(UTS.ListRingtoneFrag);
                mIconIndicator.setViewPager(mPager);
                mIconIndicator.setOnPageChangeListener(this);
                getMainActivity().setViewPagerMain(mPager);
            } catch (Exception e) {
                Log.e(getClass().getName(), "Error: .... ", e);
            }
        } else {
            // On a later call, the cached view may still be attached to the previous container. It
            // is detached here because a view that has a parent cannot be added again.
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * Only page selection matters here; both scroll callbacks are required by the interface and do
     * nothing.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        UTS.LOG("onPageSelected " + position);

        MainActivity mainActivity = getMainActivity();
        // One case is handled separately. While the activity reports scrolling and its current
        // listener item is the detail page, landing on the search page, when the last item was not
        // search, sends the activity to the list page instead (second argument false), and none of
        // the updates below run.
        if ((mainActivity.isScroll() && mainActivity.getCurrentListenerItem() == UTS.DetailFrag && UTS.SearchFrag == position && mainActivity.getLastItem() != UTS.SearchFrag)) {
            mainActivity.setCurrentItem(UTS.ListRingtoneFrag, false);
        } else {

            UTS.LOG("onPageSelected " + position);
            Bundle bun = new Bundle();
            // The index is stored under MainFRG.class.toString(), which is "class " followed by
            // the full class name.
            bun.putInt("keyCurrentIndexFrag", position);
            mainActivity.doFragmentListener(position);
            // The title is hidden first. The list, detail and default cases show it again, while
            // the search case leaves it hidden and shows the edit field.
            mainActivity.setVisibilityTextTitleTopBar(View.GONE);
            mainActivity.putListBundle(MainFRG.class.toString(), bun);
            // The player is reset on every page change that gets this far.
            TPLER.getInstances().reset();
            // The case labels require the UTS page constants to be compile-time constants. Any
            // other index gets the same top bar as the list page.
            switch (position) {
                case UTS.ListRingtoneFrag:
                    mainActivity.setVisibilityViewTopBar(View.VISIBLE);
                    mainActivity.setVisibilityTextTitleTopBar(View.VISIBLE, getContext().getResources().getString(R.string.app_name));
                    break;
                case UTS.SearchFrag:
                    mainActivity.setVisibilityEditText(View.VISIBLE);
                    break;
                case UTS.DetailFrag:
                    mainActivity.setVisibilityViewTopBar(View.VISIBLE);
                    mainActivity.setVisibilityTextTitleTopBar(View.VISIBLE);
                    break;
                default:
                    mainActivity.setVisibilityViewTopBar(View.VISIBLE);
                    mainActivity.setVisibilityTextTitleTopBar(View.VISIBLE, getContext().getResources().getString(R.string.app_name));
                    break;
            }
        }
    }
}
