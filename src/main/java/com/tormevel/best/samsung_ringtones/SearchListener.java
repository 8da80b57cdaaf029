/*
 * Callback for a search keyword; SearchFRG implements it to start a new search.
 */
package com.tormevel.best.samsung_ringtones;

public interface SearchListener
{
    public void doSearch(String s);

}
