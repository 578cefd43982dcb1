package com.privofen.ncg2.playerlib;

import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

/**
 * Changes the playback speed of a MediaPlayer where the platform can (API 23 and later).
 * speedPercent runs from -50 to 100 and maps to a rate of 1 + percent/100, so -50 gives 0.5x,
 * 0 gives 1.0x and 100 gives 2.0x, as in the other players.
 */
class Ncg2PlayerSpeedReflection {
    private static final String LOG_TAG = "Ncg2PlayerSpeed";
    private static final Ncg2PlayerSpeedReflection instance = new Ncg2PlayerSpeedReflection();

    static Ncg2PlayerSpeedReflection getInstance() {
        return instance;
    }

    void setPlaybackSpeed(MediaPlayer mediaPlayer, int speedPercent) {
        if (speedPercent < -50) {
            speedPercent = -50;
        } else if (speedPercent > 100) {
            speedPercent = 100;
        }
        float speed = speedPercent / 100.0f + 1.0f;

        if (Build.VERSION.SDK_INT < 23) {
            Log.d(LOG_TAG, "setPlaybackSpeed() is not supported below API 23");
            return;
        }
        try {
            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
        } catch (RuntimeException e) {
            // IllegalStateException before prepare, IllegalArgumentException for an unsupported rate.
            Log.e(LOG_TAG, "setPlaybackSpeed(" + speed + ") failed", e);
        }
    }
}
