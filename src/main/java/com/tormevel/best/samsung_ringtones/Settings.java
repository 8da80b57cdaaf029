/*
 * Pairs a country with its default ringtones; the list starts empty, and getRingtones returns the
 * live list, so anything a caller adds to it is kept in this object.
 */
package com.tormevel.best.samsung_ringtones;

import java.util.ArrayList;
import java.util.List;

/**
 * One country's entry of the default settings file: its default ringtone list.
 */
public class Settings {
    private String country;
    private List<Ring> ringtones = new ArrayList<>();

    public Settings(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public List<Ring> getRingtones() {
        return ringtones;
    }
}
