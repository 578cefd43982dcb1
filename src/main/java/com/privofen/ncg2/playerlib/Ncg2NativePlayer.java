/*
 * Wraps an Android MediaPlayer as a Ncg2Player and routes each source through the agent's local
 * web server when its content type calls for it. The caller runs init() first, which builds a
 * SurfaceView, registers this object for every MediaPlayer event and sets mIsInitialized; the
 * internal surface callback ignores events until that flag is set. Next it calls a setDataSource
 * variant, which classifies the URL and picks the address the player opens, then prepareAsync().
 * onPrepared() sizes the surface and marks the player prepared, and setDisplayMode() later resizes
 * it against the screen. reset() and release() clear the server's playback URLs, and release()
 * also detaches the views and closes any open file stream.
 */
package com.privofen.ncg2.playerlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2LocalWebServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidParameterException;

class Ncg2NativePlayer extends Ncg2Player implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener{

    /**
     * Gates only logDebug(); the Log.d calls made directly elsewhere are logged whatever its
     * value.
     */
    private static final boolean DEBUG = true;
    
    private static final String LOG_TAG = "Ncg2PlayerNative";

    /**
     * Created once in the constructor and never replaced, so after release() this instance cannot
     * play again.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set only by setHttpLiveStreamSource() and cleared by setDataSource(url, path, size);
     * prepareAsync() reads it to choose asynchronous preparation.
     */
    private boolean isHlsStream;
    private boolean isPrepared = false;
    /**
     * Both setDataSource(url, path, size) and setDataSourceHLS() reset this to false, so it must
     * be set after the source and before prepareAsync() to take effect.
     */
    protected boolean useAsyncPrepare = false;
    /**
     * Opened only on the file-descriptor path of setDataSource(url, boolean) and closed and nulled
     * in reset() and release().
     */
    private FileInputStream fileInputStream;
    private Ncg2Player.ContentPlayType contentPlayType;

    protected SurfaceView surfaceView = null;
    protected SurfaceHolder surfaceHolder = null;
    protected boolean isSurfaceReady = false;
    /**
     * The caller's callback, which the internal callback forwards each event to after updating its
     * own state; release() sets it to null.
     */
    SurfaceHolder.Callback surfaceCallback;

    private String localUrlToPlay = "";
    
    /**
     * Written both from the surface frame in surfaceCreated() and from the default display in
     * setDisplayMode(), so the value depends on which ran last.
     */
    private int screenWidth;
    private int screenHeight;
    
    /**
     * Every handler returns at once until init() sets mIsInitialized, and release() clears that
     * flag, so surface events outside that window change nothing.
     */
    SurfaceHolder.Callback internalSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
            if(!mIsInitialized) {
                return;
            }
            
            logDebug("surfaceChanged()");
            mSurfaceWidth = width;
            mSurfaceHeight = height;
            
            if(surfaceCallback != null){
                surfaceCallback.surfaceChanged(holder, format, width, height);
            }   
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if(!mIsInitialized) {
                return;
            }
            
            logDebug("surfaceCreated()");
            // The surface frame gives the first surface size, which is copied to the screen fields
            // as well.
            Rect rt = holder.getSurfaceFrame();
            mSurfaceWidth = rt.width();
            mSurfaceHeight = rt.height();
            screenWidth = mSurfaceWidth;
            screenHeight = mSurfaceHeight;
            surfaceHolder = holder;
            
            // Audio-only players never attach the surface to the MediaPlayer.
            if(!mIsAudioPlayer) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            isSurfaceReady = true;
            
            if(surfaceCallback != null){
                surfaceCallback.surfaceCreated(holder);
            }   
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if(!mIsInitialized) {
                return;
            }
            
            logDebug("surfaceDestroyed()");
            isSurfaceReady = false;
            // The destroyed holder is still stored so the field stays non-null for release() and
            // setDisplayMode().
            surfaceHolder = holder;
            
            if(surfaceCallback != null ){
                surfaceCallback.surfaceDestroyed(holder);
            }
        }
    };   
    
    public Ncg2NativePlayer(Activity activity, FrameLayout playerArea, String secretKey)
            throws Ncg2Exception {
        super(activity, playerArea, secretKey);

        // Only the bare player is built here; listeners, stream type and the surface come from
        // init().
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Picks the URL handed to the MediaPlayer from mContentType, which the caller must detect
     * first. Sources that are neither plain http nor local raw files are registered with the local
     * web server and played from the address it returns. A ContentType with no case here leaves
     * the URL unchanged.
     */
    private String  setReadyForNcgPlayback(String contentUrl, String path, long fileSize) 
            throws Ncg2Exception {
        Log.d(LOG_TAG, "setReadyForNcgPlayback() url : " + contentUrl);
        
        if (contentUrl == null || contentUrl.length() == 0) {
            throw new InvalidParameterException();
        }
        
        String url = contentUrl;   

        int urlProtocolStartPosition = contentUrl.toLowerCase().indexOf("http");
        boolean bUrlIsHttp = (0 == urlProtocolStartPosition);
        switch(mContentType) {
        case NCG:
            if (bUrlIsHttp) {
                contentPlayType = Ncg2Player.ContentPlayType.ProgressiveDownload;
                url = mNcgAgent.getLocalWebServer().addProgressiveDownloadUrlForPlayback(contentUrl);
            } else {
                // A nonzero fileSize goes to the local web server and leaves contentPlayType as it
                // was. With zero it is marked Local, but the same server call is still made.
                if (fileSize != 0) {
                    url = mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(contentUrl, path, fileSize);
                } else {
                    contentPlayType = Ncg2Player.ContentPlayType.Local;
                    url = mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(contentUrl, path, fileSize);
                }
            }
            break;

        case NONE_NCG_DRM:
            if (bUrlIsHttp) {
            	contentPlayType = Ncg2Player.ContentPlayType.HttpNoneDRM;
                url = contentUrl;
            } else {
                // Local non-NCG files with a known size are served through the local web server;
                // with size zero the player opens the raw path directly.
                if (fileSize != 0) {
                    url = mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(contentUrl, path, fileSize);
                    contentPlayType = Ncg2Player.ContentPlayType.HttpNoneDRM;
                } else {
                	contentPlayType = Ncg2Player.ContentPlayType.LocalNoneDRM;
                    url = contentUrl;
                }
                
            }
            break;

        case HLS:
            contentPlayType = Ncg2Player.ContentPlayType.HLS;
            
            String httpLiveStreamUrl;
            // URLs that already point at the loopback server are used as they are, so they are not
            // registered twice.
            if (!contentUrl.startsWith("http://127.0.0.1")) {
                httpLiveStreamUrl = mNcgAgent.getLocalWebServer().addHttpLiveStreamUrlForPlayback(contentUrl);    
            } else {
                httpLiveStreamUrl = contentUrl;
            }
            // An empty or null address from the server means registration failed, and preparing
            // would otherwise get no usable source.
            if (httpLiveStreamUrl == null || httpLiveStreamUrl.equals("")) {
                throw new Ncg2Exception("NCG_HLS_SetM3U8URL() Failed! URL : [" + contentUrl + "]");
            }
            url = httpLiveStreamUrl;
            break;
        }
        
        return url;
    }
    
    /**
     * Sizes the surface to the largest multiple of the video size, in 0.01 steps, that fits inside
     * w by h. onPrepared() passes the video's own size, so with a 640x360 video every loop exits
     * at once and the ratio stays 1.0, giving 640x360.
     */
    private void setVideoLayout(int w, int h) {

    	logDebug("setVideoLayout()");
        int videoW = mediaPlayer.getVideoWidth();
        int videoH = mediaPlayer.getVideoHeight();
        // With no video dimensions yet, for example audio-only or early in preparation, the layout
        // is left untouched.
        if (videoW == 0.0 || videoH == 0.0){
            return;
        }
        
        Log.d(LOG_TAG, String.format("setVideoLayout videoW=%d videoH=%d", videoW, videoH));

        // The four loops first grow the ratio until both sides reach the area, then shrink it
        // until width and then height fit. Because the last loop only shrinks, the result never
        // exceeds either limit. For example, a 640x360 video in a 1280x720 area ends near ratio
        // 2.0.
        float ratio = 1.0f;
        while ((int)(videoW*ratio) < w) {
            ratio += 0.01f;
        }
        while ((int)(videoH*ratio) < h) {
            ratio += 0.01f;
        }
        while ((int)(videoW*ratio) > w) {
            ratio -= 0.01f;
        }
        while ((int)(videoH*ratio) > h) {
            ratio -= 0.01f;
        }       

        Log.d(LOG_TAG, String.format("setVideoLayout AreaW=%d AreaH=%d", w, h));
        int displayVideoWidth =  (int)(videoW*ratio);
        int displayVideoHeight =  (int)(videoH*ratio);
        Log.d(LOG_TAG, String.format("setVideoLayout AreaW=%d AreaH=%d", displayVideoWidth, displayVideoHeight));
        // The cast requires the surface view to carry RelativeLayout.LayoutParams from its parent
        // layout.
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)surfaceView.getLayoutParams();
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);

        rl.width = displayVideoWidth;
        rl.height = displayVideoHeight;

        surfaceView.setLayoutParams(rl);
        surfaceView.setVisibility(SurfaceView.VISIBLE);

        // Fixing the buffer size keeps the surface buffer in step with the view bounds set just
        // above.
        surfaceHolder.setFixedSize(displayVideoWidth, displayVideoHeight);
    }
    
    private void logDebug(String text) {
        if (DEBUG) {
            Log.d(LOG_TAG, text);
        }
    }
    
    /**
     * Loopback URLs go straight to the player; any other URL is first registered with the local
     * web server without its checks. A null or empty result throws before setDataSource is
     * reached.
     */
    private void setHttpLiveStreamSource(String url) throws Ncg2Exception, IOException {
        isHlsStream = true;
        
        if (!url.startsWith("http://127.0.0.1")) {
            url = mNcgAgent.getLocalWebServer().addHttpLiveStreamUrlForPlaybackWithoutChecking(url);
            if (url == null || url.length() == 0) {
                throw new Ncg2Exception("addHttpLiveStreamUrlForPlaybackWithoutChecking() Failed! URL : [" + url + "]");
            }
        }
        mediaPlayer.setDataSource(url);
    }

    @Deprecated
    @Override
    public void earComfort(boolean isEnable) {
        setEarComfortSoundEffect(isEnable);
    }

    @Override
    public int getCurrentPosition() {
        logDebug("getCurrentPosition()");
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        logDebug("getDuration()");
        int duration;
        // isPrepared is set only in onPrepared() and cleared by reset(), so callers get 0 before
        // preparation finishes.
        if (isPrepared) {
            duration = mediaPlayer.getDuration();
        }
        else {
            duration = 0;
        }
        return duration;
    }

    @Override
    public int getVideoHeight() {
        logDebug("getVideoHeight()");
        return mediaPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        logDebug("getVideoWidth()");
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public void init() {
        init(null, Ncg2Player.ContentFormatType.TYPE_UNKNOWN);
    }
    
    @Override
    public void init(SurfaceHolder.Callback callback) {
        init(callback, ContentFormatType.TYPE_UNKNOWN);
    }

    /**
     * Must run before setting a source and before any surface event matters. setSecure() only
     * affects surfaces created here, because the flag is read when the view is built.
     */
    @SuppressLint("NewApi")
    @Override
    public void init(SurfaceHolder.Callback callback, ContentFormatType contentFormatType) {
        logDebug("init()");
        this.surfaceCallback = callback;
        
        // Disables the local web server's multiple-connection detection for this player's
        // sessions.
        mNcgAgent.getLocalWebServer().setEnableMultipleConnectDetection(false);            

        surfaceView = new SurfaceView(mActivity);

        // SurfaceView.setSecure exists only from API 17, so older devices skip it. It is applied
        // before addView attaches the view.
        if(Build.VERSION.SDK_INT >= 17) {
            surfaceView.setSecure(mIsSecureSurfaceView);
        }
        mPlayerRelativeLayout.addView(surfaceView);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(internalSurfaceCallback);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setKeepScreenOn(true);

        // Routing every MediaPlayer event to this object lets each one be relayed to the matching
        // listener in mNcgPlayerListener with this player as the source.
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Setting the flag last opens the internal surface callback only after the view and player
        // are fully wired.
        mIsInitialized = true;
    }
    
    @Override
    public boolean isHWCodec() 
    {
        // Always reports a hardware codec, whatever the source.
        return true;
    }
    
    @Override
    public boolean isPlaying() {
        logDebug("isPlaying()");
        return mediaPlayer.isPlaying();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        logDebug("onBufferingUpdate()");
        if (mNcgPlayerListener.mBufferingUpdateListener != null) {
            mNcgPlayerListener.mBufferingUpdateListener.onBufferingUpdate(this, percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        logDebug("onCompletion()");
        if (mNcgPlayerListener.mCompletionListener != null) {
            mNcgPlayerListener.mCompletionListener.onCompletion(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        logDebug("onError()");
        // Once set, the flag makes reset() a no-op. Returning false from this method makes
        // MediaPlayer go on to call onCompletion().
        mIsErrorStatus =true;
        return callOnError(this, what, extra);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    	logDebug("onPrepared()");
    	mIsReadyToPlay = true;
    	// The surface is sized to the video before isPrepared is set and the listener fires, so
    	// getDuration() and the layout are ready when the caller's onPrepared runs.
    	setVideoLayout(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
    	
        mediaPlayer.setScreenOnWhilePlaying(true);
        
        isPrepared = true;
        
        if (mNcgPlayerListener.mPreparedListener != null) {
            mNcgPlayerListener.mPreparedListener.onPrepared(this);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        logDebug("onSeekComplete()");
        if (mNcgPlayerListener.mSeekCompleteListener != null) {
            mNcgPlayerListener.mSeekCompleteListener.onSeekComplete(this);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        logDebug("onVideoSizeChanged()");
        // These must be stored before the listener and setDisplayMode below, which read them and
        // only ask the player when they are zero.
        mVideoWidth = width;
        mVideoHeight = height;
        if (mNcgPlayerListener.mVideoSizeChangedListener != null) {
            mNcgPlayerListener.mVideoSizeChangedListener.onVideoSizeChanged(this, width, height);
        }
        
       Log.d(LOG_TAG, String.format("[onVideoSizeChanged] video size changed, mVideoWidth =%d mVideoHeight=%d", mVideoWidth, mVideoHeight));
       
       // mLastDisplayMode is null until setDisplayMode() is first called; after that, each size
       // change re-applies the chosen mode so the layout follows the new video dimensions.
       if(mLastDisplayMode != null) {
           setDisplayMode(mLastDisplayMode);
       }
    }

    @Override
    public void pause() {
        logDebug("pause()");
        mediaPlayer.pause();
    }

    @Deprecated
    @Override
    public int playSpeedControl(int speed) {
        return setPlaybackSpeed(speed);
    }
    
    /**
     * Despite its name, this method blocks in prepare() for local non-HLS sources unless
     * useAsyncPrepare is set. HLS and any path starting with "http", in any case, prepare
     * asynchronously. mSetDataSourcePath must be set by a setDataSource variant first, or the
     * lowercase call fails.
     */
    @Override
    public void prepareAsync() throws IOException {
        logDebug("prepareAsync()");
        if(useAsyncPrepare) {
            mediaPlayer.prepareAsync();
        }
        else {
            if (isHlsStream || mSetDataSourcePath.toLowerCase().startsWith("http")) {
                mediaPlayer.prepareAsync();
            } else {
                mediaPlayer.prepare();
            }
        }
    }

    /**
     * Tears down in a fixed order inside try/finally, so the server URLs, views and file stream
     * are cleaned up even if the MediaPlayer calls throw.
     */
    @Override
    public void release() {
        logDebug("release()");
        mIsReadyToPlay = false;
        try {
            try {
                // stop() and reset() run only while playing. Any exception they raise is printed
                // and swallowed so that release() still runs.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            mediaPlayer.release();
        } finally {
            Ncg2LocalWebServer webServer = mNcgAgent.getLocalWebServer();
            // Non-DRM sources may not have used the local web server, so its URL table is cleared
            // only for other content types.
            if(mContentType != ContentType.NONE_NCG_DRM && webServer != null) {
                webServer.clearPlaybackUrls();
            }

            mIsInitialized = false;
            surfaceCallback = null;
            // Both view fields are checked because removing the view also detaches
            // mPlayerRelativeLayout from mPlayerArea, which only makes sense after init().
            if (surfaceView != null && surfaceHolder != null) {
                mPlayerRelativeLayout.removeView(surfaceView);
                mPlayerArea.removeView(mPlayerRelativeLayout);
                surfaceHolder.removeCallback(internalSurfaceCallback);
                surfaceView = null;
                surfaceHolder = null;
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fileInputStream = null;
            }
        }
    }

    @Override
    public void reset() {
        logDebug("reset()");
        // Does nothing after an error or before init(), so the player and server URLs then stay as
        // they were.
        if (mIsErrorStatus || !mIsInitialized){
            return;
        }
        mIsReadyToPlay = false;
        isPrepared = false;
        Ncg2LocalWebServer webServer = mNcgAgent.getLocalWebServer();
        if(mContentType != ContentType.NONE_NCG_DRM && webServer != null) {
            webServer.clearPlaybackUrls();
        }

        // MediaPlayer.reset() returns the player to its idle state, so a new source can be set
        // afterwards.
        mediaPlayer.reset();
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileInputStream = null;
        }
    }

    @Override
    public void resume() {
        logDebug("resume()");
        start();
    }

    @Override
    public void seek(int msec) {
        logDebug("seek()");
        mediaPlayer.seekTo(msec);
    }

    @Override
    public void setDataSource(String url) throws Ncg2Exception, IOException {
        setDataSource(url, "", 0);
    }

    /**
     * Rejects a null or empty URL with InvalidParameterException before changing any state.
     */
    @Override
    public void setDataSource(String url, String filePath, long fileSize) 
            throws Ncg2Exception, IOException {
        logDebug("setDataSource()");
        if (null == url || url.length() == 0) {
            throw new InvalidParameterException();
        }
        
        mSetDataSourcePath = url;
        // Clearing both flags stops settings from a previous source from steering prepareAsync().
        useAsyncPrepare = false;
        isHlsStream = false;
        
        // The content type must be detected before setReadyForNcgPlayback(), which switches on it.
        mContentType = new ContentTypeDetector(mNcgAgent, mSetDataSourcePath).detectContentType();
        localUrlToPlay = setReadyForNcgPlayback(url, filePath, fileSize);
        logDebug("mLocalUrlToPlay : " + localUrlToPlay);
        mediaPlayer.setDataSource(localUrlToPlay);
    }

    @Override
    public void setDataSource(String url, String filePath, long fileSize, String cookie) 
            throws Ncg2Exception, IOException {
        
        // The cookie is set on the local web server before the source is registered with it.
        mNcgAgent.getLocalWebServer().setCustomCookie(cookie);
        setDataSource(url, filePath, fileSize);
    }

    @Override
    public void setDataSource(String url, boolean useFileDescriptor) 
            throws Ncg2Exception, IOException {
        if (null == url || url.length() == 0) {
            throw new InvalidParameterException();
        }
        mSetDataSourcePath = url;
        
        // NCG content goes through setDataSource(url), which detects the content type again and
        // overwrites the NCG value set just above.
        if(mNcgAgent.isNcgContent(url)) {
            mContentType = ContentType.NCG;
            setDataSource(url);
        } else {
            mContentType = ContentType.NONE_NCG_DRM;

            // With a file descriptor, the stream stays in fileInputStream until reset() or
            // release() closes it.
            if (useFileDescriptor) {
                File files = new File(url);
                fileInputStream = new FileInputStream(files);
                mediaPlayer.setDataSource(fileInputStream.getFD());
            } else {
                mediaPlayer.setDataSource(url);
            }
        }       
    }
    
    @Override
    public void setDataSourceHLS(String m3u8Url, int smiAdIndex) 
            throws Ncg2Exception, IOException {
        // HLS skips content-type detection and sets the type directly, then marks the stream as
        // HLS through setHttpLiveStreamSource().
        mContentType = ContentType.HLS;
        contentPlayType = Ncg2Player.ContentPlayType.HLS;
        mSetDataSourcePath = m3u8Url;
        useAsyncPrepare = false;
        setHttpLiveStreamSource(m3u8Url);
    }

    /**
     * Requires init() to have run, since it changes surfaceView and surfaceHolder. The mode is
     * remembered so onVideoSizeChanged() can re-apply it.
     */
    @Override
    public void setDisplayMode(DisplayMode displayMode) {
        Display display = ((WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        
        Log.d(LOG_TAG, String.format("[setDisplayMode] getDefaultDisplay screenWidth=%d screenHeight=%d", screenWidth, screenHeight));
        Log.d(LOG_TAG, String.format("[setDisplayMode] displayMode=%s", displayMode));
        
        mLastDisplayMode = displayMode;
    	// Uses stored sizes first, then the player's, then the screen size. If even the player
    	// reports zero, scale becomes 1 and the video box equals the screen.
    	if ((mVideoWidth == 0)|| (mVideoHeight == 0)){
    		mVideoWidth = getVideoWidth();
    		mVideoHeight = getVideoHeight();
    		
    		if ((mVideoWidth == 0)|| (mVideoHeight == 0)){
    			mVideoWidth = screenWidth;
    			mVideoHeight = screenHeight;
    		}
    	}
        
        Log.d(LOG_TAG, String.format("[setDisplayMode] getVideoSize videoWidth=%d videoWidth=%d", mVideoWidth, mVideoHeight));
        
        
        int stretchedVideoWidth = 0;
        int stretchedVideoHeight = 0;
        // This is the largest uniform scale that fits the screen. For a 1280x720 video on a
        // 1080x1920 screen it is min(0.84375, 2.667) = 0.84375.
        float scale = Math.min((float)screenWidth/(float)mVideoWidth, (float)screenHeight/(float)mVideoHeight);
        
        Log.d(LOG_TAG, String.format("[setDisplayMode] scale =%f", scale));
        
        switch (displayMode) {
        case OriginalContentSize:
            mIsFullscreen = false;
            stretchedVideoWidth = mVideoWidth;
            stretchedVideoHeight = mVideoHeight;
            break;
        case OriginalContentSizeButNotExceed:
            mIsFullscreen = false;
            
            // It shrinks only when the video is larger than the screen. The example above gives
            // 1080x607, because 720*0.84375 = 607.5 is truncated; a 640x360 video stays 640x360.
            if (scale < 1) {
                stretchedVideoWidth = (int)(mVideoWidth * scale);
                stretchedVideoHeight = (int)(mVideoHeight * scale);
            } else {
                stretchedVideoWidth = mVideoWidth;
                stretchedVideoHeight = mVideoHeight;
            }
            break;
        case FullScreenWithKeepRatio:
            mIsFullscreen = true;
            stretchedVideoWidth = (int)(mVideoWidth * scale);
            stretchedVideoHeight = (int)(mVideoHeight * scale);
            break;
        case FitToScreen:
            mIsFullscreen = true;
            stretchedVideoWidth = screenWidth ;
            stretchedVideoHeight = screenHeight ;
            break;
        default:
            new RuntimeException("Unrecognized DisplayMode : " + displayMode);
            break;
        }
        
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)surfaceView.getLayoutParams();
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        rl.width = stretchedVideoWidth;
        rl.height = stretchedVideoHeight;
        
        Log.d(LOG_TAG, String.format("[setDisplayMode] rl.width=%d rl.height=%d", rl.width, rl.height));
        
        surfaceView.setLayoutParams(rl);
        surfaceView.setVisibility(SurfaceView.VISIBLE);
        // The buffer is fixed to the computed box; FitToScreen gives the full screen size, so the
        // aspect ratio can change.
        surfaceHolder.setFixedSize(stretchedVideoWidth, stretchedVideoHeight);
        
        Log.d(LOG_TAG, String.format("[setDisplayMode] display width=%d height=%d", stretchedVideoWidth, stretchedVideoHeight));
    }

    @Override
    public void setEarComfortSoundEffect(boolean isEnable) {
    }

    @Override
    public void setForceAntiMirror(boolean isForceAntiMirror) {
        mIsForceAntiMirror = isForceAntiMirror;
    }

    @Override
    public void setFullScreen(boolean isFullscreen) {
        logDebug("setFullScreen()");
        // Each mode set below assigns mIsFullscreen again, to the same value.
        mIsFullscreen = isFullscreen;
        
        if (isFullscreen) {
            setDisplayMode(DisplayMode.FullScreenWithKeepRatio);

        } else {
            setDisplayMode(DisplayMode.OriginalContentSize);
        }
    }

    @Override
    public void setMediaStartTime(int milliSecond) {
    }

    @Override
    public int setPlaybackSpeed(int speed) {
        // The speed is applied through the reflection helper, and this method returns -1 whatever
        // the outcome.
        Ncg2PlayerSpeedReflection.getInstance().setPlaybackSpeed(mediaPlayer, speed);
        return -1;
    }

    @Override
    public void setReBufferingTimeForHLS(int reBufferingTime) {
    }

    @Override
    public void setSecure(boolean useSecure) {
        mIsSecureSurfaceView = useSecure;
    }

    @Override
    public void setSwCodecMode(boolean useSwcodecMode) {
        
    }

    @Override
    public void start() {
        logDebug("start()");
        mediaPlayer.start();
    }

    @Override
    public void stop() {
        logDebug("stop()");
        mediaPlayer.stop();
    }

    @Override
    public void suspend() {
        logDebug("pause()");
        mediaPlayer.pause();
    }
}
