/*
 * Holds the four values of a ringtone request form. Each CharSequence becomes a String in the
 * constructor, so later edits to a field do not change it. Each getter percent-encodes its value
 * with Uri.encode, so "a b" becomes "a%20b".
 */
package com.tormevel.best.samsung_ringtones;

import android.net.Uri;

public class ModelRequest {
    private String requestType;
    private String title;
    private String sigler;
    private String email;

    /**
     * A null argument throws NullPointerException here.
     */
    public ModelRequest(CharSequence requestType, CharSequence title, CharSequence sigler, CharSequence email) {
        this.requestType = requestType.toString();
        this.title = title.toString();
        this.sigler = sigler.toString();
        this.email = email.toString();
    }

    public String getRequestType() {
        return Uri.encode(requestType);
    }

    public String getTitle() {
        return Uri.encode(title);
    }

    public String getSigler() {
        return Uri.encode(sigler);
    }

    public String getEmail() {
        return Uri.encode(email);
    }
}
