/*
 * Plays a pronunciation clip for a word and falls back to spoken text when no audio can be played.
 * start resolves a path (a remote URL is looked up by file name in a local cache), then either
 * toggles the existing MediaPlayer through setMediaFunction or builds a new one in innerStart. If
 * no file is found or the data source fails, playSoundOffline speaks the stored English text
 * through TextToSpeech instead. stateMediaPlayer is shared by every method and decides what a
 * repeated tap on the same path does, while the listener is told about each transition.
 */
package com.torradex.views.threads;

import android.content.Context;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.widget.Toast;

import com.torradex.models.enums.MediaState;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.FileUtils;
import com.torradex.views.listeners.OnGetFileDowloadListener;

import java.util.Locale;

public class MediaPlayerAsynTask implements OnGetFileDowloadListener, TextToSpeech.OnInitListener {

    /**
     * Only one player is alive at a time; innerStart releases the old one before creating the
     * next.
     */
    private MediaPlayer mp;
    private Context mContext;
    /**
     * Path of the clip loaded into mp, compared with the next request to decide between toggling
     * and reloading.
     */
    private String filePath = "";
    private MediaPlayerStateListener listener;
    private MediaState stateMediaPlayer = MediaState.None;

    /**
     * Text kept by start so that onInit, which runs later, has something to speak.
     */
    private String mEnglishText;
    private TextToSpeech mTextToSpeech;

    public MediaPlayerAsynTask(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * State becomes End here, so a later tap on a reused player goes to play() in
     * setMediaFunction.
     */
    private void playSoundOffline(final Context context) {
        stateMediaPlayer = MediaState.End;
        if (listener != null) listener.onMediaOffStart();
        // Speech starts in onInit once the engine is ready; an earlier engine is shut down first.
        if (mTextToSpeech != null) mTextToSpeech.shutdown();
        mTextToSpeech = new TextToSpeech(context, MediaPlayerAsynTask.this);
        // onDone and onError both report onMediaOffStop, so the caller always gets an end event
        // for the spoken fallback.
        mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {

            }

            @Override
            public void onDone(String s) {
                if (listener != null) listener.onMediaOffStop();
            }

            @Override
            public void onError(String s) {
                // Progress callbacks come on the engine's thread; toastShort posts to the main one.
                CommonUtils.toastShort(context, "Thiết bị không được hỗ trợ");
                if (listener != null) listener.onMediaOffStop();
            }
        });
    }

    /**
     * Called by the engine once it is ready; it reads mTextToSpeech, so the field has to be
     * assigned before the engine finishes starting.
     */
    @Override
    public void onInit(int status) {

        if (status != TextToSpeech.ERROR) {
            mTextToSpeech.setLanguage(Locale.UK);
            // QUEUE_FLUSH drops any speech still queued, so rapid taps speak only the latest text.
            mTextToSpeech.speak(mEnglishText, TextToSpeech.QUEUE_FLUSH, null, "UniqueID");

        }
    }

    public interface MediaPlayerStateListener {
        void onMediaPrepare();

        void onMediaStart();

        void onMediaStop();

        void onMediaPause();

        void onMediaResume();

        void onMediaError(String message);

        void onMediaOffStart();

        void onMediaOffStop();

    }

    public void setOnMediaStateListener(MediaPlayerStateListener listener) {
        this.listener = listener;
    }

    public MediaState getMediaState() {
        return stateMediaPlayer;
    }

    /**
     * onMediaPrepare fires before any check, even when the path turns out to be empty.
     */
    public void start(String path, String englishText) {
        this.mEnglishText = englishText;

        if (listener != null) listener.onMediaPrepare();

        if (path.equals("")) {
            Toast.makeText(mContext, "Tập tin không tồn tại", Toast.LENGTH_SHORT).show();
            return;
        }


        if (path.contains("http")) {
            String[] list = path.split("/");
            String namePath = list[list.length - 1];

            // Look for a cached copy of the remote file
            path = FileUtils.findFile("/data/data/com.torradex.english/Cache", namePath);
        }

        if (!path.equals("")) {
            // Same clip with a live player: the tap toggles playback instead of reloading the
            // file.
            if (filePath.equals(path) && mp != null) {
                setMediaFunction(path);
                return;
            }
            innerStart(path);
        } else {
            // No local file: the text is spoken instead; the connectivity check only logs.
            playSoundOffline(mContext);
            if (CommonUtils.isNetworkConnected(mContext)) {
                Log.e("", "down load mp3 file...");
            }
        }
    }

    /**
     * Applies the same reuse-or-load rule as start to a path delivered after a download.
     */
    @Override
    public void onGetFileDowload(String path) {
        if (filePath.equals(path) && mp != null) {
            setMediaFunction(path);
            return;
        }
        innerStart(path);
    }

    /**
     * Returns 0 when no player has been created, so callers can use it before start.
     */
    public int getDuration() {
        if (mp != null) return mp.getDuration();

        return 0;
    }

    public MediaPlayer getMediaPlayer() {
        return mp;
    }

    public int getCurrentPosition() {
        return mp.getCurrentPosition();
    }

    /**
     * Each call discards the previous player, so the callbacks below always belong to the newest
     * one.
     */
    private void innerStart(String path) {
        stateMediaPlayer = MediaState.Initialized;
        filePath = path;
        if (mp != null) {
            mp.release();
            mp = null;
        }
        mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.prepareAsync();
            stateMediaPlayer = MediaState.Preparing;
        } catch (Exception e) {
            // The unloaded player is dropped, so the next tap on this path tries the file again.
            mp.release();
            mp = null;
            playSoundOffline(mContext);
            return;
        }

        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mp.start();
                if (listener != null) listener.onMediaStart();
                // State Start lets the next tap on the same path pause the clip.
                stateMediaPlayer = MediaState.Start;
            }
        });

        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            // Unknown codes stay "!"; for example what MEDIA_ERROR_UNKNOWN with extra
            // MEDIA_ERROR_IO reports "MEDIA_ERROR_UNKNOWN MEDIA_ERROR_IO".
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                String whatMessage = "!";
                String extraMessage = "!";

                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        whatMessage = "MEDIA_ERROR_SERVER_DIED";
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        whatMessage = "MEDIA_ERROR_UNKNOWN";
                        break;

                    default:
                        break;
                }

                switch (extra) {
                    case MediaPlayer.MEDIA_ERROR_IO:
                        extraMessage = "MEDIA_ERROR_IO";
                        break;
                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        extraMessage = "MEDIA_ERROR_MALFORMED";
                        break;
                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        extraMessage = "MEDIA_ERROR_TIMED_OUT";
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        extraMessage = "MEDIA_ERROR_UNSUPPORTED";
                        break;
                    default:
                        break;
                }

                mediaPlayer.release();
                mp = null;
                if (listener != null)
                    listener.onMediaError(whatMessage + " " + extraMessage);
                if (extraMessage.equals("!")) {

                }
                // With mp cleared, the next tap on the same path rebuilds the player through
                // innerStart.
                stateMediaPlayer = MediaState.Error;
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // State End lets the next tap replay the finished clip through play().
                if (listener != null) listener.onMediaStop();
                stateMediaPlayer = MediaState.End;
            }
        });
    }

    /**
     * Decides what a repeated request for the loaded clip does: Start pauses, Pause and End play
     * again, Error reloads, Initialized drops the player, and Preparing or None are ignored.
     */
    private void setMediaFunction(String path) {
        switch (stateMediaPlayer) {
            case Error:
                innerStart(path);
                break;
            case Start:
                pause();
                break;
            case Pause:
                play();
                break;
            case Initialized:
                if (mp != null) {
                    mp.release();
                    mp = null;
                }
                if (listener != null) listener.onMediaStop();
                break;

            case End:
                play();
                break;
            default:
                break;
        }
    }

    /**
     * Errors from stopping are swallowed so the state is still reset to None and the listener
     * still hears onMediaStop.
     */
    public void stop() {
        try {
            if (mp != null) {
                mp.stop();
                mp.release();
            }
            mp = null;
        } catch (Exception e) {
        }

        stateMediaPlayer = MediaState.None;
        if (listener != null) listener.onMediaStop();
    }

    /**
     * The listener is cleared first, so nothing is called back while or after the player is torn
     * down.
     */
    public void release() {
        try {
            listener = null;
            if (mp != null) {
                mp.stop();
                mp.release();
            }
            mp = null;
            stateMediaPlayer = MediaState.None;
        } catch (Exception e) {

        }
        if (mTextToSpeech != null) mTextToSpeech.shutdown();
    }

    /**
     * Rewinds to the start and reports onMediaStop, so the next play begins from the beginning;
     * pauseKeepPosition is the variant that keeps the position.
     */
    public void pause() {
        try {
            mp.pause();
            mp.seekTo(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stateMediaPlayer = MediaState.Pause;
        if (listener != null) {
            listener.onMediaStop();
        }

    }

    /**
     * State and onMediaStart are set even when start throws; only a toast marks the failure.
     */
    public void play() {

        try {
            mp.start();

        } catch (Exception e) {
            Toast.makeText(mContext, "Không thể phát tập tin", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        stateMediaPlayer = MediaState.Start;
        if (listener != null) {
            listener.onMediaStart();
        }
    }

    /**
     * Keeps the playback position and reports onMediaPause, pairing with resume.
     */
    public void pauseKeepPosition() {

        try {
            mp.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stateMediaPlayer = MediaState.Pause;
        if (listener != null) {
            listener.onMediaPause();
        }
    }

    /**
     * Same as play except that it reports onMediaResume, pairing with pauseKeepPosition.
     */
    public void resume() {

        try {
            mp.start();

        } catch (Exception e) {
            Toast.makeText(mContext, "Không thể phát tập tin", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        stateMediaPlayer = MediaState.Start;
        if (listener != null) {
            listener.onMediaResume();
        }
    }
}
