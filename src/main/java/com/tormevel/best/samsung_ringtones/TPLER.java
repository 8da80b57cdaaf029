/*
 * Plays one ringtone at a time through a single shared MediaPlayer and keeps a progress bar and a
 * status icon in step with it. play() picks a local file or a remote URL, prepares the player
 * asynchronously and starts it from the prepared callback, but only while a row position is set. A
 * Handler loop refreshes the bar every 500 ms until pause or stop. Each play outcome is sent to
 * the registered listeners, and successful plays are counted so that an interstitial is requested
 * once MAX_LISTEN is reached.
 */
package com.tormevel.best.samsung_ringtones;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TPLER {
    /**
     * Created lazily by getInstances and set back to null by resetPlayer, so the next getInstances
     * call builds a fresh player.
     */
    private static TPLER instances;
    private MediaPlayer mPlayer;
    private String path;
    private final int MAX_LISTEN = 5;
    private ProgressBar progressBarTiming;
    private ImageView imgIconStatus;
    private UpdateTimeProgress updateTimeProgress = new UpdateTimeProgress();
    private int playConter = 0;
    private Context context;
    /**
     * -1 means no row is selected; reset() restores it, and onPrepared starts playback only when
     * it is not -1.
     */
    private int currentPos = -1;
    private Ringtone ringPlaying;
    private boolean isPlay = false;
    private boolean isSupportInter = false;
    private List<EVL<Ringtone>> playEventListeners = new ArrayList<>();
    /**
     * -1 means nothing is loading; cleared after prepare, on error and on reset, and overwritten
     * with elapsed seconds by getCurrentTime().
     */
    private Integer indexLoading = -1;

    /**
     * Drives the progress bar and icon from the MediaPlayer state; every method reads the outer
     * fields, so their views change whenever play() or setChangeView swaps them.
     */
    private class UpdateTimeProgress {
        private Handler hand = new Handler();
        private Runnable runMain = new Runnable() {

            @Override
            public void run() {
                // When the player is not playing, the bar is left alone but the loop keeps
                // polling; only pause() or stop() remove the callback.
                if (mPlayer.isPlaying()) {
                    setImageBackground("playing");
                    progressBarTiming.setVisibility(View.VISIBLE);
                    progressBarTiming.setIndeterminate(false);
                    progressBarTiming.setMax(getDuration());
                    progressBarTiming.setProgress(getCurrentTime());
                }
                hand.postDelayed(runMain, 500);
            }
        };

        /**
         * Nothing is scheduled without a progress bar, so plays with no bar never start the
         * refresh loop.
         */
        public void start() {
            if (progressBarTiming != null) {
                hand.postDelayed(runMain, 500);
            }
        }

        public void pause() {
            setImageBackground("pause");
            hand.removeCallbacks(runMain);
        }

        public void stop() {
            if (progressBarTiming != null) {
                progressBarTiming.setVisibility(View.INVISIBLE);
            }
            setImageBackground("stop");
            if (ringPlaying != null) {
                ringPlaying.setStatus("stop");
            }
            hand.removeCallbacks(runMain);
        }

        public void setImageBackground(String status) {

            if (imgIconStatus != null) {
                // A tag equal to "bigIcon" selects the large icon set; any status other than
                // "pause" or "playing" falls back to the idle icon.
                final boolean isBig = imgIconStatus.getTag() != null && "bigIcon".equals(imgIconStatus.getTag());
                final int source;
                if (isBig) {
                    if ("pause".equals(status)) {
                        source = R.drawable.icon_pause_big;
                    } else if ("playing".equals(status)) {
                        source = R.drawable.icon_playing_big;
                    } else {
                        source = R.drawable.icon_ringtone;
                    }
                } else {
                    if ("pause".equals(status)) {
                        source = R.drawable.icon_pause;
                    } else if ("playing".equals(status)) {
                        source = R.drawable.icon_playing;
                    } else {
                        source = R.drawable.icon_normal;
                    }
                }
                imgIconStatus.setImageResource(source);
            }
        }
    }

    /**
     * The completion listener calls reset(), so a clip that finishes on its own clears the row,
     * the views and the loading index.
     */
    private TPLER() {
        playerDoneListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                reset();
            }
        };
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(playerDoneListener);

    }

    private MediaPlayer.OnCompletionListener playerDoneListener;

    public static TPLER getInstances() {
        if (instances == null) {
            instances = new TPLER();
        }
        return instances;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    protected boolean isPlaying() {
        return isPlay;
    }

    /**
     * Clears every per-play field, including the view references, so later refreshes cannot touch
     * rows from an earlier play; the MediaPlayer itself is kept for reuse.
     */
    public void reset() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            mPlayer.stop();
        }
        updateTimeProgress.stop();
        isPlay = false;
        ringPlaying = null;

        progressBarTiming = null;
        imgIconStatus = null;

        indexLoading = -1;
        this.currentPos = -1;
    }

    public int getPos() {
        return currentPos;
    }

    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }

    public int getRowID() {
        return getPos();
    }

    public Integer getIndexLoading() {
        return indexLoading;
    }

    public void setIndexLoading(Integer indexLoading) {
        this.indexLoading = indexLoading;
    }

    private void beforePlay(final Ringtone ring) {
        if (mPlayer.isPlaying()) {
            reset();
        }
    }

    /**
     * Non-ringtone items are not played: they only reset the player and notify listeners with a
     * failed outcome, and the play counter is not changed.
     */
    public synchronized void play(final Ringtone ringtone,
                                  final Activity context, final ProgressBar progressBar,
                                  final ImageView iconStatus) {
        if (!ringtone.isRingtone()) {
            reset();
            doPlay(ringtone, false);
            return;
        }
        beforePlay(ringtone);
        // A null bar or icon keeps the views from the previous call instead of clearing them.
        if (progressBar != null) {
            this.progressBarTiming = progressBar;
        }
        if (iconStatus != null) {
            this.imgIconStatus = iconStatus;
        }

        ringPlaying = ringtone;
        // Example: a non-empty file path that no longer exists switches to the URL, blanks the
        // stored file and calls online(false); an empty path goes straight to the URL.
        boolean isOffline = true;
        path = ringtone.getFile();
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            if (!f.exists()) {
                isOffline = false;
                path = ringtone.getUrl();
                ringtone.setFile("");
                ringtone.online(false);
            }
        } else {
            isOffline = false;
            path = ringtone.getUrl();
        }
        try {
            // Resetting first returns the player to the idle state, which setDataSource needs when
            // the player was already used.
            mPlayer.reset();
            if (isOffline) {
                // Local playback resolves the path against the context from setContext(), so that
                // must be set before an offline play.
                mPlayer.setDataSource(this.context, Uri.parse(path));
            } else {
                mPlayer.setDataSource(URLBuilder.getInstance().download()
                        .with(path).url());
            }
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // If reset() ran while the clip was preparing, or no position was set, the
                    // prepared clip is not started.
                    if (getRowID() != -1) {
                        isPlay = true;
                        ringtone.setStatus("playing");
                        doPlay(ringtone, true);
                        mp.start();
                    }
                    setIndexLoading(-1);
                }
            });
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    setIndexLoading(-1);
                    isPlay = false;
                    reset();
                    doPlay(ringtone, false);
                    // Reported when the stream cannot be read.
                    if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context,
                                        R.string.internet_disconnected,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // Returning true marks the error as handled, so the completion listener is
                    // not called; the reset() above has already cleared the row.
                    return true;
                }
            });
            mPlayer.prepareAsync();
            // Starts the refresh loop straight away, so the bar begins polling while the clip is
            // still preparing.
            updateTimeProgress.start();
        } catch (Exception ex) {
            setIndexLoading(-1);
            UTS.LOG(ex, "media play error");
            reset();
            doPlay(ringtone, false);
        }
    }

    public void setSupportInter(boolean isSupportInter) {
        this.isSupportInter = isSupportInter;
    }

    /**
     * Listeners hear about every outcome; only a successful start advances the ad counter.
     */
    private void doPlay(Ringtone ringtone, boolean isOk) {
        for (EVL<Ringtone> eventListener : playEventListeners) {
            eventListener.onEvent(new EV<>("Ringtone", ringtone));
        }
        if (isOk) {
            // Example: plays one to five raise the counter from 0 to 5, and the sixth request
            // shows the ad and resets it to 0. If showing fails, the counter stays at 5 and the
            // next play tries again.
            if (playConter >= MAX_LISTEN) {
                if (isSupportInter) {
                    try {
                        MainApplication.get().showMInterstitialAd();
                        playConter = 0;
                    } catch (Exception e) {
                        UTS.LOG(getClass().getName(), "Failed to show interstitialAd: ", e);
                    }
                } else {
                    playConter = 0;
                }
            } else {
                playConter++;
            }
        }
    }

    /**
     * Releases the player for good; the finally block clears the singleton even when release
     * throws, so getInstances always builds a new player afterwards.
     */
    public void resetPlayer() {
        try {
            updateTimeProgress.stop();
            mPlayer.reset();
            mPlayer.release();
        } catch (Exception ex) {
            return;
        } finally {
            instances = null;
        }
    }

    public void pause() {
        // Pausing takes one off the count that the next pauseResume adds back, so a pause followed
        // by a resume leaves the counter unchanged.
        playConter--;
        if (ringPlaying != null) {
            ringPlaying.setStatus("pause");
        }
        mPlayer.pause();
        updateTimeProgress.pause();
    }

    public boolean isPlayerPlaying() {
        return mPlayer.isPlaying();
    }

    public void pauseResume() {
        // isPlay is set to true in both branches, including when this call pauses.
        isPlay = true;
        if (mPlayer.isPlaying()) {
            pause();
        } else {
            playConter++;
            if (ringPlaying != null) {
                ringPlaying.setStatus("playing");
            }
            mPlayer.start();
            updateTimeProgress.start();
        }
    }

    public TPLER setPlayConter(int playConter) {
        this.playConter = playConter;
        return this;
    }

    /**
     * Whole seconds, truncated, e.g. 30 500 ms gives 30; the progress bar max and progress both
     * use this unit.
     */
    public int getDuration() {
        return mPlayer.getDuration() / 1000;
    }

    public int getCurrentTime() {
        indexLoading = mPlayer.getCurrentPosition() / 1000;
        return indexLoading;
    }

    public void setChangeView(ProgressBar barTiming, ImageView imgIcon) {
        this.imgIconStatus = imgIcon;
        this.progressBarTiming = barTiming;
    }

    public void addPlayEventListener(EVL<Ringtone> playRingtone) {
        playEventListeners.add(playRingtone);
    }

    public void removePlayEventListener(EVL<Ringtone> playRingtone) {
        playEventListeners.remove(playRingtone);
    }
}
