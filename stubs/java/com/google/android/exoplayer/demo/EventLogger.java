// Stand-in for ExoPlayer r1 (player engine, not available from Maven Central): lets the project's player classes run; plays nothing.
package com.google.android.exoplayer.demo;

import android.util.Log;

import com.google.android.exoplayer.demo.player.DemoPlayer;

/** Logs the player's events to logcat. */
public class EventLogger implements DemoPlayer.Listener, DemoPlayer.InfoListener, DemoPlayer.InternalErrorListener {
    private static final String TAG = "EventLogger";

    public void startSession() {
        Log.d(TAG, "start session");
    }

    public void endSession() {
        Log.d(TAG, "end session");
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "state " + playWhenReady + ", " + playbackState);
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "error", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        Log.d(TAG, "video size " + width + "x" + height);
    }
}
