/*
 * Wraps a NexPlayer engine behind the Ncg2Player API so callers can play NCG-protected, HLS and
 * unprotected media through one interface. init() loads the saved PlayerConfig, loads the engine
 * library, inserts a NexVideoRenderer into the player layout, then creates, licenses and
 * configures the engine and attaches playerListener. setDataSource() detects the content type, and
 * resolvePlaybackUrl() either registers the source with the agent's local web server or passes it
 * through; the open call is then posted to the UI thread. Results arrive later in playerListener,
 * which records duration and video size, drives the seek bookkeeping, notifies the base class's
 * listeners and forwards most events to an optional userListener. Control methods turn nonzero
 * engine codes into Ncg2Exception and rethrow them unchecked through sneakyThrow; display methods
 * compute the renderer's output rectangle from the surface and video sizes.
 */
package com.privofen.ncg2.playerlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2LocalWebServer;
import com.nexstreaming.nexplayerengine.GLRenderer;
import com.nexstreaming.nexplayerengine.NexALFactory;
import com.nexstreaming.nexplayerengine.NexClosedCaption;
import com.nexstreaming.nexplayerengine.NexContentInformation;
import com.nexstreaming.nexplayerengine.NexID3TagInformation;
import com.nexstreaming.nexplayerengine.NexPictureTimingInfo;
import com.nexstreaming.nexplayerengine.NexPlayer;
import com.nexstreaming.nexplayerengine.NexVideoRenderer;

import java.io.File;
import java.security.InvalidParameterException;

/**
 * Holds one engine, one renderer and one engine-layer factory per instance; fields such as
 * playbackPosition, playing and the seek flags are written both by the public control methods and
 * by engine callbacks.
 */
@SuppressLint("DefaultLocale")
class NexPlayerAdapter extends Ncg2Player implements NexPlayer.IVideoRendererListener {
    private static final String LOG_TAG = "NcgNexPlayer";

    /**
     * Shared by every instance because it is static; the no-argument Handler binds to the Looper
     * of the thread that first initializes this class, so that thread must have one. Engine
     * callbacks post their UI-side follow-up work here.
     */
    public static final Handler mainHandler = new Handler();

    /**
     * Optional second receiver of engine events; while null, events reach only the base class's
     * mNcgPlayerListener.
     */
    private NexPlayer.IListener userListener;

    private NexPlayer nexPlayer;
    private NexVideoRenderer videoRenderer;
    private NexALFactory alFactory;
    /**
     * Last known position in ms: set by the time callback and by seek(), reset to 0 by stop(), and
     * used as the start offset by start().
     */
    private int playbackPosition;
    /**
     * Kept in a field because the open Runnable posted by setDataSource() reads it later on the UI
     * thread.
     */
    private String localUrlToPlay;
    /**
     * Passed to open(): 0 when the resolved play type is LocalNoneDRM, otherwise 1.
     */
    private int openMode;
    /**
     * Stays 0 until an OPEN completion with result 0 fills it from getContentInfoInt(1).
     */
    private int duration;
    /**
     * Tracks the last control call rather than querying the engine: start() and resume() set it,
     * while pause(), suspend(), stop(), reset() and a STOP completion clear it.
     */
    private boolean playing;

    public int reservedInt1;
    public int reservedInt2;

    /**
     * Moved between PlaybackState values inside the async-command callback; the STOP completion
     * checks it to decide whether to close the engine.
     */
    private PlaybackState state = PlaybackState.START_PLAY;
    private NexContentInformation contentInfo = null;
    /**
     * Set when a pending seek had to pause the engine first, so the next media-stream or seek
     * completion knows to resume it.
     */
    private boolean pausedForSeek = false;
    /**
     * When true, the next SEEK completion that reaches its branch posts a pause to the main
     * handler and clears the flag.
     */
    private boolean pauseAfterSeek = false;
    /**
     * -1 means no queued seek; any value of 0 or more is issued and reset to -1 by the next SEEK
     * completion.
     */
    private int pendingSeekPosition = -1;
    /**
     * Written by resolvePlaybackUrl() and setDataSourceHLS(); setDataSource() reads it right after
     * resolving to choose openMode.
     */
    private ContentPlayType contentPlayType;
    /**
     * Null until init() creates and loads it; loadEngineLibrary(), setupVideoRenderer() and
     * applyPlayerProperties() all read it, so none of them may run first.
     */
    private PlayerConfig config;

    private enum PlaybackState { START_PLAY, BEGINNING_OF_COMPLETE, END_OF_COMPLETE, FINISH_ACTIVITY, BEGINNING_OF_ONERROR, END_OF_ONERROR }

    /**
     * Only hands the activity, layout and path to the base class; the engine, renderer and config
     * do not exist until init() runs.
     */
    public NexPlayerAdapter(Activity activity, FrameLayout playerArea, String sdcardAbsolutePath) throws Ncg2Exception {
        super(activity, playerArea, sdcardAbsolutePath);
    }

    /**
     * NexPlayer instance.
     * @return NexPlayer instance
     */
    public NexPlayer getNexPlayer() {
        // Returns null until init() has run.
        return nexPlayer;
    }

    /**
     * The registered {@link NexPlayer.IListener} receive NexPlayer's events. (e.g: onError)
     * @param listener The registered listener
     */
    public void setPlayerListener(NexPlayer.IListener listener) {
        // Can be replaced or cleared with null at any time; each callback reads the field when it
        // fires.
        this.userListener = listener;
    }

    /**
     * Maps the caller's source to the URL the engine opens, branching on mContentType, which
     * setDataSource() must set beforehand. As a side effect it sets contentPlayType, and for most
     * NCG and some unprotected inputs it registers the source with the agent's local web server.
     */
    private String resolvePlaybackUrl(String inputUrl, String pathToUse, long fileSize) throws Ncg2Exception {
        Log.i(LOG_TAG, "[setReadyForNcgPlayback] Org URL : " + inputUrl);

        // Null or empty input is rejected before any server registration happens.
        if (inputUrl == null || inputUrl.length() == 0)
            throw new InvalidParameterException();

        // The check is a case-insensitive prefix test, so "https" URLs also count as HTTP here.
        boolean isHTTP = inputUrl.toLowerCase().startsWith("http");

        String resultUrl;

        // The default branch leaves contentPlayType as it was, so it keeps the value from an
        // earlier call. setDataSource() reads it afterwards to choose openMode.
        switch (mContentType) {
            case NCG:
                // A nonzero fileSize sends even a local NCG path through the progressive-download
                // type. For example, a local path with fileSize 1048576 is registered with
                // addLocalFilePathForPlayback() and marked ProgressiveDownload. The same path with
                // fileSize 0 is registered the same way and also served through the local server.
                if (isHTTP || fileSize != 0) {
                    if (fileSize != 0)
                        Log.i(LOG_TAG, "[setReadyForNcgPlayback] the parameter fileSize is set. (" + fileSize + ")");

                    contentPlayType = ContentPlayType.ProgressiveDownload;

                    if (isHTTP) {
                        resultUrl = mNcgAgent.getLocalWebServer().addProgressiveDownloadUrlForPlayback(inputUrl);
                    }
                    else {
                        resultUrl = mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(inputUrl, pathToUse, fileSize);
                    }
                }
                else {
                    contentPlayType = ContentPlayType.ProgressiveDownload;
                    resultUrl = mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(inputUrl, pathToUse, fileSize);
                }

                break;
            // Takes the local server from the factory's shared agent instance rather than from
            // mNcgAgent.
            case HLS:
                contentPlayType = ContentPlayType.HLS;

                Ncg2Agent ncgManager = Ncg2PlayerLibFactory.getNcgAgentInstance();

                // A URL already pointing at the loopback address is used as is, so a URL produced
                // by the local server is not registered a second time.
                if (!inputUrl.startsWith("http://127.0.0.1"))
                    resultUrl = ncgManager.getLocalWebServer().addHttpLiveStreamUrlForPlayback(inputUrl);
                else
                    resultUrl = inputUrl;

                // An empty or null result from registration becomes an Ncg2Exception, which
                // setDataSource() rethrows to its caller.
                if (resultUrl == null || resultUrl.length() == 0)
                    throw new Ncg2Exception("NCG_HLS_SetM3U8URL() Failed! URL : [" + inputUrl + "]");

                break;

            // Three outcomes: an HTTP URL plays directly as HttpNoneDRM; a local path with
            // fileSize 2048 is served through the local server, also as HttpNoneDRM; a local path
            // with fileSize 0 plays directly as LocalNoneDRM, which later makes openMode 0.
            case NONE_NCG_DRM:
                if (isHTTP)
                {
                    resultUrl = inputUrl;
                    contentPlayType = ContentPlayType.HttpNoneDRM;
                }
                else if (fileSize != 0)
                {
                    resultUrl = mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(inputUrl, pathToUse, fileSize);
                    contentPlayType = ContentPlayType.HttpNoneDRM;
                }
                else
                {
                    resultUrl = inputUrl;
                    contentPlayType = ContentPlayType.LocalNoneDRM;
                }
                break;

            default:
                resultUrl = inputUrl;
                break;
        }

        return resultUrl;
    }

    /**
     * Sets the renderer's output rectangle in its own coordinates; x and y can be negative when
     * the video is larger than the surface.
     */
    private void setVideoPosition(int x, int y, int width, int height) {
        Log.d(LOG_TAG, "setVideoPosition() ++");
        videoRenderer.setOutputPos(x, y, width, height);
    }

    /**
     * Read only by loadEngineLibrary(), so setSwCodecMode() has an effect only if it is called
     * before init().
     */
    private boolean swCodecMode = false;

    /**
     * Loads the engine library at most once per process, as reported by
     * PlayerEnginePreLoader.isLoaded(). The codec mode passed is 2 when the config asks for the
     * default, otherwise config.codecMode, and 1 whenever swCodecMode is set.
     */
    private void loadEngineLibrary() {
        if (!PlayerEnginePreLoader.isLoaded()) {
            Log.d(LOG_TAG, "Load NexPlayerEngine Library");
            int useHwCodecMode;
            if (config.useDefaultCodecMode) {
                useHwCodecMode = 2;
            } else {
                useHwCodecMode = config.codecMode;
            }

            // Checked last, so a software-codec request overrides both the default and the
            // configured mode.
            if (swCodecMode) {
                useHwCodecMode = 1;
            }


            PlayerEnginePreLoader.Load(mActivity.getApplicationInfo().dataDir + "/", mActivity, useHwCodecMode);
        }
    }

    /**
     * Initial buffering in ms handed to every open(); setDataSourceHLS() overwrites it, so later
     * setDataSource() calls also use the HLS value.
     */
    int initialBufferingMs = 5000;
    /**
     * Creates a renderer that fills the player layout and attaches listeners that reapply
     * keep-ratio fullscreen. It has to run before initNexPlayer(), which binds the renderer to the
     * engine.
     */
    private void setupVideoRenderer() {
        videoRenderer = new NexVideoRenderer(mActivity);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoRenderer.setLayoutParams(lp);

        // Index 0 places the renderer beneath any views already in the layout.
        mPlayerRelativeLayout.addView(videoRenderer, 0);

        // config.pixelFormat 1 selects screen format 4; every other value selects 1.
        if (config.pixelFormat == 1)
            videoRenderer.setScreenPixelFormat(4);
        else
            videoRenderer.setScreenPixelFormat(1);

        // Three of the four renderer callbacks reapply FullScreenWithKeepRatio; a() first copies
        // the renderer's current video size so the new rectangle uses it.
        videoRenderer.setListener(new NexVideoRenderer.IListener() {

            @Override
            public void b() {
                setDisplayMode(DisplayMode.FullScreenWithKeepRatio);
            }

            @Override
            public void d() {

            }

            @Override
            public void c() {
                setDisplayMode(DisplayMode.FullScreenWithKeepRatio);
            }

            @Override
            public void a() {
                Point point = new Point();
                videoRenderer.getVideoSize(point);
                mVideoWidth = point.x;
                mVideoHeight = point.y;

                setDisplayMode(DisplayMode.FullScreenWithKeepRatio);
            }
        });
    }

    /**
     * Stores the GL surface size and reapplies the last display mode, if any was set.
     * setDisplayMode() then re-reads the size from the renderer view whenever that view has been
     * laid out.
     */
    GLRenderer.IListener surfaceListener = new GLRenderer.IListener() {
        @Override
        public void a(int width, int height) {
            mSurfaceWidth = width;
            mSurfaceHeight = height;
            Log.d(LOG_TAG, "GLsurfaceChanged called width : " + width + "   height : " + height);

            if (mLastDisplayMode != null)
                setDisplayMode(mLastDisplayMode);
        }
    };

    /**
     * Receives every engine event. Completion, error, async-command, time and buffering events
     * update this adapter and the base class's listeners; most others are only forwarded to
     * userListener when it is set, and several are ignored.
     */
    private NexPlayer.IListener playerListener = new NexPlayer.IListener() {
        @Override
        public void a(NexPlayer player) {
            if (nexPlayer.getState() == 3) {
                nexPlayer.stop();
            }

            if (mNcgPlayerListener.mCompletionListener != null) {
                mNcgPlayerListener.mCompletionListener.onCompletion(NexPlayerAdapter.this);
            }

            if (userListener != null) {
                userListener.onEndOfContent(player);
            }
        }

        @Override
        public void a(NexPlayer player, NexPlayer.NexErrorCode code) {
            String message = code.getDesc();
            Log.d(LOG_TAG, (message == null) ? "Unknown error." : message);

            mLastErrorMessage = code.getDesc();
            callOnError(NexPlayerAdapter.this, code.getIntegerCode(), 0);
            if (userListener != null) {
                userListener.onError(player, code);
            }
        }

        @Override
        public void a(NexPlayer player, int cmd, int result, int arg2, int arg3) {
            Log.d(LOG_TAG, "onAsyncCmdComplete : command : " + cmd + ", result : " + result);

            switch (cmd) {
                // On success this marks the adapter ready, reads the duration and snapshots the
                // content info, then hands the UI-side work to mainHandler; on failure the result
                // goes through the error callback above.
                case 1:
                case 2:
                    Log.d(LOG_TAG, "onAsyncCmdComplete : OPEN");
                    state = PlaybackState.BEGINNING_OF_COMPLETE;
                    if (result == 0) {

                        mIsReadyToPlay = true;
                        duration = nexPlayer.getContentInfoInt(1);

                        contentInfo = nexPlayer.getContentInfo();

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // When mMediaType is 1, the video size is left as it was
                                    // rather than taken from the content info.
                                    if (contentInfo.mMediaType != 1) {
                                        mVideoWidth = contentInfo.mVideoWidth;
                                        mVideoHeight = contentInfo.mVideoHeight;
                                    }

                                    if (mNcgPlayerListener.mPreparedListener != null)
                                        mNcgPlayerListener.mPreparedListener.onPrepared(NexPlayerAdapter.this);

                                } catch (Throwable e) {
                                    Log.d(LOG_TAG, "Exception - onAsyncCmdComplete : OPEN : " + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {
                        a(player, NexPlayer.NexErrorCode.fromIntegerValue(result));
                    }
                    break;

                // Closing is posted to mainHandler and happens only when state is
                // BEGINNING_OF_ONERROR; playing is cleared on every STOP completion.
                case 8:
                    Log.d(LOG_TAG, "onAsyncCmdComplete : STOP");
                    if (state == PlaybackState.BEGINNING_OF_ONERROR) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                nexPlayer.close();
                                state = PlaybackState.END_OF_ONERROR;
                            }
                        });
                    }
                    playing = false;
                    break;
                // Properties 2001 to 2003 are written after every start completion, whether it
                // succeeded or failed.
                case 5:
                case 6:
                    Log.d(LOG_TAG, "onAsyncCmdComplete : START");
                    state = PlaybackState.BEGINNING_OF_COMPLETE;
                    nexPlayer.setProperties(2001, 20);
                    nexPlayer.setProperties(2002, 0);
                    nexPlayer.setProperties(2003, 0);
                    if (result == 0) {
                        mIsReadyToPlay = true;
                    } else {
                        Log.d(LOG_TAG, "onAsyncCmdComplete Start Fail : " + result);
                        a(player, NexPlayer.NexErrorCode.fromIntegerValue(result));
                    }
                    if (state == PlaybackState.BEGINNING_OF_COMPLETE)
                        state = PlaybackState.END_OF_COMPLETE;
                    break;

                // Refreshes the content snapshot and resumes playback if a pending seek had paused
                // it.
                case 49:
                    Log.d(LOG_TAG, "onAsyncCmdComplete : SET_MEDIA_STREAM");

                    state = PlaybackState.BEGINNING_OF_COMPLETE;
                    contentInfo = nexPlayer.getContentInfo();

                    if (pausedForSeek) {
                        nexPlayer.resume();
                    }
                    pausedForSeek = false;

                    if (state == PlaybackState.BEGINNING_OF_COMPLETE) {
                        state = PlaybackState.END_OF_COMPLETE;
                    }

                    // Only this exact argument pair clears the canvas; any other pair ends the
                    // case here.
                    if ((arg2 == 0) && (arg3 == -2)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                videoRenderer.clearCanvas();
                            }
                        });
                    } else {
                        break;
                    }
                    // After clearing the canvas, continues into the seek handling below.

                case 11:
                    // Branches are tried in order. For example, with pendingSeekPosition 5000 and
                    // state 3, the engine is paused, pausedForSeek becomes true, seek(5000) is
                    // issued and the field returns to -1; the completion of that seek then
                    // normally resumes through one of the later branches.
                    Log.d(LOG_TAG, "onAsyncCmdComplete : SEEK");
                    if (pendingSeekPosition > -1) {
                        if (nexPlayer.getState() == 3) {
                            nexPlayer.pause();
                            pausedForSeek = true;
                        }
                        nexPlayer.seek(pendingSeekPosition);
                        pendingSeekPosition = -1;
                    } else if (nexPlayer.getState() == 4) {
                        if (pausedForSeek) {
                            nexPlayer.resume();
                            pausedForSeek = false;
                        }
                    } else if (pauseAfterSeek) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                nexPlayer.pause();
                                pauseAfterSeek = false;
                            }
                        });
                    } else if (pausedForSeek) {
                        nexPlayer.resume();
                        pausedForSeek = false;
                    }
                    // Fires on every SEEK completion, including the one that has just issued a
                    // queued seek.
                    if (mNcgPlayerListener.mSeekCompleteListener != null)
                        mNcgPlayerListener.mSeekCompleteListener.onSeekComplete(NexPlayerAdapter.this);
                    break;

            }
        }

        @Override
        public void a(NexPlayer player, int currentTime) {
            playbackPosition = currentTime;
            if (userListener != null) {
                userListener.onTime(player, currentTime);
            }
        }

        // This callback and the six after it only forward their arguments to userListener when it
        // is set.
        @Override
        public void b(NexPlayer player, int state, int reason) {
            if (userListener != null) {
                userListener.onStateChanged(player, state, reason);
            }
        }

        @Override
        public void c(NexPlayer player, int timerType, int elapsed) {
            if (userListener != null) {
                userListener.onRecording(player, timerType, elapsed);
            }
        }

        @Override
        public void d(NexPlayer player, int timerType, int remains) {
            if (userListener != null) {
                userListener.onTimeshift(player, timerType, remains);
            }
        }

        @Override
        public void b(NexPlayer player, int errorInfo) {
            if (userListener != null) {
                userListener.onRecordingErr(player, errorInfo);
            }
        }

        @Override
        public void d(NexPlayer player, int errorInfo) {
            if (userListener != null) {
                userListener.onTimeshiftErr(player, errorInfo);
            }
        }

        @Override
        public void c(NexPlayer player, int errorInfo) {
            if (userListener != null) {
                userListener.onRecordingEnd(player, errorInfo);
            }
        }

        @Override
        public void g(NexPlayer player) {
            if (mNcgPlayerListener.mBufferingUpdateListener != null)
                mNcgPlayerListener.mBufferingUpdateListener.onBufferingUpdate(NexPlayerAdapter.this, 0);

            if (userListener != null) {
                userListener.onBufferingBegin(player);
            }
        }

        @Override
        public void e(NexPlayer player, int percent) {
            if (mNcgPlayerListener.mBufferingUpdateListener != null)
                mNcgPlayerListener.mBufferingUpdateListener.onBufferingUpdate(NexPlayerAdapter.this, percent);

            if (userListener != null) {
                userListener.onBuffering(player, percent);
            }
        }

        @Override
        public void h(NexPlayer player) {
            if (mNcgPlayerListener.mBufferingUpdateListener != null)
                mNcgPlayerListener.mBufferingUpdateListener.onBufferingUpdate(NexPlayerAdapter.this, 100);

            if (userListener != null) {
                userListener.onBufferingEnd(player);
            }
        }

        @Override
        public void e(NexPlayer player, int sampleRate, int channels) {
            Log.d(LOG_TAG, "onAudioRenderCreate() ++");
            if (userListener != null) {
                userListener.onAudioRenderCreate(player, sampleRate, channels);
            }
        }

        @Override
        public void j(NexPlayer player) {
            Log.d(LOG_TAG, "onAudioRenderPrepared() ++");
        }

        @Override
        public void c(NexPlayer player) {
            if (userListener != null) {
                userListener.onStartAudioTask(player);
            }
        }

        @Override
        public void i(NexPlayer player) {
            if (userListener != null) {
                userListener.onAudioRenderDelete(player);
            }
        }

        @Override
        public void b(NexPlayer player) {
            if (userListener != null) {
                userListener.onStartVideoTask(player);
            }
        }

        @Override
        public void k(NexPlayer player) {
        }

        @Override
        public void a(NexPlayer player, int pts, int levelNumber) {
            if (userListener != null) {
                userListener.onSignalStatusChanged(player, pts, levelNumber);
            }
        }

        @Override
        public void d(NexPlayer player) {
            if (player.getState() == 3) {
                player.stop();
            }

            if (userListener != null) {
                userListener.onRTSPCommandTimeOut(player);
            }
        }

        @Override
        public void e(NexPlayer player) {
            if (player.getState() == 3) {
                player.stop();
            }

            if (userListener != null) {
                userListener.onPauseSupervisionTimeOut(player);
            }
        }

        @Override
        public void f(NexPlayer player) {
            if (player.getState() == 3) {
                player.stop();
            }

            if (userListener != null) {
                userListener.onDataInactivityTimeOut(player);
            }
        }

        @Override
        public void a(NexPlayer player, int audioPts, int videoPts, long audioFMS, long videoFMS) {
        }

        @Override
        public String a(NexPlayer player, int unused1, Object unused2) {
            return "";
        }

        @Override
        public void a(NexPlayer player, int unused1, NexClosedCaption unused2) {

        }

        @Override
        public void a(NexPlayer player, int unused1, int unused2, Object unused3) {

        }


        @Override
        public void a(NexPlayer player, int resultValue1, int resultValue2, int resultValue3) {
        }

        @Override
        public void a(NexPlayer player, String jsonMetaData) {
        }

        @Override
        public void a(NexPlayer player, NexPictureTimingInfo[] picTimingInfoArray) {
        }

        @Override
        public void a(NexPlayer player, int unused1, int unused2, int unused3, Object unused4) {

        }

        @Override
        public void a(NexPlayer player, String filePath, int elapsed) {
        }

        @Override
        public void b(NexPlayer player, String extData) {
        }

        @Override
        public void f(NexPlayer player, int textRendererType) {
            if (userListener != null) {
                userListener.onTextRenderInit(player, textRendererType);
            }
        }

        @Override
        public void m(NexPlayer player) {
        }

        @Override
        public void l(NexPlayer player) {
        }

        @Override
        public void f(NexPlayer player, int resultValue1, int resultValue2) {
            if (userListener != null) {
                userListener.onStatusReport(player, resultValue1, resultValue2);
            }
        }

        @Override
        public void i(NexPlayer player, int resultValue1, int resultValue2) {
        }

        @Override
        public void g(NexPlayer player, int resultValue1, int resultValue2) {
        }

        @Override
        public void a(NexPlayer player, NexID3TagInformation id3Tag) {

        }

        @Override
        public void g(NexPlayer player, int result) {

        }

        @Override
        public void h(NexPlayer player, int reason, int resultValue) {

        }
    };

    /**
     * Pushes the loaded config into the engine; initNexPlayer() calls it after the engine's own
     * init() succeeds, because the engine must exist and be initialized first.
     */
    private void applyPlayerProperties() {
        // The config value is scaled by 1000 before being set, so a maxBandwidth of 2000 becomes
        // 2000000.
        nexPlayer.setProperty(NexPlayer.NexProperty.MAX_BW, config.maxBandwidth * 1000);
        nexPlayer.setProperty(NexPlayer.NexProperty.TIMESTAMP_DIFFERENCE_VDISP_WAIT, config.vdispWaitDifference);
        nexPlayer.setProperty(NexPlayer.NexProperty.TIMESTAMP_DIFFERENCE_VDISP_SKIP, config.vdispSkipDifference);
        // The float offset is scaled by 1000 and truncated, so 0.25 becomes 250 and 0.0015 becomes
        // 1.
        nexPlayer.setProperty(NexPlayer.NexProperty.AV_SYNC_OFFSET, (int) (config.avSyncOffset * 1000.0F));
        nexPlayer.setProperty(NexPlayer.NexProperty.PREFER_LANGUAGE_AUDIO, config.preferredAudioLanguage);
        nexPlayer.setProperty(NexPlayer.NexProperty.PREFER_LANGUAGE_TEXT, config.preferredTextLanguage);
        // These four are fixed values set on every init, whatever the config says.
        nexPlayer.setProperty(NexPlayer.NexProperty.PREFER_BANDWIDTH, 100);
        nexPlayer.setProperty(NexPlayer.NexProperty.PREFER_AV, 1);
        nexPlayer.setProperty(NexPlayer.NexProperty.START_NEARESTBW, config.startNearestBandwidth);
        nexPlayer.setProperty(NexPlayer.NexProperty.USERAGENT_STRING, "User-Agent: NcgNexPlayer");

        // Each of the following is written only when its config flag asks for it; otherwise the
        // property is not set here at all.
        if (config.ignoreCea608TextModeCommand) {
            nexPlayer.setProperty(NexPlayer.NexProperty.IGNORE_CEA608_TEXTMODE_COMMAND, 1);
        }

        if (!config.enableWebVtt) {
            nexPlayer.setProperty(NexPlayer.NexProperty.ENABLE_WEBVTT, 0);
        }

        if (!config.webVttWaitOpen) {
            nexPlayer.setProperty(NexPlayer.NexProperty.WEBVTT_WAITOPEN, 0);
        }

        if (!config.defaultHlsRunMode) {
            nexPlayer.setProperty(NexPlayer.NexProperty.HLS_RUNMODE, 1);
        }

        if (config.captionMode == 1) {
            nexPlayer.setProperty(NexPlayer.NexProperty.ENABLE_CEA708, 1);
        }

        if (!config.supportEyePleaser) {
            nexPlayer.setProperty(NexPlayer.NexProperty.SUPPORT_EYE_PLEASER, 0);
        }

        if (config.enableTrackDown) {
            nexPlayer.setProperty(NexPlayer.NexProperty.ENABLE_TRACKDOWN, 1);
            nexPlayer.setProperty(NexPlayer.NexProperty.TRACKDOWN_VIDEO_RATIO, config.trackDownVideoRatio);
        }

        // Both properties 9 and 10 receive the same truncated ms value, so 2.5 becomes 2500; a
        // value of exactly 0.0 leaves both unset.
        if (config.bufferingDuration != 0.0) {
            nexPlayer.setProperties(9, (int) (config.bufferingDuration * 1000.0));
            nexPlayer.setProperties(10, (int) (config.bufferingDuration * 1000.0));
        }

        if (config.writeLogToFile) {
            // mkdir() creates only the final path element and its boolean result is ignored, so
            // the log path is set even if the directory could not be made.
            File f = new File(config.logFilePath);

            if (!f.exists()) {
                f.mkdir();
            }

            nexPlayer.setProperties(36, 18);
            nexPlayer.setProperties(37, config.logFilePath);
        }
    }

    @SuppressLint("NewApi")
    private boolean initNexPlayer() {
        nexPlayer = new NexPlayer();
        alFactory = new NexALFactory();
        System.gc();

        // The level stays -1 when the agent's logging is disabled; otherwise one specific package
        // name gets level 2 and every other package uses PlayerStateHolder.sharedValue.
        int logLevel = -1;
        if (mNcgAgent.isEnabledLog()) {
            if ((mActivity.getPackageName().compareTo("com.nhn.android.navertv")) == 0)
                logLevel = 2;
            else
                logLevel = PlayerStateHolder.sharedValue;
        }
        int cpuCores = 1;
        if (!alFactory.init(mActivity, Build.MODEL, config.alFactoryMode, logLevel, cpuCores)) {
            return false;
        }

        // Create and initialize NexPlayer Instance
        String xmlParamStr = getLicenseXml();
        // Any nonzero return from setLicenseBuffer aborts initialization before the engine's own
        // init() runs.
        int ret = nexPlayer.setLicenseBuffer(xmlParamStr);

        if (ret != 0) {
            return false;
        }

        nexPlayer.setNexALFactory(alFactory);
        if (!nexPlayer.init(mActivity, logLevel))
            return false;

        // Apply properties to NexPlayer instance.
        applyPlayerProperties();

        // Set Listener.
        nexPlayer.setListener(playerListener);

        // Reads mIsSecureSurfaceView here, so setSecure() only matters if it is called before
        // init().
        videoRenderer.setSurfaceSecure(mIsSecureSurfaceView);
        videoRenderer.init(nexPlayer);
        videoRenderer.setVisibility(View.VISIBLE);

        return true;
    }

    //
    // Render Controls
    //
    private void clearRenderState() {
    }

    /**
     * Centres the video at its native size. For example, a 1280x720 video on a 1920x1080 surface
     * gets offsets (320, 180); a larger video gets negative offsets and overflows the surface.
     */
    private void setOriginalSize() {
        int offsetY = (mSurfaceHeight - mVideoHeight) / 2;
        int offsetX = (mSurfaceWidth - mVideoWidth) / 2;

        Log.d(LOG_TAG, "ORIGINAL_SIZE : " + offsetX + " " + offsetY + " " + mVideoWidth + " " + mVideoHeight + " ");

        setVideoPosition(offsetX, offsetY, mVideoWidth, mVideoHeight);

    }

    /**
     * Scales the video by the smaller of the two surface/video ratios and centres it. For example,
     * a 1920x1080 video on a 1080x1920 surface uses factor 0.5625, giving 1080x607 at offset (0,
     * 656).
     */
    private void setFillScreenSize() {
        float sx = (float) mSurfaceWidth / mVideoWidth;
        float sy = (float) mSurfaceHeight / mVideoHeight;
        float scaleFactor = Math.min(sx, sy);
        int scaledw = (int) (mVideoWidth * scaleFactor);
        int scaledh = (int) (mVideoHeight * scaleFactor);
        int offsetY = (mSurfaceHeight - scaledh) / 2;
        int offsetX = (mSurfaceWidth - scaledw) / 2;

        Log.d(LOG_TAG, "FILLSCREEN : " + offsetX + " " + offsetY + " " + scaledw + " " + scaledh + " ");

        setVideoPosition(offsetX, offsetY, scaledw, scaledh);
    }


    //
    // NexPlayer
    //
    private String getLicenseXml() {
        // NexPlayer license.
        String xmlParamStr =
                "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n" +
                        "<NexPlayerLicense version=\"2.0\">\n" +
                        "\t<Config>\n" +
                        "\t\tjtXqgJxbiRC8wpyQvnnwGCdv1gE3+TBmFsTLrv8to01R/DkGBf0W/eEM63XfqvJ\n" +
                        "\t\tY+x1lVoKWNCRWludW1888Y+41wk6tWXzvfEDzEtZaK/hUJo65ott927dJ8oj/+32\n" +
                        "\t\txpZoSPUdOraSobdkxo0zxF8nV0GmnHDYc3Pz8lj7JXfWcM3k6eBYGMMShew+9miS\n" +
                        "\t\tkxrVHLmvQZnSBzrSCr5p599ktBRLFbPciD6mvbOIxGXAuy/pgQIt98cFj4Kr4bBX\n" +
                        "\t\t5/lnevJNDyzMCGnrZUrpeyb9LYm1Zn0SHMnAk/hw8q0kkRlcDtIpp33GWHLDHvpL\n" +
                        "\t\te8fnerzN7rmGz+9kssDNaCzGqR6pQLzN+FWMT8b0ExztFVx7t5mZPO58EMp1vzfE\n" +
                        "\t\thlEdhJkTOFOKknMVUVxq3JBAL3hkLYlMy8i1ZyJb4Hdqg95dUkIwOyi18EFxWYRC\n" +
                        "\t\t15wZTZHwhHKIMH4XNUwiA/wZPwHLweTuJXJurbHVImyJKTi0TyUf/cHZRk6DJo46\n" +
                        "\t\tnIVgmHqavQASHKCZ0kjFpYB4CYM7Bqy1JxLkdO8D1BZo0FDcEr6EiDeDwr0KvgjF\n" +
                        "\t\tq52LmXC4nRDKMroGYjAtaR2bnDl5aMJJecqqq70v5j35Od6l5OZQfx+nOkPts0MT\n" +
                        "\t\tQrxder3e6HFD8TGwY9AxQ2WvHHC++wWfxivIANYRUKp6WGlF4Z17EpMYZ33Pl2Ox\n" +
                        "\t\t1JzQgysEbanTjjMXDEqiSf6L8w7faMEoxJ+2kiS61Hu6wDepEru20wzHK2bO41N6\n" +
                        "\t\t002Q5EcrNBpcz9xEfydfnQqw2TbZTPYSONXsPx1452jDW9ENqMK1sEQYjgOl/kfk\n" +
                        "\t\tpw0k8/OckyCWPlAuaerjA+tbGKxdnJPUfL2G79sMUORBE8Gdch4IIk4JfDhHZVhY\n" +
                        "\t\tV9rR+7+DREZiKFDEiDZMXcGK10AsAbPeOaX8SULcE+5CR7RXaZaUHp99mpUL2pA+\n" +
                        "\t\t8jn/VUtAe5+g+H/JiElPGKWp/1lqM+kpI/sjdqy58qr07pnmlV3v75TDAN5FirZ6\n" +
                        "\t\tKaaID/rFcZmAUWCA1jfCjzhNKg5YjwDyUxoHB68VAtjqjEXPpPwd0Zds7gw20Nzi\n" +
                        "\t\t0lnBUeC1rQAoxi1CQeym8HdjndAdTm23dZ/oKLX+nSnEFlYrMcAHO3kOY4pHpBf1\n" +
                        "\t\tnVE/zcn4BpoUJ/gHpzfsj0NM65B5nvFLAGhQnF+M66t/nl+37bUQvIQBXcbkGzWA\n" +
                        "\t\tJh9c/I4S6KRCXWVyhBVHRWX/bvgxxePK7iT73gSkfoR3cDpNcNlyVG8avrqrg0Da\n" +
                        "\t\tb7JS+bgXAS4EkO0Eb7WKhXGgOfrlxjb+ieGRpoZyFbrIY0x/aCyvJA7jSbc8Fe4A\n" +
                        "\t\tT/zFVwTQKpA+QeelrxZZRR+lcU4261+3TAjgB3rq8GLLRWbn34DJ56/vDvXr7Rsa\n" +
                        "\t\tUFeEzuPCuom/nnnoBPWik6WJ5/LRmr2mTkQKUOiDLBlkqAwY1ifkl1ppNiNyvMR6\n" +
                        "\t\tqfA8G+n7gjJ9/Jc22jYqrD3VKjGn/zshduEv5JutzcfIMr2iuXY9+zlVQNMYNkMp\n" +
                        "\t\tsvs/W3srq8v0/nvQrZGmFfVLGxLwmFc6uqrk2QAKIk5nwBNEbMbNugUi9CF+FxeV\n" +
                        "\t\t73jMHWwcs5aC/sHluCGtyYS6QyHJRvihkpX4uxtRSHlvAP8vt3JvvNmXEe1/HHJg\n" +
                        "\t\tmTKb8ZZurKQ0UQNzEsdbLDhqyNLPJDLwPI+gPN89DbcxU/LNRyxRvCRW4nsCSo54\n" +
                        "\t\tHsibDM8AKAkPxGxA9FRa/FoIfZGCGY8TCN0HqvcUvkTPA47DfbbubIm2DkgLDk5V\n" +
                        "\t\tv/6etta5tOPcjjFfZ8qeG6ucU1Le2d0PIYaICkUMFwYKlG6N15y8N2joTdk/mULB\n" +
                        "\t\tDPO/pVm8Nctda+JJjAgEJClMPd/PBURhcOhN0jj3p5rmzzLr5jKRB8qyoU/bRPVq\n" +
                        "\t\tHmjtiIDzPvwcXmdkeHRuXENRYWJ1OPAsbQjy6QRWY0ecLPXXQF907s+gCi/hEwwh\n" +
                        "\t\tRCUTjsfjZj1oYO+0rlTdr+Fm4I+GeTpVvLe5UyHGjHX0duqmXzy5Eexr35bmJrTM\n" +
                        "\t\t929iM5z13/G46VcIC25QoLBX36/owLWVe+XBPAyToJ3AS/Q1Pn7O2ZR2bvLVz6Q3\n" +
                        "\t\txdty7luo5+qprpUvULF0JVwkt7Q+X1GWcw6fMd22j+nt27+RdVgVZAKwqfst90PY\n" +
                        "\t\t2UrMZJK/RgIeiwlqy9GyvGiXKVpu46EhliLvJzwa5yJsDTZl2STTi+mS+Redoa+x\n" +
                        "\t\tBIGl3SBUinKmhzBdTRqp55Zl+Qwu8slCBQaiF9DQJztgmL13nilYM5xcUNROZ0cW\n" +
                        "\t\tS07N4rkEDX2B/y5LB0lVVnqJmIy3KwLavUtGIMoJkNpN/06RbB6CpFAO2qUynBDN\n" +
                        "\t\txiP7EuH0hFREp/3niS8VsTn6q8S7rAf1EMYOgd7om00S5hZu7lSROVC3smfeDWg8\n" +
                        "\t\tDkGpsEiwEfB6owKgEGBlOoZ5S1s1TkAVtlJpCj976BDJOnKbwNPCSRNhaPz6QGoV\n" +
                        "\t\tc9tZRDPtpa8Ovad6+KEguL9MHQJknmOyzMaLnCxMaOYJ5dQwKM+GoxfwqQH5QGVA\n" +
                        "\t\tJLgBzLy+s9dXQdiOZ7Gj4jVOeHvo9Guq11FyxVgZq6OrTkdCCI/Mpz2APfDidzQN\n" +
                        "\t\tH4Sv2W6fQyGPDpB/tUpqpq1eGKCH6T7bkMy2wPSfYsAJ+ACblSj55MkRUsXfB6yt\n" +
                        "\t\tqAxV6bFMBFC5P+QVApYRidJiG7iueR1pLOStG860pUYS4bVYyG+T99aCTDMMYXnQ\n" +
                        "\t\t9iRyviCdXZMBWXpsG1AXSigf1Cxmss/T2zxUe7Vpj97qXRJJiApMPHSWoQTGRLPw\n" +
                        "\t\tqIZ1cv/RGuZoWjKN32Qc//TSodTpF4VLcff6lF4jqKKWCMU8hS0U10kj8BHmfZtn\n" +
                        "\t\tX1iFnGhBiqffVvF4PQ2/vqWr4zFdtyvn397hQFJGrRGtJH/CJ/Q4LYZSzshVsp7V\n" +
                        "\t\tuU7dLhRZuGLoR5HDgFy1/ZGtvs8StIEXeLMmFLVvNaa5+JjYM5jVt4hZplqRG7fZ\n" +
                        "\t\tfZ3/26XwtpZG5GCJqhB5qH5wGxNeD0QYgRTITvRaRq2LGHTXhGl25LxXJ5g9Opiv\n" +
                        "\t\thdXemPs4zTCAV4fviOqQBfKxEAxyZ502T1ij4nVq8ue522AADD2NQO7zgSy7c8yk\n" +
                        "\t\t/U3mlyY0oqPA3yrtuxnn7vrkV2BlXrHNDQECqJFZ+BzK/fhv1VJdgrTX7gEMFd1C\n" +
                        "\t\t7jlA7ggJlr18MIflMqmpAHHKRPFqaA442oHYe9b3Sa5kFy5sUlJQ8ZWr+1nztun4\n" +
                        "\t\tD\n" +
                        "\t</Config>\n" +
                        "</NexPlayerLicense>\n";

        return xmlParamStr;
    }

    /**
     * This renderer-listener callback and the capture, delete and render callbacks below only log.
     */
    @Override
    public void a(NexPlayer player, int unused1, int unused2, Object unused3) {
        Log.d(LOG_TAG, "onVideoRenderCreate");
    }

    @Override
    public void a(NexPlayer player, int unused1, int unused2, int unused3, Object unused4) {
        Log.d(LOG_TAG, "onVideoRenderCapture");
    }

    @Override
    public void a(NexPlayer player) {
        Log.d(LOG_TAG, "onAudioRenderPrepared");

        NexContentInformation contentInfo = nexPlayer.getContentInfo();

        mVideoWidth = contentInfo.mVideoWidth;
        mVideoHeight = contentInfo.mVideoHeight;
    }

    @Override
    public void b(NexPlayer player) {
        Log.d(LOG_TAG, "onVideoRenderDelete");
    }

    @Override
    public void c(NexPlayer player) {
        Log.d(LOG_TAG, "onVideoRenderRender");
    }

    /*** API: Ncg2Player Implementation. ***/

    @Override
    public int getCurrentPosition() {
        // Returns the cached value described at playbackPosition rather than asking the engine.
        return playbackPosition;
    }

    @Override
    public int getDuration() {
        // Returns 0 until an OPEN completes successfully.
        return duration;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public void init() {
        init(null);
    }

    @Override
    public void init(SurfaceHolder.Callback holderCallback) {
        init(holderCallback, ContentFormatType.TYPE_UNKNOWN);
    }

    @Override
    @SuppressLint("NewApi")
    public void init(SurfaceHolder.Callback holderCallback, ContentFormatType contentFormatType) {
        // Order matters: the config must be loaded before loadEngineLibrary() and
        // setupVideoRenderer() read it, and the renderer must exist before initNexPlayer() binds
        // it. Any failure, checked or not, leaves through sneakyThrow with mIsInitialized still
        // false.
        try {
            // Switches off multiple-connection detection on the shared local web server before any
            // source is registered.
            mNcgAgent.getLocalWebServer().setEnableMultipleConnectDetection(false);

            config = new PlayerConfig(mActivity.getApplicationContext());
            config.load();

            loadEngineLibrary();
            setupVideoRenderer();
            boolean ret = initNexPlayer();

            if (!ret) {
                throw new Ncg2Exception("Failed to initialize NexPlayer. Please check the log.");
            }

            nexPlayer.setDebugLogs(0, 5, 0);
            // Set only after every step succeeded; seek() and the setDataSource methods refuse to
            // run until it is true.
            mIsInitialized = true;
        } catch (Throwable t) {
            throw NexPlayerAdapter.<RuntimeException>sneakyThrow(t);
        }
    }

    @Override
    public boolean isHWCodec() {
        // True only when the video codec is nonzero and its codec class is 1; it needs init() to
        // have created the engine.
        NexContentInformation info = nexPlayer.getContentInfo();

        return !((info.mVideoCodec == 0) || (info.mVideoCodecClass != 1));
    }

    @Override
    public boolean isPlaying() {
        // Reflects the last control call or STOP completion, not a live engine query.
        return playing;
    }

    @Override
    public void pause() {
        try {
            // On a nonzero result the error code is reported in hex and playing is left unchanged.
            int result = nexPlayer.pause();

            if (result != 0) {
                throw new Ncg2Exception("NexPlayer.pause() Failed, ErrorCode : " + Integer.toHexString(result));
            }

            playing = false;
        } catch (Throwable t) {
            throw NexPlayerAdapter.<RuntimeException>sneakyThrow(t);
        }
    }

    @Override
    @Deprecated
    public int playSpeedControl(int speed) {
        // Kept for older callers; behaves exactly like setPlaybackSpeed(), including its clamping.
        return setPlaybackSpeed(speed);
    }

    @Override
    public void prepareAsync() {
    }

    /**
     * Tears everything down and never lets an Exception escape; one thrown midway is logged and
     * skips the remaining steps. mIsReadyToPlay is cleared first so nothing treats the player as
     * ready during teardown.
     */
    @Override
    public void release() {
        mIsReadyToPlay = false;

        try {
            if (nexPlayer.isInitialized()) {
                Log.d(LOG_TAG, "onDestroy start " + nexPlayer.getState());
                // In state 3 the engine is stopped and then polled every 100 ms until it reaches
                // state 1, closing it whenever it reports state 2 and giving up on 0 or -1; any
                // other state is closed directly.
                if (nexPlayer.getState() == 3) {
                    nexPlayer.stop();
                    while (nexPlayer.getState() != 1) {
                        Log.d(LOG_TAG, "NexPlayer Thread sleep cs=" + nexPlayer.getState());
                        if (nexPlayer.getState() == 2) {
                            nexPlayer.close();
                        }
                        if ((nexPlayer.getState() == 0) || (nexPlayer.getState() == -1)) {
                            break;
                        }
                        Thread.sleep(100);
                    }
                } else {
                    nexPlayer.close();
                }
            }

            nexPlayer.release();
            alFactory.release();

            // Runs after the engine and factory are released, then removes every view from the
            // player area, including the renderer.
            PlayerEnginePreLoader.deleteAPKAsset(mActivity);

            mPlayerArea.removeAllViews();

            Ncg2LocalWebServer ncgLocalWebServer = mNcgAgent.getLocalWebServer();

            // Registered playback URLs are cleared for every content type except NONE_NCG_DRM.
            if (mContentType != ContentType.NONE_NCG_DRM)
                ncgLocalWebServer.clearPlaybackUrls();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "error: " + e.getMessage(), e);
        }
    }

    @Override
    public void reset() {
        try {
            mIsReadyToPlay = false;

            if (nexPlayer.getState() == 3) {
                nexPlayer.stop();
            }

            int result = nexPlayer.close();

            if (result != 0) {
                throw new Ncg2Exception("NexPlayer.close() Failed, ErrorCode : " + Integer.toHexString(result));
            }

            playing = false;
        } catch (Throwable t) {
            throw NexPlayerAdapter.<RuntimeException>sneakyThrow(t);
        }
    }

    @Override
    public void resume() {
        try {
            // Only a zero result sets playing to true.
            int result = nexPlayer.resume();

            if (result != 0) {
                throw new Ncg2Exception("NexPlayer.resume() Failed, ErrorCode : " + Integer.toHexString(result));
            }

            playing = true;
        } catch (Throwable t) {
            throw NexPlayerAdapter.<RuntimeException>sneakyThrow(t);
        }
    }

    @Override
    public void seek(int position) {
        try {
            if (!mIsInitialized)
                throw new IllegalStateException("Initialize needed");

            playbackPosition = position;

            if (nexPlayer.getState() == 3 ||
                nexPlayer.getState() == 4)
            {
                int result = nexPlayer.seek(position);

                if (result != 0) {
                    throw new Ncg2Exception("NexPlayer.seek() Failed, ErrorCode : " + Integer.toHexString(result));
                }
            }
        } catch (Throwable t) {
            throw NexPlayerAdapter.<RuntimeException>sneakyThrow(t);
        }
    }

    @Override
    public void setDataSource(String pathOrUrl) {
        setDataSource(pathOrUrl, "", 0);
    }

    @Override
    public void setDataSource(String pathOrUrl, String pathToUse, long fileSize) {
        try {
            if (!mIsInitialized)
                throw new IllegalStateException("Initialize needed");

            if (pathOrUrl == null || pathOrUrl.length() == 0)
                throw new InvalidParameterException();

            // Local paths must exist on disk; URLs beginning with "http", in any case, are not
            // checked here.
            if (!pathOrUrl.toLowerCase().startsWith("http") && !new File(pathOrUrl).exists())
                throw new Ncg2Exception("File Not Found : [" + pathOrUrl + "]");

            mSetDataSourcePath = pathOrUrl;

            // Detection must come first because resolvePlaybackUrl() switches on mContentType.
            ContentTypeDetector contentTypeDetector = new ContentTypeDetector(mNcgAgent, mSetDataSourcePath);
            mContentType = contentTypeDetector.detectContentType();

            localUrlToPlay = resolvePlaybackUrl(pathOrUrl, pathToUse, fileSize);

            openMode = 1;

            if( contentPlayType == ContentPlayType.LocalNoneDRM)
            {
                openMode = 0;
            }

            Log.d(LOG_TAG, "mLocalUrlToPlay : " + localUrlToPlay);

            // A nonzero open() result is logged in hex and reported to the base error listener
            // with code 1234 and extra 0; no exception reaches the caller.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int result = nexPlayer.open(localUrlToPlay, null, null,
                            openMode,
                            0,
                            initialBufferingMs);

                    if (result != 0) {
                        Log.e(LOG_TAG, "NexPlayer.open() Failed, ErrorCode : " + Integer.toHexString(result));
                        mNcgPlayerListener.mErrorListener.onError(NexPlayerAdapter.this, 1234, 0);
                    }
                }
            });
        } catch (Throwable t) {
            throw NexPlayerAdapter.<RuntimeException>sneakyThrow(t);
        }
    }

   @Override
    public void setDataSource(String pathOrUrl, String pathToUse, long fileSize, String cookie) {
        try {
            if (!mIsInitialized)
                throw new IllegalStateException("Initialize needed");

            if (pathOrUrl == null || pathOrUrl.length() == 0)
                throw new InvalidParameterException();

            if (!pathOrUrl.toLowerCase().startsWith("http") && !new File(pathOrUrl).exists())
                throw new Ncg2Exception("File Not Found : [" + pathOrUrl + "]");

            mSetDataSourcePath = pathOrUrl;

            ContentTypeDetector contentTypeDetector = new ContentTypeDetector(mNcgAgent, mSetDataSourcePath);
            mContentType = contentTypeDetector.detectContentType();

            localUrlToPlay = resolvePlaybackUrl(pathOrUrl, pathToUse, fileSize);

            Ncg2LocalWebServer ww = mNcgAgent.getLocalWebServer();
            ww.setCustomCookie(cookie);

            openMode = 1;

            if( contentPlayType == ContentPlayType.LocalNoneDRM )
            {
                openMode = 0;
            }

            Log.d(LOG_TAG, "mLocalUrlToPlay : " + localUrlToPlay);

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int result = nexPlayer.open(localUrlToPlay, null, null,
                            openMode,
                            0,
                            initialBufferingMs);

                    if (result != 0) {
                        Log.e(LOG_TAG, "NexPlayer.open() Failed, ErrorCode : " + Integer.toHexString(result));
                        mNcgPlayerListener.mErrorListener.onError(NexPlayerAdapter.this, 1234, 0);
                    }
                }
            });
        } catch (Throwable t) {
            throw NexPlayerAdapter.<RuntimeException>sneakyThrow(t);
        }
    }

    @Override
    public void setDataSource(String pathOrUrl, boolean keepPrevious) {
        setDataSource(pathOrUrl, "", 0);
    }

    @Override
    public void setDataSourceHLS(String url, int initialBufferingMs) {
        try {
            if (!mIsInitialized)
                throw new IllegalStateException("Initialize needed");

            this.initialBufferingMs = initialBufferingMs;

            mContentType = ContentType.HLS;
            contentPlayType = ContentPlayType.HLS;

            final String hlsUrlToPlay = mNcgAgent.getLocalWebServer().addHttpLiveStreamUrlForPlaybackWithoutChecking(url);

            if (hlsUrlToPlay == null || hlsUrlToPlay.length() == 0)
                throw new Ncg2Exception("NCG_HLS_SetM3U8URL() Failed! URL : [" + url + "]");

            nexPlayer.setProperty(NexPlayer.NexProperty.INITIAL_BUFFERING_DURATION, initialBufferingMs);

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int result = nexPlayer.open(hlsUrlToPlay, null, null,
                            1,
                            0,
                            NexPlayerAdapter.this.initialBufferingMs);

                    if (result != 0) {
                        Log.e(LOG_TAG, "NexPlayer.open() Failed, ErrorCode : " + Integer.toHexString(result));
                        mNcgPlayerListener.mErrorListener.onError(NexPlayerAdapter.this, 1234, 0);
                    }
                }
            });
        } catch (Throwable t) {
            throw NexPlayerAdapter.<RuntimeException>sneakyThrow(t);
        }
    }

    @Override
    public void setDisplayMode(DisplayMode displayMode) {
        if (nexPlayer.GetRenderMode() == 16) {
            clearRenderState();
        }

        // The renderer view's size once it is laid out, and the default display's size before.
        if (videoRenderer.getWidth() > 0 && videoRenderer.getHeight() > 0) {
            mSurfaceWidth = videoRenderer.getWidth();
            mSurfaceHeight = videoRenderer.getHeight();
        } else {
            Display display = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            mSurfaceWidth = display.getWidth();
            mSurfaceHeight = display.getHeight();
        }

        mLastDisplayMode = displayMode;

        switch (displayMode) {
            case OriginalContentSize:
                mIsFullscreen = false;
                setOriginalSize();
                break;

            // Shrinks only when the video does not fit. For example, a 1920x1080 video on a
            // 1280x720 surface gives factor 0.667, below 1, so it is scaled to fit; a 640x360
            // video stays at native size.
            case OriginalContentSizeButNotExceed:
                mIsFullscreen = false;
                float horizontal = (float) mSurfaceWidth / mVideoWidth;
                float vertical = (float) mSurfaceHeight / mVideoHeight;
                float scaleFactor = Math.min(horizontal, vertical);

                if (scaleFactor < 1.0f)
                    setFillScreenSize();
                else
                    setOriginalSize();
                break;

            case FitToScreen:
                // Stretches the video over the whole surface without keeping its aspect ratio.
                mIsFullscreen = true;
                setVideoPosition(0, 0, mSurfaceWidth, mSurfaceHeight);
                break;

            case FullScreenWithKeepRatio:
                mIsFullscreen = true;
                setFillScreenSize();
                break;

            default:
                new RuntimeException("Unrecognized DisplayMode : " + displayMode);
                break;
        }
    }

    @Override
    public void setEarComfortSoundEffect(boolean enable) {
        if (nexPlayer.getProperty(NexPlayer.NexProperty.AS_EARCOMFORT_AVAILABILITY) == 1) {
            if (enable)
                nexPlayer.audioSetParam(1, 2, 3);
            else
                nexPlayer.audioSetParam(0, 0, 0);
        }
    }

    @Override
    @Deprecated
    public void earComfort(boolean enable) {
        setEarComfortSoundEffect(enable);
    }

    @Override
    public void setForceAntiMirror(boolean enable) {
        mIsForceAntiMirror = enable;
    }

    @Override
    public void setFullScreen(boolean enabled) {
        mIsFullscreen = enabled;

        if (enabled)
            setDisplayMode(DisplayMode.FullScreenWithKeepRatio);
        else
            setDisplayMode(DisplayMode.OriginalContentSize);
    }

    @Override
    public void setMediaStartTime(int msec) {
        Log.d(LOG_TAG, "Ncg2PlayerNex.setMediaStartTime() method is not supported.");
    }

    @Override
    public int setPlaybackSpeed(int speed) {
        int playSpeedr = speed;

        if (playSpeedr < -50)
            playSpeedr = -50;
        else if (playSpeedr > 100)
            playSpeedr = 100;

        return nexPlayer.playspeedcontrol(playSpeedr);
    }

    @Override
    public void setReBufferingTimeForHLS(int bufferTime) {
        nexPlayer.setProperty(NexPlayer.NexProperty.RE_BUFFERING_DURATION, bufferTime);
    }

    @Override
    public void setSecure(boolean enable) {
        mIsSecureSurfaceView = enable;
    }

    @Override
    public void setSwCodecMode(boolean enable) {
        swCodecMode = enable;
    }

    @Override
    public void start() {
        try {
            int result;

            if (nexPlayer.getState() == 4) {
                result = nexPlayer.resume();
            } else {
                result = nexPlayer.start(playbackPosition);
            }

            if (result != 0) {
                throw new Ncg2Exception("NexPlayer.start() Failed, ErrorCode : " + Integer.toHexString(result));
            }

            playing = true;
        } catch (Throwable t) {
            throw NexPlayerAdapter.<RuntimeException>sneakyThrow(t);
        }
    }

    @Override
    public void stop() {
        try {
            int result;

            if (nexPlayer.getState() == 3) {
                result = nexPlayer.stop();
            } else {
                result = 0;
            }

            if (result != 0) {
                throw new Ncg2Exception("NexPlayer.stop() Failed, ErrorCode : " + Integer.toHexString(result));
            }

            playbackPosition = 0;
            playing = false;
        } catch (Throwable t) {
            throw NexPlayerAdapter.<RuntimeException>sneakyThrow(t);
        }
    }

    @Override
    public void suspend() {
        try {
            int result = nexPlayer.pause();

            if (result != 0) {
                throw new Ncg2Exception("NexPlayer.pause() Failed, ErrorCode : " + Integer.toHexString(result));
            }

            playing = false;
        } catch (Throwable t) {
            throw NexPlayerAdapter.<RuntimeException>sneakyThrow(t);
        }
    }

    // Lets checked exceptions escape overridden methods whose signatures do not declare them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast does nothing at run time and the original throwable is
        // thrown unchanged; the RuntimeException return type only lets callers write "throw
        // sneakyThrow(t)".
        throw (T) thrown;
    }
}
