/*
 * Keeps one static MediaPlayer for local playback: playSound resets and reuses it, or creates it,
 * then prepares synchronously and starts; pause and resume toggle it through the isPause flag;
 * release frees it so the next playSound builds a fresh one.
 */
package com.brivevel.waimai.widget;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays a local voice note with one shared MediaPlayer.
 */
public class MediaManager {
    private static MediaPlayer mMediaPlayer;
    /**
     * True only after pause() stopped a playing sound; resume() checks it so it will not restart a
     * sound that finished or failed.
     */
    private static boolean isPause;

    public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            mMediaPlayer.reset();
        }
        isPause = false;
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            mMediaPlayer.setDataSource(filePath);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On a failed load the player is reset and the listener is told playback ended, so the
            // caller's UI leaves its playing state.
            mMediaPlayer.reset();
            onCompletionListener.onCompletion(mMediaPlayer);
        }
    }

    public static void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            isPause = true;
        }
    }

    public static void resume() {
        if (mMediaPlayer != null && isPause) {
            mMediaPlayer.start();
            isPause = false;
        }
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        isPause = false;
    }
}
