// Stand-in for the OSMP+ player engine (commercial player engine, not available): lets the project's player classes run; plays nothing.
package com.telvinex.OSMPPlayerImpl;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOOSMPInitParam;
import com.telvinex.OSMPPlayer.VOOSMPOpenParam;
import com.telvinex.OSMPPlayer.VOOSMPType;

/**
 * Decodes and renders nothing. It keeps the state it is asked for (open source, status,
 * position) and, as an asynchronous open must, reports the end of open() through
 * VO_OSMP_SRC_CB_OPEN_FINISHED on the main thread. No other event is sent; the duration is 0.
 */
public class VOCommonPlayerImpl implements VOCommonPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VOCommonPlayerListener listener;
    private VOOSMPType.VO_OSMP_STATUS status = VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED;
    private String source;
    private long position;

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE init(VOOSMPType.VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam param) {
        // Ignores both arguments and always reports success, so no library is loaded here.
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE open(String url, VOOSMPType.VO_OSMP_SRC_FLAG flag,
            VOOSMPType.VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam param) {
        if (url == null || url.length() == 0) {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
        }
        source = url;
        position = 0;
        // A close() before this runs clears source, so no event is sent, and the listener is read
        // only when the task runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (source != null && listener != null) {
                    listener.onVOEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED,
                            VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue(), 0, null);
                }
            }
        });
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public void start() {
        if (source != null) {
            status = VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING;
        }
    }

    @Override
    public void pause() {
        if (status == VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
            status = VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED;
        }
    }

    @Override
    public void stop() {
        status = VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED;
        position = 0;
    }

    @Override
    public void close() {
        stop();
        source = null;
    }

    @Override
    public void destroy() {
        close();
    }

    @Override
    public void suspend(boolean keepAudio) {
        pause();
    }

    @Override
    public void resume(SurfaceView view) {
        start();
    }

    @Override
    public void setPosition(long position) {
        this.position = position;
    }

    @Override
    public long getPosition() {
        // Unlike a playing engine, the position never advances here: it is 0 after open or stop,
        // or whatever setPosition last stored.
        return position;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public VOOSMPType.VO_OSMP_STATUS getPlayerStatus() {
        return status;
    }

    /**
     * The view is dropped, unlike the engine, which renders video into it.
     */
    @Override
    public void setView(SurfaceView view) {
    }

    @Override
    public void setViewSize(int width, int height) {
    }

    @Override
    public void setSurfaceChangeFinished() {
    }

    @Override
    public void setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE mode, Rect rect) {
    }

    @Override
    public void setAudioPlaybackSpeed(float speed) {
    }

    @Override
    public void enableAntiMirror(boolean enable) {
    }

    @Override
    public void enableVOAdaptivePlayback(boolean enable) {
    }

    @Override
    public void enableDeblock(boolean enable) {
    }

    @Override
    public void setPreference(VOOSMPType.VO_OSMP_PREFERENCE preference) {
    }

    @Override
    public void setDRMAdapter(String library, boolean isLibraryName) {
    }

    @Override
    public void setDeviceCapabilityByFile(String path) {
    }

    @Override
    public void setLicenseFilePath(String path) {
    }

    @Override
    public void setOnEventListener(VOCommonPlayerListener listener) {
        this.listener = listener;
    }
}
