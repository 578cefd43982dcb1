// Stand-in for the OSMP+ player engine (commercial player engine, not available): lets the project's player classes run; plays nothing.
package com.telvinex.OSMPPlayer;

import android.graphics.Rect;
import android.view.SurfaceView;

/** The engine's player. Times are in milliseconds. */
public interface VOCommonPlayer {
    VOOSMPType.VO_OSMP_RETURN_CODE init(VOOSMPType.VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam param);

    VOOSMPType.VO_OSMP_RETURN_CODE open(String url, VOOSMPType.VO_OSMP_SRC_FLAG flag, VOOSMPType.VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam param);

    void start();

    void pause();

    void stop();

    void close();

    void destroy();

    void suspend(boolean keepAudio);

    void resume(SurfaceView view);

    void setPosition(long position);

    long getPosition();

    long getDuration();

    VOOSMPType.VO_OSMP_STATUS getPlayerStatus();

    void setView(SurfaceView view);

    void setViewSize(int width, int height);

    void setSurfaceChangeFinished();

    void setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE mode, Rect rect);

    void setAudioPlaybackSpeed(float speed);

    void enableAntiMirror(boolean enable);

    void enableVOAdaptivePlayback(boolean enable);

    void enableDeblock(boolean enable);

    void setPreference(VOOSMPType.VO_OSMP_PREFERENCE preference);

    void setDRMAdapter(String library, boolean isLibraryName);

    void setDeviceCapabilityByFile(String path);

    void setLicenseFilePath(String path);

    void setOnEventListener(VOCommonPlayerListener listener);
}
