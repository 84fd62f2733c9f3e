/*
 * Streams a voice note from a URL with one static MediaPlayer that playSound reuses after a reset.
 * prepareAsync returns at once and the prepared listener starts playback later; errors during
 * streaming and errors from setDataSource both reach the caller through the same completion
 * listener.
 */
package com.brivevel.waimai.widget;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays a remote voice note with one shared MediaPlayer. The completion listener is called when
 * playback ends and also when it fails.
 */
public class NetMediaManager {
    private static MediaPlayer mMediaPlayer;

    public static void playSound(String url, final MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            mMediaPlayer.reset();
        }
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnCompletionListener(onCompletionListener);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.reset();
                onCompletionListener.onCompletion(mp);
                // Returning true marks the error as handled, so MediaPlayer does not call the
                // completion listener a second time.
                return true;
            }
        });
        try {
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            mMediaPlayer.reset();
            onCompletionListener.onCompletion(mMediaPlayer);
        }
    }
}
