// Stand-in for the Coden nPlayer+ engine (commercial player engine, not available): lets the project's player classes run; plays nothing.
package com.coden.nplayerplus.process;

import com.coden.nplayerplus.define.PLAYER_ENUM;
import com.coden.nplayerplus.outinterface.OnPreparedListener;
import com.coden.nplayerplus.outinterface.PlayerListener;

/** The engine's player. Times are in seconds. The stand-in opens nothing and fires no callback. */
public class NMediaPlayer {
    private PlayerListener playerListener;
    private OnPreparedListener preparedListener;
    private String mediaPath;

    public void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setCodecMode(PLAYER_ENUM.E_DECODER_MODE decoderMode, PLAYER_ENUM.E_RENDERER_MODE rendererMode) {
    }

    public void setSpeedRange(float min, float max) {
    }

    public void setMediaPath(String path, boolean isLocal) {
        mediaPath = path;
    }

    public void prepareAsync() {
    }

    public void start() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void stop() {
    }

    public void reset() {
        mediaPath = null;
    }

    public void seekTo(int second) {
    }

    public void setMediaStartTime(int second) {
    }

    public void speedChange(float speed) {
    }

    public void setVideoScreenModeChange(PLAYER_ENUM.E_VIDEO_SCREEN_MODE mode) {
    }

    public float getMediaCurrentTime() {
        return 0f;
    }

    public float getMediaDuration() {
        return 0f;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }
}
