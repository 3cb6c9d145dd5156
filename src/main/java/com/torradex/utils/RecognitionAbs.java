/*
 * Listens to the learner once through Android's SpeechRecognizer (American English, free-form,
 * up to five guesses). startListening opens the microphone; the recogniser stops by itself when
 * the speaker goes quiet, or, when a maximum time in milliseconds was given, at the latest when
 * that time is up. The guesses, best first, go to onResult; an error, an empty result or a device
 * without a recognition service goes to onFailed with a short English message. Either way the
 * recogniser is released before the callback, and stopRecognize ends listening with no callback
 * at all. Each instance is used for one attempt; the screens make a new one for every try.
 */
package com.torradex.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

public abstract class RecognitionAbs {

    private static final int MAX_RESULTS = 5;
    private static final String LANGUAGE = "en-US";

    private final Context context;
    /**
     * Longest listening time in milliseconds; 0 leaves the end to the recogniser.
     */
    private final long maxTime;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null before startListening and once the attempt has ended or was stopped.
     */
    private SpeechRecognizer recognizer;

    /**
     * When the time is up the recogniser is asked to stop, and it then reports what it heard.
     */
    private final Runnable timeLimit = new Runnable() {
        @Override
        public void run() {
            if (recognizer != null) {
                recognizer.stopListening();
            }
        }
    };

    private final RecognitionListener listener = new RecognitionListener() {
        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(int error) {
            // A late call after stopRecognize is dropped.
            if (recognizer == null) {
                return;
            }
            release();
            onFailed(errorMessage(error));
        }

        @Override
        public void onResults(Bundle results) {
            if (recognizer == null) {
                return;
            }
            release();
            ArrayList<String> list = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (list == null || list.isEmpty()) {
                onFailed("No speech was recognised");
            } else {
                onResult(list);
            }
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    };

    public RecognitionAbs(Context context) {
        this(context, 0);
    }

    public RecognitionAbs(Context context, long maxTime) {
        this.context = context;
        this.maxTime = maxTime;
    }

    /**
     * Starts one listening attempt. Must be called on the main thread, with the RECORD_AUDIO
     * permission granted.
     */
    public void startListening() {
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            onFailed("Speech recognition is not available on this device");
            return;
        }
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(listener);
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, LANGUAGE);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, MAX_RESULTS);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        recognizer.startListening(intent);
        if (maxTime > 0) {
            handler.postDelayed(timeLimit, maxTime);
        }
    }

    /**
     * Ends listening and releases the recogniser; neither onResult nor onFailed follows. Safe to
     * call more than once, and from inside onResult or onFailed.
     */
    public void stopRecognize() {
        if (recognizer != null) {
            recognizer.cancel();
        }
        release();
    }

    private void release() {
        handler.removeCallbacks(timeLimit);
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    private static String errorMessage(int error) {
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
                return "Audio recording error";
            case SpeechRecognizer.ERROR_CLIENT:
                return "Client side error";
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return "Insufficient permissions";
            case SpeechRecognizer.ERROR_NETWORK:
                return "Network error";
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                return "Network timeout";
            case SpeechRecognizer.ERROR_NO_MATCH:
                return "No match";
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                return "Recognition service busy";
            case SpeechRecognizer.ERROR_SERVER:
                return "Error from server";
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return "No speech input";
            default:
                return "Recognition error " + error;
        }
    }

    /**
     * The recognised phrases, best guess first.
     */
    public abstract void onResult(ArrayList<String> result);

    /**
     * Why nothing was recognised.
     */
    public abstract void onFailed(String message);
}
