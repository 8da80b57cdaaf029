/*
 * Holds one promoted-app entry filled by HttpRequestApps.getListModel: its link, image link, title
 * and id. The "m"-prefixed accessors read and write the unprefixed fields.
 */
package org.tormevel.apprater.model;

public class Model {
    private String link;
    private String linkImage;
    private String title;
    private String Id;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getmLink() {
        return link;
    }

    public void setmLink(String mLink) {
        this.link = mLink;
    }

    public String getmLinkImage() {
        return linkImage;
    }

    public void setmLinkImage(String mLinkImage) {
        this.linkImage = mLinkImage;
    }

    public String getmTilte() {
        return title;
    }

    public void setmTilte(String mTilte) {
        this.title = mTilte;
    }
}
