package com.tormevel.best.samsung_ringtones;

/**
 * This interface allows an indicator to retrieve the data it needs in order to 
 * display icons.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    /**
     * Page count; valid indices for getIconResId are 0 to count - 1.
     */
    int getCount();
}
