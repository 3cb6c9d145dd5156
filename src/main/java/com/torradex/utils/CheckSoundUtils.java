/*
 * Plays a right-answer or wrong-answer sound from the app's assets, keeping two prepared players
 * per sound so that a new play can begin while the previous one is still sounding. The constructor
 * loads and prepares all four players synchronously, startSound picks the free one for the
 * requested sound, and release frees them all and must be the last call.
 */
package com.torradex.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

public class CheckSoundUtils {
    private MediaPlayer auWrongAnswer1;
    private MediaPlayer auLessonComplete1;
    private MediaPlayer auWrongAnswer2;
    private MediaPlayer auLessonComplete2;

    public CheckSoundUtils(Context context) {
        prepareAudio(context);
    }

    private void prepareAudio(Context context) {
        try {
            auWrongAnswer1 = new MediaPlayer();
            auLessonComplete1 = new MediaPlayer();

            auWrongAnswer2 = new MediaPlayer();
            auLessonComplete2 = new MediaPlayer();

            // Each descriptor is closed right after setDataSource, which MediaPlayer allows;
            // prepare blocks until the player can start immediately.
            AssetFileDescriptor afdwROng = context.getAssets().openFd("wrong_answer.mp3");
            auWrongAnswer1.setDataSource(afdwROng.getFileDescriptor(), afdwROng.getStartOffset(), afdwROng.getLength());
            afdwROng.close();
            auWrongAnswer1.prepare();

            AssetFileDescriptor afdRight = context.getAssets().openFd("right_answer.mp3");
            auLessonComplete1.setDataSource(afdRight.getFileDescriptor(), afdRight.getStartOffset(), afdRight.getLength());
            afdRight.close();
            auLessonComplete1.prepare();

            AssetFileDescriptor afdwROng2 = context.getAssets().openFd("wrong_answer.mp3");
            auWrongAnswer2.setDataSource(afdwROng2.getFileDescriptor(), afdwROng2.getStartOffset(), afdwROng2.getLength());
            afdwROng2.close();
            auWrongAnswer2.prepare();

            AssetFileDescriptor afdRight2 = context.getAssets().openFd("right_answer.mp3");
            auLessonComplete2.setDataSource(afdRight2.getFileDescriptor(), afdRight2.getStartOffset(), afdRight2.getLength());
            afdRight2.close();
            auLessonComplete2.prepare();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the second player only while the first of the same sound is still playing: two quick
     * wrong answers play auWrongAnswer1 and then auWrongAnswer2 overlapping.
     */
    public void startSound(boolean isRightAnswer) {
        if (isRightAnswer) {
            if (auLessonComplete1.isPlaying()) {
                auLessonComplete2.start();
            } else
                auLessonComplete1.start();
        } else if (auWrongAnswer1.isPlaying())
            auWrongAnswer2.start();
        else
            auWrongAnswer1.start();
    }

    public void release() {
        auWrongAnswer1.release();
        auLessonComplete1.release();
        auWrongAnswer2.release();
        auLessonComplete2.release();
    }
}
