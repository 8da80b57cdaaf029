/*
 * Settings for DownloadImageTask: the target view and context, a default image URI and a cached
 * default file name, the package name used in the cache path, and the alpha and placement of the
 * drawable. The overloaded with(...) methods set different fields according to argument type and
 * return the same instance for chaining.
 */
package org.tormevel.apprater.request;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

public class LoadImageInfo {

    /**
     * BACKGUD sets the view background; each DR* value places the drawable on that side of a
     * TextView.
     */
    public enum DRAWTYPE {BACKGROUD, DRTOP, DRLEFT, DRRIGHT, DRBOTTOM}

    private View view;
    private Uri defautlImgUri;
    private String defautlFileName;
    private String packageName;
    private Context context;

    //In case set backgroud
    private int alpha = 255;
    //Drawable
    private DRAWTYPE drawType = DRAWTYPE.BACKGROUD;

    private LoadImageInfo(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    public static LoadImageInfo newLoadImageInfo(Context context, View view) {
        return new LoadImageInfo(context, view);
    }

    public LoadImageInfo with(Uri uri) {
        defautlImgUri = uri;
        return this;
    }

    public LoadImageInfo with(String fileName) {
        defautlFileName = fileName;
        return this;
    }

    /**
     * Any int argument selects this overload. The alpha is applied only for BACKGROUD, from 0
     * (transparent) to 255 (opaque).
     */
    public LoadImageInfo with(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public LoadImageInfo with(DRAWTYPE drawType) {
        // Rejecting non-TextView views here makes the TextView cast in
        // DownloadImageTask.setDrawableToView hold for every non-background type.
        if (!(view instanceof TextView)) {

            throw new UnsupportedOperationException("Can not support for " + view.getClass().getName());
        }
        this.drawType = drawType;
        return this;
    }

    public View getView() {
        return view;
    }

    public Uri getDefautlImgUri() {
        return defautlImgUri;
    }

    public String getDefautlFileName() {
        return defautlFileName;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Stays null until set, yet dirCache uses it as a path segment on external storage.
     */
    public LoadImageInfo packageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public int getAlpha() {
        return alpha;
    }

    public DRAWTYPE getDrawType() {
        return drawType;
    }
}
