/*
 * Shows one ringtone with a big play button and action views that set it as the default call
 * ringtone, notification sound or alarm, or save a download copy. The ringtone arrives through
 * setRingtone, usually from putRingtoneListener, and initRingtone falls back to the first offline
 * item. Each action view carries its SET_TYPE as a tag, and one shared click listener passes it to
 * applyRingtone. applyRingtone copies the file, registers it with MediaStore in getRingtoneUri and
 * applies it in processSetRingtone. For online ringtones this runs in an AsyncTask while a second
 * thread polls the volatile ringUri.
 */
package com.tormevel.best.samsung_ringtones;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.tormevel.apprater.RateUtils;

public class DetailFRG extends AdsBaseFragment {

  private ImageView backAction;
  private ProgressBar proBarTime;
  private TPLER mPlayer;
  private ImageView imgPlay;
  private Ringtone ringtone;
  private ProgressBar waitProgress;
  private TextView waitText;
  /**
   * Written by the AsyncTask's background thread and read by the polling thread, hence volatile;
   * applyRingtone resets it to null first so a URI left from an earlier apply is not picked up.
   */
  private volatile Uri ringUri = null;
  /**
   * The ringtone id, parsed as an integer, is the player position. For example, id "5" while the
   * player is at 3 starts playback at 5; a second tap on the same ringtone only toggles pause and
   * resume.
   */
  private View.OnClickListener playRingtone = new View.OnClickListener() {
    @Override public void onClick(View v) {
      if (ringtone != null) {
        int index = Integer.valueOf(ringtone.getId());
        try {
          if (mPlayer.getPos() != index) {
            mPlayer.setCurrentPos(index);
            mPlayer.play(ringtone, getActivity(), proBarTime, imgPlay);
            if (ringtone.isOnline()) {
              // The spinner stays up until the player fires an event, which playRingtoneListener
              // handles by hiding it.
              waitProgress.setVisibility(View.VISIBLE);
            }
          } else {
            mPlayer.pauseResume();
          }
        } catch (Exception e) {
          UTS.LOG(e, "Ringtones", "error item click at ringtone:" + index);
        }
      }
    }
  };
  /**
   * The tag read from the tapped view is set by regisetAction. Offline ringtones need no network,
   * while online ones show a toast when disconnected. Playback is paused before the file is
   * copied.
   */
  private View.OnClickListener setRingtone = new View.OnClickListener() {
    @Override public void onClick(View v) {
      if (ringtone.isOnline() && !RateUtils.isNetworkConnected(getMainActivity())) {
        showToast(R.string.internet_disconnected);
      } else {
        if (TPLER.getInstances().isPlayerPlaying()) {
          TPLER.getInstances().pause();
        }
        SET_TYPE typeInt = (SET_TYPE) v.getTag();
        if (ringtone.isOnline()) {
          waitProgress.setVisibility(View.VISIBLE);
          // getValueType drops the "is_" prefix, so the message gets for example "alarm" or
          // "notification".
          waitText.setText(String.format(
              getContext().getString(R.string.set_online), typeInt.getValueType()));
          waitText.setVisibility(View.VISIBLE);
        }
        applyRingtone(ringtone, typeInt);
      }
    }
  };

  /**
   * The icon and the text of each action map to the same type, so tapping either one does the same
   * thing.
   */
  private static final SparseArray<SET_TYPE> allAction = new SparseArray<SET_TYPE>() {{
    put(R.id.icon_set_call, SET_TYPE.RINGTONE);
    put(R.id.text_set_call, SET_TYPE.RINGTONE);
    put(R.id.icon_set_sms, SET_TYPE.NOTIFICATION);
    put(R.id.text_set_sms, SET_TYPE.NOTIFICATION);
    put(R.id.icon_set_alarm, SET_TYPE.ALARM);
    put(R.id.text_set_alarm, SET_TYPE.ALARM);
    put(R.id.icon_download, SET_TYPE.DOWNLOAD);
    put(R.id.text_download, SET_TYPE.DOWNLOAD);
  }};

  private View.OnClickListener backActionListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      MainActivity mainActivity = getMainActivity();
      mainActivity.setCurrentItem(mainActivity.getLastItem(), false);
    }
  };

  private FRGL updateListener = new FRGL() {
    @Override public void onListener(Integer index) {
      // Other page indexes are ignored, so only the detail page refreshes its title and download
      // buttons.
      if (index == UTS.DetailFrag) {
        initRingtone();
      }
    }
  };

  private PRL putRingtoneListener = new PRL() {
    @Override public void onListener(Ringtone ringtone) {
      // A null ringtone keeps the current one and only refreshes the view.
      if (ringtone != null) {
        setRingtone(ringtone);
      } else {
        initRingtone();
      }
    }
  };
  private EVL<Ringtone> playRingtoneListener = new EVL<Ringtone>() {
    @Override public void onEvent(EV<Ringtone> event) {
      // Any player event hides the spinner, whatever its event type.
      waitProgress.setVisibility(View.GONE);
    }
  };

  /**
   * With no ringtone and an empty offline list, ringtone stays null and only the progress bar and
   * play icon are reset. The download actions are hidden when the ringtone is already in the
   * downloaded list, a check that depends on Ringtone equality.
   */
  private void initRingtone() {
    if (ringtone == null) {
      List<Ringtone> list = UTS.dataOffline(getMainActivity());
      if (list.size() > 0) {
        ringtone = list.get(0);
      }
    }
    if (ringtone != null) {
      getMainActivity().setTextTitleTopBar(ringtone.getName());
      if (UTS.dataDownloaded().contains(ringtone)) {
        rootView.findViewById(R.id.text_download).setVisibility(View.GONE);
        rootView.findViewById(R.id.icon_download).setVisibility(View.GONE);
      } else {
        rootView.findViewById(R.id.text_download).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.icon_download).setVisibility(View.VISIBLE);
      }
    }
    proBarTime.setProgress(0);
    imgPlay.setImageResource(R.drawable.icon_ringtone);
  }

  public void setRingtone(Ringtone ringtone) {
    this.ringtone = ringtone;
    initRingtone();
  }

  /**
   * If any lookup throws, the exception is logged and every later step is skipped, including
   * registering the listeners. The MainActivity listeners are keyed by this class's name.
   */
  @Override protected void processCreateView(final View rootView) {
    mPlayer = TPLER.getInstances();
    try {
      RelativeLayout detailLayout =
          (RelativeLayout) rootView.findViewById(R.id.layout_detail_ringtone);
      RelativeLayout playLayout = (RelativeLayout) detailLayout.findViewById(R.id.layout_big_icon);
      imgPlay = (ImageView) playLayout.findViewById(R.id.icon_playing_status);
      imgPlay.setOnClickListener(playRingtone);
      imgPlay.setTag("bigIcon");

      proBarTime = (ProgressBar) playLayout.findViewById(R.id.progressBarTimeRing);
      backAction = (ImageView) detailLayout.findViewById(R.id.icon_back_status);
      backAction.setOnClickListener(backActionListener);

      waitProgress = (ProgressBar) detailLayout.findViewById(R.id.progress_bar_waiting);
      waitProgress.setVisibility(View.GONE);
      waitText = (TextView) detailLayout.findViewById(R.id.text_set_online);
      waitText.setVisibility(View.GONE);

      RelativeLayout layoutActions = (RelativeLayout) detailLayout.findViewById(R.id.layout_detail_action);
      registerAction(layoutActions);

      getMainActivity().setFragmentListener(getClass().getName(), updateListener);
      getMainActivity().setPutRingtoneListener(getClass().getName(), putRingtoneListener);
      mPlayer.addPlayEventListener(playRingtoneListener);
    } catch (Exception e) {
      UTS.LOG(e, "Error: ");
    }
  }

  @Override protected View getRootView(LayoutInflater inflater, ViewGroup container) {
    return inflater.inflate(R.layout.fragment_detail, container, false);
  }

  @Override public void onDestroyView() {
    // Undoes the addPlayEventListener call in processCreateView, so player events stop reaching
    // this fragment's views after they are gone.
    mPlayer.removePlayEventListener(playRingtoneListener);
    super.onDestroyView();
  }

  private void registerAction(RelativeLayout layoutActions) {
    Typeface typeface = getMainActivity().getFontMuaThu();
    for (int i = 0; i < allAction.size(); i++) {
      regisetAction(layoutActions, allAction.keyAt(i), allAction.valueAt(i), typeface);
    }
  }

  private void regisetAction(RelativeLayout layoutActions, int id, SET_TYPE type,
      Typeface typeface) {
    View v = layoutActions.findViewById(id);
    v.setTag(type);
    v.setOnClickListener(setRingtone);
    // Only the text labels get the font; icons receive just the tag and the listener.
    if (v instanceof TextView) {
      ((TextView) v).setTypeface(typeface);
    }
  }

  /**
   * Each SET_TYPE writes its column flag, true only when its column name equals the chosen one.
   * DOWNLOAD shares "is_ringtone" with RINGTONE, so choosing ALARM writes is_ringtone false twice
   * and is_alarm true. Choosing DOWNLOAD writes is_ringtone true, like RINGTONE.
   */
  private Uri getRingtoneUri(Ringtone ringtone, SET_TYPE typeInt) {
    ContentValues values = new ContentValues();
    values.put("mime_type", "audio/mp3");
    for (SET_TYPE type : SET_TYPE.values()) {
      values.put(type.getType(), type.getType().equals(typeInt.getType()));
    }
    values.put("is_music", false);

    File newFile = UTS.copyRing(getMainActivity(), ringtone, typeInt);
    Uri uri = null;
    // When copyRing gives no file, the method returns null and processSetRingtone shows the
    // failure toast.
    if (newFile != null) {
      if (typeInt == SET_TYPE.DOWNLOAD) {
        // Only download copies are recorded on the ringtone itself, together with the path of the
        // new file.
        ringtone.buildCode();
        ringtone.file(newFile.getPath());
      }
      Uri contentUri = null;
      try {
        values.put("artist", "ringtone");
        values.put("_data", newFile.getAbsolutePath());
        values.put("title", newFile.getName());
        values.put("_size", newFile.length());
        contentUri = MediaStore.Audio.Media.getContentUriForPath(newFile.getAbsolutePath());
        // Removes any row already registered for this path before inserting. If
        // getContentUriForPath throws, contentUri stays null and nothing is inserted; if only the
        // delete throws, the insert still runs.
        getMainActivity().getContentResolver()
            .delete(contentUri, "_data=?", new String[]{newFile.getAbsolutePath()});
      } catch (Exception e) {
        UTS.LOG(e, TAG, "Exception");
      }
      if (contentUri != null) {
        uri = getMainActivity().getContentResolver().insert(contentUri, values);
      }
    }
    return uri;
  }

  /**
   * Runs on the UI thread for offline ringtones and on the polling thread for online ones, which
   * works because showToast posts to the UI thread. On success the interstitial ad is also
   * requested.
   */
  private void processSetRingtone(Uri newUri, SET_TYPE typeInt) {
    if (newUri != null) {
      if (typeInt != SET_TYPE.DOWNLOAD) {
        RingtoneManager.setActualDefaultRingtoneUri(getMainActivity(), typeInt.getMediaType(),
            newUri);
      }
      showToast(typeInt.getOk());
      MainApplication.get().showMInterstitialAd();
    } else {
      showToast(typeInt.getNok());
    }
  }

  private void applyRingtone(Ringtone ringtone, final SET_TYPE typeInt) {
    // Offline ringtones are copied and applied synchronously on the calling thread.
    if (!ringtone.isOnline()) {
      Uri newUri = getRingtoneUri(ringtone, typeInt);
      processSetRingtone(newUri, typeInt);
    } else {
      ringUri = null;
      new AsyncTask<ObjectInput, Integer, Ringtone>() {
        @Override
        protected Ringtone doInBackground(ObjectInput... params) {
          ObjectInput input = params[0];
          Ringtone ringtone = input.ringtone;
          ringUri = getRingtoneUri(ringtone, input.typeInt);
          // Runs after the URI is stored, so the polling thread can apply the ringtone while this
          // request is still pending.
          DLService.getSource(URLBuilder.getInstance().download().callbackWidth(ringtone.getId()),
              false);
          return ringtone;
        }

        @Override protected void onPostExecute(Ringtone ring) {

          waitText.setVisibility(View.GONE);
          waitProgress.setVisibility(View.GONE);
          if (typeInt == SET_TYPE.DOWNLOAD) {
            TPRFRES preferences = TPRFRES.getInstance();
            Set<String> dwnRingtones = preferences.getStringSet("cached_data_down");
            dwnRingtones.add(
                ring.clone().online(false).setIndex(dwnRingtones.size() + 1).toString());
            preferences.putStringSet("cached_data_down", dwnRingtones);
            UTS.listDownloads = null;

            // ask the other lists to refresh after a download
            Intent mIntent = new Intent("UpdateListView");
            ArrayList<String> dataBroadCast = new ArrayList<>();
            dataBroadCast.add(ListFRG.class.getSimpleName());
            mIntent.putStringArrayListExtra("keyNotGetBroadCast", dataBroadCast);
            getActivity().sendBroadcast(mIntent);
          }
        }
      }.execute(new ObjectInput(ringtone, typeInt));

      // Sleeps 300 ms between checks while i goes from 0 to 50, so it waits at most 51 times,
      // about 15.3 seconds. As soon as ringUri is set, processSetRingtone runs once and the loop
      // breaks. An exception from sleep is logged and also ends the wait.
      Thread waitThread = new Thread() {
        @Override public void run() {
          //wait for complete set ringtone
          int i = 0;
          while (i <= 50) {
            try {
              if (ringUri != null) {
                processSetRingtone(ringUri, typeInt);
              } else {
                try {
                  Thread.sleep(300);
                  i++;
                  continue;
                } catch (Exception e) {
                  UTS.LOG(e, TAG, "Thread waiting error: ");
                }
              }
            } catch (Exception e) {
              UTS.LOG(e, TAG, "InterruptedException error: ");
            }
            break;
          }
        }
      };
      try {
        waitThread.start();
      } catch (Exception e) {
        UTS.LOG(e, TAG, "InterruptedException error: ");
      }
    }
  }

  /**
   * Posting to the UI thread lets the polling thread call this method too.
   */
  public void showToast(final int toast) {
    getActivity().runOnUiThread(new Runnable() {
      public void run() {
        Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * The RingtoneManager types are passed to it. DOWNLOAD's 10000 never is, because
   * processSetRingtone skips DOWNLOAD.
   */
  public enum SET_TYPE {
    RINGTONE("is_ringtone", RingtoneManager.TYPE_RINGTONE, "Ringtones", TOAST_SMS.RINGTONE),
    NOTIFICATION("is_notification", RingtoneManager.TYPE_NOTIFICATION, "notifications", TOAST_SMS.NOTIFICATION),
    ALARM("is_alarm", RingtoneManager.TYPE_ALARM, "alarms", TOAST_SMS.ALARM),
    /**
     * DOWNLOAD reuses the "is_ringtone" column name, so its getValueType also gives "ringtone".
     */
    DOWNLOAD("is_ringtone", 10000, "Download", TOAST_SMS.DOWNLOAD);

    private String type;
    private int media_type = 0;
    private TOAST_SMS toast_sms;
    private String folder;

    SET_TYPE(String type, int media_type, String folder, TOAST_SMS toast) {
      this.type = type;
      this.media_type = media_type;
      this.toast_sms = toast;
      this.folder = folder;
    }

    public String getType() {
      return type;
    }

    public String getValueType() {
      // For example, "is_notification" becomes "notification".
      return type.replace("is_", "");
    }

    public int getMediaType() {
      return media_type;
    }

    public int getNok() {
      return toast_sms.getNok();
    }

    public int getOk() {
      return toast_sms.getOk();
    }

    public String getFolder() {
      return folder;
    }
  }

  /**
   * Bundles the ringtone and the action into the single parameter the AsyncTask takes.
   */
  private class ObjectInput {
    public Ringtone ringtone;
    public SET_TYPE typeInt;

    public ObjectInput(Ringtone ringtone, SET_TYPE typeInt) {
      this.ringtone = ringtone;
      this.typeInt = typeInt;
    }
  }

  /**
   * Pairs the success and failure string resources shown for each action.
   */
  private enum TOAST_SMS {
    RINGTONE(R.string.default_ringtone_success, R.string.default_ringtone_error),
    NOTIFICATION(R.string.default_notification_success, R.string.default_notification_error),
    ALARM(R.string.default_alarm_success, R.string.default_alarm_error),
    DOWNLOAD(R.string.download_success, R.string.download_error);
    private int ok;
    private int nok;

    TOAST_SMS(int OK, int NOK) {
      ok = OK;
      nok = NOK;
    }

    public int getNok() {
      return nok;
    }

    public int getOk() {
      return ok;
    }
  }
}
