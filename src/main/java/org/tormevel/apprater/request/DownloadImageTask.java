/*
 * Loads a bitmap for one view on a background thread. doInBackground takes a URL and reuses a copy
 * cached under an "images" folder, named after the last path segment; otherwise it downloads,
 * decodes and saves it. onPostExecute puts the result into an ImageView or, for other views, into
 * a background or a TextView compound drawable chosen by LoadImageInfo. When no bitmap results,
 * setDefault tries a cached default file and then the default URI. All settings come from the
 * single LoadImageInfo passed to the factory.
 */
package org.tormevel.apprater.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.tormevel.apprater.RateUtils;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    private static final String DIR_IMAGE = "images";
    private static String TAG = "DownloadImageTask";

    private LoadImageInfo dlImageInfo;

    private DownloadImageTask(LoadImageInfo dlImageInfo) {
        this.dlImageInfo = dlImageInfo;
    }

    public static DownloadImageTask newDownloadImageTask(LoadImageInfo dlImageInfo) {
        return new DownloadImageTask(dlImageInfo);
    }

    /**
     * A null bitmap returns false without touching the file. try-with-resources closes the stream,
     * and I/O errors are logged and yield false.
     */
    public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, String outputLocation) {
        boolean result = false;

        if (bitmap != null) {
            try (FileOutputStream outputStream = new FileOutputStream(outputLocation)) {
                result = saveBitmap(bitmap, format, outputStream);
            } catch (IOException e) {
                Log.e(TAG, "saveBitmap Error", e);
            }
        }

        return result;
    }

    public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, FileOutputStream outputStream) {
        boolean result = false;

        if (bitmap != null) {
            Bitmap.CompressFormat compressFormat;
            // A null format falls back to JPEG. Quality 100 is the maximum for lossy formats.
            if (format == null) {
                compressFormat = Bitmap.CompressFormat.JPEG;
            } else {
                compressFormat = format;
            }
            try {
                result = bitmap.compress(compressFormat, 100, outputStream);
            } catch (Exception e) {
                Log.e(TAG, "saveBitmap Error", e);
            }
        }

        return result;
    }

    public static Bitmap getBitmapFromLocalPath(String path) {

        Bitmap bitmap = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 decodes at full resolution. decodeFile returns null for an
            // unreadable file, which the caller treats as a miss.
            options.inSampleSize = 1;
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            Log.e(TAG, "saveBitmap Error", e);
        }

        return bitmap;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {

        String urldisplay = urls[0];
        Bitmap bitmapImg = null;

        try {
            //Init file cache
            String fileName = urldisplay.substring(urldisplay.lastIndexOf("/") + 1);
            File cache = fileImage(dlImageInfo.getContext(), fileName);

            //Check existed --> Set Bitmap to local file
            if (cache.exists()) {
                // A cache hit is used even when offline, before connectivity is checked.
                bitmapImg = getBitmapFromLocalPath(cache.getPath());
            } else if (!RateUtils.isNetworkConnected(dlImageInfo.getContext())) {
                return bitmapImg;
            } else if (urldisplay.indexOf("http") != 0) {
                return bitmapImg;
            } else {

                //Download file from website
                InputStream in = new URL(urldisplay).openStream();
                bitmapImg = BitmapFactory.decodeStream(in);
                in.close();

                //Caculate format save image: Ex: PNG JPG......
                Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                // ".png" anywhere after index 0 switches to PNG and marks the bitmap as having
                // alpha so that transparency survives the save; all other URLs are cached as JPEG.
                if (urldisplay.indexOf(".png") > 0) {
                    format = Bitmap.CompressFormat.PNG;
                    bitmapImg.setHasAlpha(true);
                }

                //Save data to file local
                cache.createNewFile();
                // The save result is ignored: the decoded bitmap is returned even if caching
                // fails.
                saveBitmap(bitmapImg, format, cache.getPath());
            }

        } catch (Exception e) {
            // Whatever was decoded before the exception is still returned; a null result leads to
            // the default image.
            Log.e("Error 1", e.getMessage(), e);
        }
        return bitmapImg;
    }


    /**
     * Nothing changes when no default URI is set. ImageViews take the URI directly, while other
     * views get a drawable read through the content resolver and placed by setDrawableToView.
     */
    private void setByUri() {
        if (dlImageInfo.getDefautlImgUri() != null) {
            if (dlImageInfo.getView() instanceof ImageView) {
                ((ImageView) dlImageInfo.getView()).setImageURI(dlImageInfo.getDefautlImgUri());
            } else {
                try {
                    InputStream inputStream = dlImageInfo.getContext()
                            .getContentResolver()
                            .openInputStream(dlImageInfo.getDefautlImgUri());

                    Drawable drawable = Drawable.createFromStream(inputStream, dlImageInfo.getDefautlImgUri().toString());
                    setDrawableToView(drawable);
                    inputStream.close();
                } catch (Exception ex) {
                    Log.e("SetDefault Error 1", ex.getMessage(), ex);
                }
            }
        }
    }

    private void setDrawableToView(Drawable drawable) {

        // BACKGROUD, the default, replaces the background and applies the 0–255 alpha to it. The
        // other types place the drawable on one side of a TextView and clear the other three;
        // DRBOTTOM falls to the final branch.
        if (dlImageInfo.getDrawType() == LoadImageInfo.DRAWTYPE.BACKGROUD) {
            dlImageInfo.getView().setBackground(drawable);
            dlImageInfo.getView().getBackground().setAlpha(dlImageInfo.getAlpha());
        } else {
            TextView textView = (TextView) dlImageInfo.getView();
            if (dlImageInfo.getDrawType() == LoadImageInfo.DRAWTYPE.DRLEFT) {
                textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else if (dlImageInfo.getDrawType() == LoadImageInfo.DRAWTYPE.DRTOP) {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            } else if (dlImageInfo.getDrawType() == LoadImageInfo.DRAWTYPE.DRRIGHT) {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
            }
        }
    }

    private void setDefault() {
        try {
            // Without a default file name, only the URI can supply a fallback.
            if (isEmpty(dlImageInfo.getDefautlFileName())) {
                setByUri();
            } else {

                File cache = fileImage(dlImageInfo.getContext(),
                        dlImageInfo.getDefautlFileName());

                Bitmap defaultBitmap = cache.exists() ? getBitmapFromLocalPath(cache.getPath()) : null;
                // An undecodable default file falls back to the URI instead of looping back here
                if (defaultBitmap != null) {
                    // Reuses the display path of onPostExecute; because the bitmap is non-null, it
                    // does not re-enter setDefault.
                    onPostExecute(defaultBitmap);
                } else {
                    setByUri();
                }
            }
        } catch (Exception defaultError) {
            Log.e("SetDefault Error 2", defaultError.getMessage(), defaultError);
        }
    }

    private boolean isEmpty(String str) {
        return str == null || str.trim().isEmpty();
    }

    @Override
    protected void onPostExecute(Bitmap bitmapImg) {
        // Runs on the UI thread. A null result covers offline, non-http, decode and download
        // failures.
        if (null == bitmapImg) {
            setDefault();
        } else {
            Drawable drawable = new BitmapDrawable(dlImageInfo.getContext().getResources(), bitmapImg);

            if (dlImageInfo.getView() instanceof ImageView) {
                ((ImageView) dlImageInfo.getView()).setImageDrawable(drawable);
            } else {
                setDrawableToView(drawable);
            }
        }
    }

    public File fileImage(Context context, String name) {
        // Resolves a path in the same "images" cache that doInBackground uses. dirCache creates
        // the directories, but the file itself is not created here.
        return new File(RateUtils.dirCache(context, DIR_IMAGE, dlImageInfo.getPackageName()), name);
    }
}
