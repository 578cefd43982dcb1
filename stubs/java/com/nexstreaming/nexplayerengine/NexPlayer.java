// Stand-in for the NexPlayer engine (commercial player engine, not available): lets the project's player classes run; plays nothing.
// It holds no licence: setLicenseBuffer refuses every licence buffer (returns -1), so the
// project's NexPlayer back end stops at its own licence check.
package com.nexstreaming.nexplayerengine;

import android.content.Context;

/** The engine's player. Times are in milliseconds; int results are 0 on success. */
public class NexPlayer {

    public enum NexProperty {
        MAX_BW,
        TIMESTAMP_DIFFERENCE_VDISP_WAIT,
        TIMESTAMP_DIFFERENCE_VDISP_SKIP,
        AV_SYNC_OFFSET,
        PREFER_LANGUAGE_AUDIO,
        PREFER_LANGUAGE_TEXT,
        PREFER_BANDWIDTH,
        PREFER_AV,
        START_NEARESTBW,
        USERAGENT_STRING,
        IGNORE_CEA608_TEXTMODE_COMMAND,
        ENABLE_WEBVTT,
        WEBVTT_WAITOPEN,
        HLS_RUNMODE,
        ENABLE_CEA708,
        SUPPORT_EYE_PLEASER,
        ENABLE_TRACKDOWN,
        TRACKDOWN_VIDEO_RATIO,
        INITIAL_BUFFERING_DURATION,
        RE_BUFFERING_DURATION,
        AS_EARCOMFORT_AVAILABILITY
    }

    /** An engine error code. */
    public static class NexErrorCode {
        private final int code;

        private NexErrorCode(int code) {
            this.code = code;
        }

        public static NexErrorCode fromIntegerValue(int code) {
            return new NexErrorCode(code);
        }

        public int getIntegerCode() {
            return code;
        }

        public String getDesc() {
            return "NexPlayer error 0x" + Integer.toHexString(code);
        }
    }

    /** Engine events; the short names are the engine's, the long ones a readable set of the same events. */
    public interface IListener {
        void a(NexPlayer player);
        void a(NexPlayer player, NexErrorCode code);
        void a(NexPlayer player, int command, int result, int param1, int param2);
        void a(NexPlayer player, int currentTime);
        void b(NexPlayer player, int state, int reason);
        void c(NexPlayer player, int timerType, int elapsed);
        void d(NexPlayer player, int timerType, int remains);
        void b(NexPlayer player, int errorInfo);
        void d(NexPlayer player, int errorInfo);
        void c(NexPlayer player, int errorInfo);
        void g(NexPlayer player);
        void e(NexPlayer player, int percent);
        void h(NexPlayer player);
        void e(NexPlayer player, int sampleRate, int channels);
        void j(NexPlayer player);
        void c(NexPlayer player);
        void i(NexPlayer player);
        void b(NexPlayer player);
        void k(NexPlayer player);
        void a(NexPlayer player, int pts, int levelNumber);
        void d(NexPlayer player);
        void e(NexPlayer player);
        void f(NexPlayer player);
        void a(NexPlayer player, int audioPts, int videoPts, long audioFms, long videoFms);
        String a(NexPlayer player, int param, Object obj);
        void a(NexPlayer player, int param, NexClosedCaption caption);
        void a(NexPlayer player, int param1, int param2, Object obj);
        void a(NexPlayer player, int param1, int param2, int param3);
        void a(NexPlayer player, String data);
        void a(NexPlayer player, NexPictureTimingInfo[] infos);
        void a(NexPlayer player, int param1, int param2, int param3, Object obj);
        void a(NexPlayer player, String path, int elapsed);
        void b(NexPlayer player, String data);
        void f(NexPlayer player, int textRendererType);
        void m(NexPlayer player);
        void l(NexPlayer player);
        void f(NexPlayer player, int param1, int param2);
        void i(NexPlayer player, int param1, int param2);
        void g(NexPlayer player, int param1, int param2);
        void a(NexPlayer player, NexID3TagInformation tag);
        void g(NexPlayer player, int result);
        void h(NexPlayer player, int reason, int result);

        default void onEndOfContent(NexPlayer player) {}
        default void onError(NexPlayer player, NexErrorCode code) {}
        default void onTime(NexPlayer player, int currentTime) {}
        default void onStateChanged(NexPlayer player, int state, int reason) {}
        default void onRecording(NexPlayer player, int timerType, int elapsed) {}
        default void onTimeshift(NexPlayer player, int timerType, int remains) {}
        default void onRecordingErr(NexPlayer player, int errorInfo) {}
        default void onTimeshiftErr(NexPlayer player, int errorInfo) {}
        default void onRecordingEnd(NexPlayer player, int errorInfo) {}
        default void onBufferingBegin(NexPlayer player) {}
        default void onBuffering(NexPlayer player, int percent) {}
        default void onBufferingEnd(NexPlayer player) {}
        default void onAudioRenderCreate(NexPlayer player, int sampleRate, int channels) {}
        default void onStartAudioTask(NexPlayer player) {}
        default void onAudioRenderDelete(NexPlayer player) {}
        default void onStartVideoTask(NexPlayer player) {}
        default void onSignalStatusChanged(NexPlayer player, int pts, int levelNumber) {}
        default void onRTSPCommandTimeOut(NexPlayer player) {}
        default void onPauseSupervisionTimeOut(NexPlayer player) {}
        default void onDataInactivityTimeOut(NexPlayer player) {}
        default void onTextRenderInit(NexPlayer player, int textRendererType) {}
        default void onStatusReport(NexPlayer player, int param1, int param2) {}
    }

    /** Video renderer events. */
    public interface IVideoRendererListener {
        void a(NexPlayer player, int param1, int param2, Object obj);
        void a(NexPlayer player, int param1, int param2, int param3, Object obj);
        void a(NexPlayer player);
        void b(NexPlayer player);
        void c(NexPlayer player);
    }

    private boolean initialized;
    private IListener listener;
    private NexALFactory factory;

    public int setLicenseBuffer(String licence) {
        return -1;
    }

    public void setNexALFactory(NexALFactory factory) {
        this.factory = factory;
    }

    /**
     * Sets only a flag in this stub and always returns true, whereas the engine's init sets up its
     * native player and reports failure through the result.
     */
    public boolean init(Context context, int logLevel) {
        initialized = true;
        return true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void setDebugLogs(int codecLevel, int rendererLevel, int protocolLevel) {
    }

    /**
     * In this stub nothing is opened, 0 is returned and no IListener method is ever called. The
     * NexPlayer engine opens the content and reports the outcome through its listener.
     */
    public int open(String path, String subtitlePath, String externalPdPath, int openMode, int transportType, int bufferingTime) {
        return 0;
    }

    public int start(int position) {
        return 0;
    }

    public int pause() {
        return 0;
    }

    public int resume() {
        return 0;
    }

    public int stop() {
        return 0;
    }

    public int close() {
        return 0;
    }

    /**
     * The position is ignored in this stub, so getState and any time callback stay as they were.
     */
    public int seek(int position) {
        return 0;
    }

    /** @return 0: no player state */
    public int getState() {
        return 0;
    }

    public void release() {
        initialized = false;
    }

    /**
     * Returns a new object with every field 0 on each call in this stub, where the engine
     * describes the open content's media type, video size and codec.
     */
    public NexContentInformation getContentInfo() {
        return new NexContentInformation();
    }

    public int getContentInfoInt(int index) {
        return 0;
    }

    public void setProperty(NexProperty property, int value) {
    }

    public void setProperty(NexProperty property, String value) {
    }

    /**
     * Always 0 in this stub, since setProperty drops its value; the engine returns the property's
     * current setting.
     */
    public int getProperty(NexProperty property) {
        return 0;
    }

    public void setProperties(int property, int value) {
    }

    public void setProperties(int property, String value) {
    }

    public int playspeedcontrol(int speed) {
        return 0;
    }

    public void audioSetParam(int param1, int param2, int param3) {
    }

    public int GetRenderMode() {
        return 0;
    }
}
