/*
 * Plays one sound at a time through a single shared player: playSound reuses it after reset,
 * prepares it asynchronously and starts it once prepared. pause and resume track a flag so resume
 * restarts only what pause stopped, and release frees the player so the next playSound creates a
 * new one.
 */
package jdb.washi.com.jdb.utils;

import android.media.MediaPlayer;

import java.io.IOException;

public class MediaPlayerManager {

    private static MediaPlayer sMediaPlayer;
    private static boolean isPause;

    public static void playSound(String path, MediaPlayer.OnCompletionListener onCompletionListener) throws IOException {
        if (sMediaPlayer == null) {
            sMediaPlayer = new MediaPlayer();
        } else {
            // reset stops any current sound and returns the player to the idle state that
            // setDataSource requires.
            sMediaPlayer.reset();
        }
        isPause = false;
        sMediaPlayer.setOnCompletionListener(onCompletionListener);
        sMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        sMediaPlayer.setDataSource(path);
        sMediaPlayer.prepareAsync();
    }

    public static void pause() {
        if (sMediaPlayer != null && sMediaPlayer.isPlaying()) {
            sMediaPlayer.pause();
            isPause = true;
        }
    }

    public static void resume() {
        // A sound that finished or is still preparing is not restarted, because only pause sets
        // the flag.
        if (sMediaPlayer != null && isPause) {
            sMediaPlayer.start();
            isPause = false;
        }
    }

    public static void release() {
        if (sMediaPlayer != null) {
            sMediaPlayer.release();
            sMediaPlayer = null;
        }
    }
}
