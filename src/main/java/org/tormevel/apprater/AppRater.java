/*
 * Shows either a rating dialog or an exit dialog for a host activity, driven by a RaterModel that
 * supplies context, activity, preferences, colors and URLs. showRateAlertDialog picks between the
 * two using a "don't show again" flag and a timestamp kept in the model's SharedPreferences. The
 * rating dialog sends high ratings to the app's own store page and then sets the flag. When
 * online, the exit dialog loads a "more apps" list on a background GetDataTask, fills a GridView
 * through GrildViewMoreAppAdapter, and only then shows itself. Most exit paths go through
 * MyDialog.onExit, which finishes the host activity and drops the model.
 */
package org.tormevel.apprater;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.List;

import org.tormevel.apprater.model.Model;
import org.tormevel.apprater.model.RaterModel;
import org.tormevel.apprater.request.HttpRequestApps;

public class AppRater {

    /**
     * Preference keys: KEY_SAVE_DONT_SHOW_AGAIN marks that the rating dialog should be skipped,
     * and KEY_TIME records when it was postponed, where 0 means the flag never expires.
     */
    private static final String KEY_TIME = "timeLive";
    private static final String KEY_SAVE_DONT_SHOW_AGAIN = "dontshowagain";

    private static final String TAG = AppRater.class.getSimpleName();
    private GridView gvMoreApp;
    private RaterModel raterModel;

    /**
     * Instances are made only through newAppRate.
     */
    private AppRater(RaterModel raterModel) {
        this.raterModel = raterModel;
    }

    /**
     * Nếu cần thay đổi dialog hiện khác nhau, bạn có thể sửa đổi moduler trước khi gọi
     * hàm show dialog
     *
     * @param raterModel một đối tượng mang dữ liệu hiển thị của dialog nhận đánh giá
     */
    public static synchronized AppRater newAppRate(RaterModel raterModel) {
        return new AppRater(raterModel);
    }

    /**
     * Collapses the exit dialog to its no-list form: the header shows the app name in capitals,
     * the divider and grid are hidden, and the root height is fixed to minHeight_fragment. Used
     * when offline and when the loaded list is empty.
     */
    private static void processResetHeight(MyDialog dialog) {
        LinearLayout mainView = (LinearLayout) dialog.findViewById(R.id.fragmentdialog);
        TextView textView = (TextView) mainView.findViewById(R.id.tv_note_more_app);
        textView.setText(R.string.app_name);
        textView.setAllCaps(true);
        mainView.findViewById(R.id.line2).setVisibility(View.GONE);
        mainView.findViewById(R.id.gridview).setVisibility(View.GONE);
        ViewGroup.LayoutParams llParams = mainView.getLayoutParams();
        llParams.height = (int) mainView.getContext().getResources().getDimension(R.dimen.minHeight_fragment);
        mainView.setLayoutParams(llParams);
    }

    /**
     * Gọi khi người người sử dụng muốn đánh giá app
     */
    public void showRateAlertDialog() {
        // When the flag is set, a stored time older than five days (5*24*60*60*1000 = 432,000,000
        // ms, within int range) clears the flag, but this call still shows the exit popup. The
        // rating dialog comes back on the next call. A time of 0, written after a rating, never
        // expires.
        if (raterModel.sharedPreferences().getBoolean(KEY_SAVE_DONT_SHOW_AGAIN, false)) {
            Long time = raterModel.sharedPreferences().getLong(KEY_TIME, 0);
            if (time > 0) {
                long diff = System.currentTimeMillis() - time;
                if (diff > 5 * 24 * 60 * 60 * 1000) {
                    saveSetting(false, 0);
                }
            }
            showPopupExit();
        } else {
            showRating();
        }
    }

    /**
     * Writes both keys in one commit so the flag and the timestamp change together.
     */
    private void saveSetting(boolean b, long timeStamp) {
        SharedPreferences.Editor edit = raterModel.sharedEditor();
        edit.putBoolean(KEY_SAVE_DONT_SHOW_AGAIN, b);
        edit.putLong(KEY_TIME, timeStamp);
        edit.commit();
    }

    private void saveDontShowAgainSetting(long timeStamp) {
        saveSetting(true, timeStamp);
    }

    private String getString(int id) {
        return raterModel.context().getString(id);
    }

    /**
     * Builds the rating dialog; its header is dialog_title formatted with the app name.
     */
    private void showRating() {
        final MyDialog dialog = new MyDialog(raterModel.activity());
        dialog.setContentView(R.layout.ratingbar);

        TextView txt_show_note = (TextView) dialog.findViewById(R.id.tv_note_more_app);
        txt_show_note.setText(String.format(getString(R.string.dialog_title), getString(R.string.app_name)));

        // A model drawable makes the window transparent and replaces the root background, and only
        // in that case is the header color applied. Otherwise the model's background color is
        // used, or bg_default when it is NO_COLOR.
        if (!processBackGroundResource(dialog)) {
            processBackGroundColor(dialog);
        } else {
            processTextColorMoreApp(dialog);
        }

        // btn_rate_no just exits, and btn_later_yes records the "later" time first.
        View btn_rate_no = dialog.findViewById(R.id.btn_rate_no);
        btn_rate_no.setOnClickListener(new MyOnClickListener(dialog));

        View btn_later_yes = dialog.findViewById(R.id.btn_later_yes);
        btn_later_yes.setOnClickListener(new MyOnClickListener(dialog, true));

        RatingBar rate = (RatingBar) dialog.findViewById(R.id.ratingBar);
        // The preset 4.5 is set before the listener is attached, so it does not fire the listener;
        // any later change does.
        rate.setRating(4.5f);
        rate.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                // Ratings above 3.5 open the app's own store page (4.0 does, 3.5 does not). Every
                // rating, high or low, then closes the dialog with the flag set.
                if (rating > 3.5) {
                    clickMoreThreeStar();
                }
                exitDialogRated(dialog);
            }
        });
        dialog.show();
    }

    /**
     * Builds the exit dialog. Yes finishes the host activity through onExit, while no clears
     * raterModel and only cancels the dialog.
     */
    public void showPopupExit() {
        final MyDialog dialog = new MyDialog(raterModel.activity());
        dialog.setContentView(R.layout.fragment_dialog);

        dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.onExit();

            }
        });

        dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                raterModel = null;
                dialog.cancel();
            }
        });

        // Online, showing is deferred to GetDataTask.onPostExecute once the list has loaded;
        // offline, the collapsed layout is shown at once.
        if (RateUtils.isNetworkConnected(raterModel.context())) {
            showMoreApp(dialog);
        } else {
            processResetHeight(dialog);
            processTextColorMoreApp(dialog);
            processTextColorTitle(dialog);
            dialog.show();
        }
    }

    private void showMoreApp(MyDialog dialog) {
        gvMoreApp = (GridView) dialog.findViewById(R.id.gridview);
        gvMoreApp.setVisibility(View.VISIBLE);
        GetDataTask.doExecuteGetdata(this, raterModel.moreAppUrl(), dialog);
    }

    private void processBackGroundColor(MyDialog dialog) {
        if (raterModel.backgroundColor() != RaterModel.NO_COLOR) {
            dialog.findViewById(R.id.fragmentdialog).setBackgroundColor(
                    raterModel.backgroundColor());
        } else {
            dialog.findViewById(R.id.fragmentdialog).setBackgroundResource(R.color.bg_default);
        }
    }

    /**
     * Returns whether a drawable was applied, which lets showRating choose between drawable
     * styling and color styling.
     */
    private boolean processBackGroundResource(MyDialog dialog) {
        boolean isSetResource = false;
        if (raterModel.backgroundDrawable() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.findViewById(R.id.fragmentdialog).setBackground(raterModel.backgroundDrawable());
            isSetResource = true;
        }
        return isSetResource;
    }

    private void processTextColorMoreApp(MyDialog dialog) {
        if (raterModel.headerColor() != RaterModel.NO_COLOR) {
            ((TextView) dialog.findViewById(R.id.tv_note_more_app))
                    .setTextColor(raterModel.headerColor());
        }
    }

    private void processTextColorTitle(MyDialog dialog) {
        if (raterModel.titleColor() != RaterModel.NO_COLOR) {
            ((TextView) dialog.findViewById(R.id.tv_show_note))
                    .setTextColor(raterModel.titleColor());
        }
    }

    private void clickMoreThreeStar() {
        // Opens the store page for this app's own package name.
        openById(raterModel.context(), raterModel.context().getPackageName());
    }

    /**
     * mở url bất kì với các tham số bạn truyền vào
     *
     * @param context
     * @param id      là package của ứng dụng cần mở, hoặc một url
     */
    public static void openById(Context context, String id) {
        openById(context, id, null);
    }

    /**
     * A passed stream has its first line read and discarded and is closed before navigation. Ids
     * starting with "http" open as a plain view intent. Anything else is treated as a package name
     * and sent to the store app's launch activity, falling back to the web details page when that
     * activity is missing. Other failures are only logged.
     */
    private static void openById(final Context context, String id, InputStream is) {
        if (is != null) {
            BufferedReader bReader = null;
            try {
                bReader = new BufferedReader(new InputStreamReader(is));
                bReader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            if (id.startsWith("http")) {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(id));
                context.startActivity(goToMarket);
            } else {
                try {
                    Intent goMaket = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
                    goMaket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    goMaket.setClassName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
                    context.startActivity(goMaket);
                } catch (ActivityNotFoundException ex) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
                }
            }
        } catch (Exception e) {
            Log.e("Error: ", "tag", e);
        }
    }

    private void exitDialogRated(MyDialog dialog) {
        try {
            // Sets the flag with time 0, so showRateAlertDialog never clears it again and keeps
            // showing the exit popup from then on.
            saveDontShowAgainSetting(0);
            dialog.onExit();
        } catch (Exception e) {
            Log.e("Error: ", TAG, e);
        }
    }

    /**
     * Dialog without a title bar that remembers its activity, so that onExit can close both.
     */
    private class MyDialog extends Dialog {
        private Activity activity;

        public MyDialog(Activity a) {
            super(a);
            activity = a;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        /**
         * Shows a thanks toast, cancels the dialog, finishes the host activity and clears the
         * outer raterModel; it does nothing when activity is null.
         */
        public void onExit() {
            if (activity != null) {
                Toast.makeText(activity, R.string.thanks_for_use, Toast.LENGTH_LONG).show();
                cancel();
                activity.finish();
                raterModel = null;
                System.gc();
            }
        }
    }

    /**
     * The timestamp saved when isYes is true lets showRateAlertDialog bring the rating dialog back
     * after five days; without isYes the stored flag stays as it was.
     */
    private class MyOnClickListener implements android.view.View.OnClickListener {
        private boolean isYes = false;
        private MyDialog dialog;

        public MyOnClickListener(MyDialog dialog) {
            this.dialog = dialog;
        }

        public MyOnClickListener(MyDialog dialog, boolean isYes) {
            this.dialog = dialog;
            this.isYes = isYes;
        }

        @Override
        public void onClick(View v) {
            if (isYes) {
                saveDontShowAgainSetting(System.currentTimeMillis());
            }
            dialog.onExit();
        }
    }

    /**
     * Loads the more-apps list in the background, then fills and shows the exit dialog, and also
     * serves as the grid's item click listener.
     */
    private static class GetDataTask extends AsyncTask<String, Void, List<Model>> implements
            AdapterView.OnItemClickListener {
        private AppRater apprate;
        private WeakReference<AppRater> weakreference;
        private MyDialog dialogShowMore;


        public GetDataTask(AppRater app, MyDialog dialog) {
            weakreference = new WeakReference<AppRater>(app);
            apprate = weakreference.get();
            dialogShowMore = dialog;
        }

        public static void doExecuteGetdata(AppRater app, String urlGetdata, MyDialog dialog) {
            new GetDataTask(app, dialog).execute(urlGetdata);
        }

        @Override
        protected List<Model> doInBackground(String... urlGetdata) {
            String data = null;
            try {
                data = HttpRequestApps.getString(
                        HttpRequestApps.sendGetInputStream(urlGetdata[0]));
            } catch (Exception e) {
                Log.e("Error: ", TAG, e);
            }
            return HttpRequestApps.getListModel(data);
        }

        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long item) {
            // The model comes from the tag that GrildViewMoreAppAdapter sets on each item view.
            Model model = (Model) view.getTag(R.id.id_set_itemmodel);
            // go to app if (Link != null)
            String url = model.getmLink();
            if (!RateUtils.isEmpty(url)) {
                openById(apprate.raterModel.context(), url);
            }
            // request app id app clicked
            String storage = apprate.raterModel.requestAppUrl();
            if (!RateUtils.isEmpty(storage)) {
                // requestAppUrl is used as a format pattern filled with the item id; e.g. a
                // pattern ending in "id=%s" and id 42 give "id=42". The request is sent on
                // TaskRequestCode.
                String strRequest = String.format(apprate.raterModel.requestAppUrl(),
                        model.getId());
                TaskRequestCode.doExcuteRequestTask(strRequest);
            }
            // Every click closes the dialog and finishes the host activity, whether or not
            // anything was opened.
            dialogShowMore.onExit();
        }

        @Override
        protected void onPostExecute(List<Model> listmodel) {
            super.onPostExecute(listmodel);

            // An empty list collapses the dialog. In both cases the dialog is shown only here.
            if (listmodel.isEmpty()) {
                processResetHeight(dialogShowMore);
            } else {
                apprate.gvMoreApp.setAdapter(new GrildViewMoreAppAdapter(apprate.raterModel,
                        listmodel, apprate.raterModel.storeData()));
                apprate.gvMoreApp.setOnItemClickListener(this);
                apprate.processTextColorMoreApp(dialogShowMore);
                apprate.processTextColorTitle(dialogShowMore);
            }
            dialogShowMore.show();
        }
    }

    /**
     * Sends a GET to the given URL off the main thread; the response is ignored and errors are
     * only logged.
     */
    private static class TaskRequestCode extends AsyncTask<String, Void, Void> {

        public static void doExcuteRequestTask(String urlRequest) {
            new TaskRequestCode().execute(urlRequest);
        }

        @Override
        protected Void doInBackground(String... urlRequest) {
            try {
                HttpRequestApps.sendGetInputStream(urlRequest[0]);
            } catch (Exception e) {
                Log.e("Error: ", TAG, e);
            }
            return null;
        }
    }

}
