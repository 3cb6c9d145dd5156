/*
 * Records microphone audio to a file in one of two ways: startRecording drives a MediaRecorder
 * that writes AAC into an MPEG-4 container, while startRecord reads raw 16-bit mono PCM through
 * AudioRecord on a background HandlerThread and encodes it to MP3 with AndroidLame. Both paths
 * start a CountDownTimer of the configured duration whose ticks report elapsed time to the
 * OnRecordCompleteListener and whose finish reports completion. The isRecording flag, the timer,
 * the listener and the output file are shared by both paths. startRecording pairs with
 * stopRecording and releaseRecord, and startRecord pairs with stopRecord.
 */
package com.torradex.views.widgets.mediaplayer;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.widget.Toast;

import com.naman14.androidlame.AndroidLame;
import com.naman14.androidlame.LameBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Recorder {
    private static final String TAG = "Recorder";
    private MediaRecorder mRecorder;
    private long mStartTime = 0;
    private int[] amplitudes = new int[100];
    private int i = 0;
    /**
     * Recording length in milliseconds, used as the CountDownTimer's total, so progress counts up
     * from 0 toward it.
     */
    private int duration;
    private CountDownTimer countDown;
    private OnRecordCompleteListener listener;
    private Activity mContext;
    /**
     * Run flag for the MP3 loop: the loop reads while this is true, and the timer's finish or
     * stopRecord clears it to end the loop.
     */
    volatile boolean isRecording = false;
    private AudioRecord audioRecord;
    private AndroidLame androidLame;
    private File mOutputFile;
    /**
     * Runs the blocking read-and-encode loop of startRecord on its own HandlerThread so it stays
     * off the UI thread.
     */
    private Handler handler;

    public void setOnRecordCompleteListener(OnRecordCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Each instance made this way gets a fresh timestamped file from getOutputFile.
     */
    public Recorder(Activity activity, int duration) {
        mOutputFile = getOutputFile();
        this.duration = duration;

        mContext = activity;

        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Any existing file at the path is deleted first, so an earlier file there is gone even if
     * recording never starts.
     */
    public Recorder(Activity activity, int duration, final String filePath) {
        File file = new File(filePath);
        mContext = activity;
        if (file.exists()) {
            file.delete();
        }
        mOutputFile = new File(filePath);
        this.duration = duration;
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public void startRecording() {
        isRecording = true;
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        // API levels 10 through 15 get plain AAC and all others get HE-AAC; sample rate, bit rate
        // and container are the same in both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1 &&
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            mRecorder.setAudioSamplingRate(44100);
            mRecorder.setAudioEncodingBitRate(96000);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        } else {
            mRecorder.setAudioSamplingRate(44100);
            mRecorder.setAudioEncodingBitRate(96000);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
        }
        mRecorder.setOutputFile(mOutputFile.getAbsolutePath());

        try {
            mRecorder.prepare();
            mRecorder.start();
            mStartTime = SystemClock.elapsedRealtime();

            // Ticks every 100 ms and passes elapsed time: with duration 30000 and 29900 ms left,
            // onProgress gets 100.
            countDown = new CountDownTimer(duration, 100) {

                @Override
                public void onTick(long millisUntilFinished) {
                    if (listener != null) {
                        listener.onProgress(duration - millisUntilFinished);
                    }
                }

                @Override
                public void onFinish() {
                    if (listener != null) {
                        listener.onRecordComplete();
                    }
                    isRecording = false;
                    stopRecording(true);
                }
            };
            countDown.start();
        } catch (IOException e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
            isRecording = false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
            isRecording = false;
        }
    }

    public static interface OnRecordCompleteListener {
        void onProgress(long duration);

        void onRecordComplete();

        void onRecordStop();
    }

    /**
     * Returns at once when no MediaRecorder is active, so a second call does nothing. stop throws
     * when no audio was captured; a toast reports it and finally still releases the recorder.
     */
    public void stopRecording(boolean isSave) {
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            Toast.makeText(mContext, "Lỗi khi dừng ghi âm", Toast.LENGTH_SHORT).show();
        } finally {
            mRecorder.release();
            mRecorder = null;
        }
        mStartTime = 0;
        if (countDown != null) {
            countDown.cancel();
        }
        // The file is deleted only after release, when the recorder no longer writes to it.
        if (!isSave && mOutputFile != null) {
            mOutputFile.delete();
        }
    }

    public File getRecordedFile() {
        return mOutputFile;
    }

    /**
     * Builds a name like Recording_yyyyMMdd_HHmmssSSS.m4a under a fixed directory, creating only
     * that last directory level with mkdir if it is missing.
     */
    private File getOutputFile() {
        File parentFile = new File("/data/data/com.torradex.english/VoiceRecorder");
        if (!parentFile.exists()) {
            parentFile.mkdir();
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US);
        return new File(parentFile, "Recording_" + dateFormat.format(new Date()) + ".m4a");
    }

    /**
     * All capture work runs on the handler thread, so this returns at once.
     */
    public void startRecord() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                isRecording = true;
                int bytesPerElement = 2; // 2 bytes in 16bit format
                int minBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                // The buffer is twice the minimum size reported for 44.1 kHz mono 16-bit input.
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        minBufferSize * bytesPerElement);

                short[] audioData = new short[10 * 44100]; // ten seconds of samples at 44.1 kHz
                // 441000 shorts give 7200 + 441000 * 2 * 1.25 = 1,109,700 bytes, well above what
                // one read of minBufferSize samples can encode to.
                byte[] mp3buf = new byte[(int) (7200 + audioData.length * 2 * 1.25)];
                FileOutputStream output = null;
                try {
                    output = new FileOutputStream(mOutputFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    audioRecord.release();
                    audioRecord = null;
                    isRecording = false;
                    return;
                }

                // Mono 44.1 kHz input is encoded to mono MP3 at 32 kbps without resampling.
                androidLame = new LameBuilder()
                        .setInSampleRate(44100)
                        .setOutChannels(1)
                        .setOutBitrate(32)
                        .setOutSampleRate(44100)
                        .build();
                audioRecord.startRecording();
                // The timer is created on the UI thread, so its tick and finish callbacks arrive
                // there.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cancels any earlier timer so only one reports progress.
                        if (countDown != null) {
                            countDown.cancel();
                        }
                        countDown = new CountDownTimer(duration, 100) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (listener != null) {
                                    listener.onProgress(duration - millisUntilFinished);
                                }
                            }

                            @Override
                            public void onFinish() {
                                // Unlike the MediaRecorder path, finishing only clears the flag;
                                // the loop below then exits and flushes the encoder on the handler
                                // thread.
                                isRecording = false;
                                if (listener != null) {
                                    listener.onRecordComplete();
                                }
                            }
                        };
                        countDown.start();
                    }
                });
                while (isRecording) {
                    // Reads at most minBufferSize samples; the count returned is in shorts, and
                    // zero or a negative error code skips encoding.
                    int bytesRead = audioRecord.read(audioData, 0, minBufferSize);
                    if (bytesRead > 0) {
                        // The same array is passed as both left and right input because capture is
                        // mono.
                        int bytesEncoded = androidLame.encode(audioData, audioData, bytesRead, mp3buf);
                        if (bytesEncoded > 0) {
                            try {
                                output.write(mp3buf, 0, bytesEncoded);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Once the loop ends, flush emits the encoder's buffered final frames.
                int outputMp3buf = androidLame.flush(mp3buf);
                if (outputMp3buf > 0) {
                    try {
                        output.write(mp3buf, 0, outputMp3buf);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // An IllegalStateException from an AudioRecord already stopped is ignored.
                try {
                    audioRecord.stop();
                    audioRecord.release();
                } catch (IllegalStateException e) {
                }
                audioRecord = null;
                androidLame.close();
                androidLame = null;
                isRecording = false;
            }
        });
    }

    /**
     * Frees the MediaRecorder without stopping it and drops the listener, so no further callbacks
     * reach it.
     */
    public void releaseRecord() {
        if (mRecorder != null) {
            mRecorder.release();
        }
        if (listener != null) {
            listener = null;
        }
        mRecorder = null;
    }

    /**
     * Reflects only the MediaRecorder path: true while startRecording's recorder exists, not while
     * the MP3 loop runs.
     */
    public boolean isRecording() {
        return mRecorder != null;
    }

    /**
     * Ends the MP3 path: cancels the timer, stops and releases the AudioRecord, closes the encoder
     * and clears the flag so the loop exits; it reports onRecordStop rather than onRecordComplete.
     */
    public void stopRecord(final boolean isSave) {
        if (countDown != null) {
            countDown.cancel();
        }
        isRecording = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (audioRecord != null) {
                    try {
                        audioRecord.stop();
                        audioRecord.release();
                        audioRecord = null;
                    } catch (IllegalStateException e) {

                    }
                }
                if (androidLame != null) {
                    androidLame.close();
                    androidLame = null;
                }
                // With isSave false the partial file is deleted on the handler thread after the loop ends.
                if (!isSave && mOutputFile != null) {
                    mOutputFile.delete();
                }
            }
        });
        if (listener != null) {
            listener.onRecordStop();
        }
    }
}
