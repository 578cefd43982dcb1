/*
 * Plays video through an ExoPlayer DemoPlayer rendered onto a SurfaceView that it adds to the base
 * class's relative layout. init registers the audio capabilities receiver, creates the SurfaceView
 * and the player, and marks the object initialized. The setDataSource variants turn a path or URL
 * into contentUri, often by registering it with the local web server. Preparation happens either
 * in surfaceCreated or in prepareAsync. The prepared state reported to onStateChanged sets the
 * ready flag, lays out the video and attaches the surface. release tears down the player, the
 * receiver, the views and the web server playback URLs in one pass.
 */
package com.privofen.ncg2.playerlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.demo.EventLogger;
import com.google.android.exoplayer.demo.player.DemoPlayer;
import com.google.android.exoplayer.demo.player.ExtractorRendererBuilder;
import com.google.android.exoplayer.demo.player.HlsRendererBuilder;
import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2LocalWebServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * Implementation for supporting ExoPlayer.
 */
@SuppressLint("DefaultLocale")
class NcgExoPlayer extends Ncg2Player implements DemoPlayer.Listener {
	/**
	 * Tag used for every debug and error log line written here.
	 */
	private static final String TAG = "Ncg2PlayerExo";
	/**
	 * Gates every message written through log().
	 */
	private static final boolean DEBUG = true;
	
	/**
	 * Overwritten both by surfaceCreated, from the surface frame, and by setDisplayMode, from the
	 * default display.
	 */
	private int screenWidth; 
	private int screenHeight;
	/** Flag which is indicating ncg content or not */
	protected boolean isNcgContent = false;
	/**
	 * Null until a data source is set; surfaceCreated prepares the player only when it is
	 * non-null.
	 */
	private Uri contentUri;
	
	/** ExoPlayer components */
	/** A SurfaceView */
	protected SurfaceView surfaceView = null;
	/** A holder for the SurfaceView */
	protected SurfaceHolder surfaceHolder = null;
	/** A flag indicates that the holder is ready to play */
	protected boolean surfaceReady = false;
	/** The base demo player instance of ExoPlayer */
	private DemoPlayer player;
    /**
     * Created and ended together with the player in initPlayer and releasePlayer, so it is null
     * whenever player is null.
     */
    private EventLogger eventLogger;
    /** A callback provided from external user */
    SurfaceHolder.Callback externalCallback;
    
    /** Content format type */
    private ContentFormatType contentFormatType;
    /** <b>Codec Audio Output Caps.</b> */
	private AudioCapabilities audioCapabilities;
    /** Receiver for audio capabilities changes */
	private AudioCapabilitiesReceiver audioCapsReceiver;
	
    /**
     * Closed and cleared only in release.
     */
    private FileInputStream inputStream;
    
    /**
     * Only forwards to the base class; player, surface and receiver stay null until one of the
     * init overloads runs.
     */
    public NcgExoPlayer(Activity activity, FrameLayout displayArea, String verifier) throws Ncg2Exception {
		super(activity, displayArea, verifier);
	}
    
    /**
     * Listen to SurfaceHolder.Callback to deal with SurfaceView's state.
     */
 	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
                 // Every callback here returns at once while mIsInitialized is false, so surface
                 // events before init finishes or after release are ignored.
                 @Override
                 public void surfaceChanged(SurfaceHolder holder, int format, int w,
                                 int h) {
                     if (!mIsInitialized) return;
                     log("surfaceChanged()");
                     mSurfaceWidth = w;
                     mSurfaceHeight = h;
                     surfaceHolder = holder;

                     // The external callback is forwarded to only after the internal fields are
                     // updated, so it sees the new holder and size.
                     if (externalCallback != null) {
                             externalCallback.surfaceChanged(holder, format, w, h);
                     }
                 }

                 @Override
                 public void surfaceCreated(SurfaceHolder holder) {
                     if (!mIsInitialized) return;
                     
                     // initPlayer only builds a player when none exists, so this is a no-op right
                     // after init and rebuilds the player after reset or release.
                     initPlayer();
                     // Preparing here covers the case where a data source was set before the
                     // surface existed.
                     if (contentUri != null) {
                     	player.prepare(contentUri);
                     }
                     log("surfaceCreated()");
                     Rect rect = holder.getSurfaceFrame();
                     mSurfaceWidth = rect.width();
                     mSurfaceHeight = rect.height();
                     screenWidth = mSurfaceWidth;
                     screenHeight = mSurfaceHeight;
          	
                     surfaceHolder = holder;
                     // Set only after the holder and size are stored, so the flag is never true
                     // with stale values.
                     surfaceReady = true;
                     
                     if (externalCallback != null) {
                             externalCallback.surfaceCreated(holder);
                     }
                 }

                 @Override
                 public void surfaceDestroyed(SurfaceHolder holder) {
                     if (!mIsInitialized) return;
                     log("surfaceDestroyed()");
                     
                     // Detaches the player from the surface before the system destroys it, waiting
                     // until the clear has been done.
                     if (player != null) {
                         player.blockingClearSurface();
                     }
                     
                     surfaceReady = false;
                     surfaceHolder = holder;
                     
                     if (externalCallback != null) {
                             externalCallback.surfaceDestroyed(holder);
                     }
                 }
     };

 	/**
     * Listens for audio capabilities changes 
     */
    AudioCapabilitiesReceiver.Listener audioCapsListener = new AudioCapabilitiesReceiver.Listener() {
        @Override
        public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
            // The stored capabilities start as null, so the first callback always counts as a
            // change.
            boolean audioCapabilitiesChanged = !audioCapabilities.equals(NcgExoPlayer.this.audioCapabilities);
            if (player == null || audioCapabilitiesChanged) {
                // Playback is resumed only if the old player was ready and had a URI; for example,
                // a player at 42000 ms that was playing is rebuilt, prepared, sought back to 42000
                // ms and started again.
                boolean wasPrepared = player != null && mIsReadyToPlay && contentUri != null;
                long position = wasPrepared ? player.getCurrentPosition() : 0;
                boolean wasPlaying = wasPrepared && player.getPlayerControl().isPlaying();
                NcgExoPlayer.this.audioCapabilities = audioCapabilities;
                // audioCapsReceiver stays registered; only the player is rebuilt.
                releasePlayer();
                initPlayer();
                if (wasPrepared) {
                    player.prepare(contentUri);
                    player.seekTo(position);
                    if (wasPlaying) {
                        player.getPlayerControl().start();
                    }
                }
            } else if (player != null) {
                // Same capabilities and an existing player: nothing is rebuilt.
                player.setBackgrounded(false);
            }
        }
    };
 	
    @Override
    public void init() {
    	// Uses TYPE_DEFAULT, which createRendererBuilder maps to the extractor builder, the same
    	// as TYPE_UNKNOWN.
    	init(null, ContentFormatType.TYPE_DEFAULT);
    }

    /**
     * Instantiate internal player object and acquire surface to set later.
     */
    @Override
    public void init(SurfaceHolder.Callback surfaceHolderCallback) {
    	init(surfaceHolderCallback, ContentFormatType.TYPE_UNKNOWN);
    }
    
    @Override
    @SuppressLint("NewApi")
	public void init(SurfaceHolder.Callback surfaceHolderCallback, ContentFormatType formatType) {
        log("init()"); 
        // Must be set before initPlayer below, because createRendererBuilder switches on it and
        // switching on a null enum throws NullPointerException.
        contentFormatType = formatType;
        /** Set external surfaceholder callback */
        externalCallback = surfaceHolderCallback;
  
        /** Construct audio caps receiver */
        audioCapsReceiver = new AudioCapabilitiesReceiver(mActivity.getApplicationContext(), audioCapsListener);
        // Registered once per init and unregistered only in release.
        audioCapsReceiver.register();
        
 		surfaceView = new SurfaceView(mActivity);
 		
 		// SurfaceView.setSecure exists from API 17; below that the secure flag is not applied. It
 		// is read here only, so setSecure must be called before init to take effect.
 		if (Build.VERSION.SDK_INT >= 17) {
			surfaceView.setSecure(mIsSecureSurfaceView);
		}
 		
         // Reg callback
 		mPlayerRelativeLayout.addView(surfaceView);
 		
 		// The callback is added after the view is placed in the layout, so surfaceCreated fires
 		// once the view is attached.
 		surfaceHolder = surfaceView.getHolder();
         surfaceHolder.addCallback(surfaceCallback);
         surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
         surfaceHolder.setKeepScreenOn(true);
         
         /** Disable multiple local web server connection detection feature */
         mNcgAgent.getLocalWebServer().setEnableMultipleConnectDetection(false);
         
         /** Create the base demo player instance of ExoPlayer */
         initPlayer();
         
         // Set last, so surface callbacks that run during setup are ignored until the player
         // exists.
         mIsInitialized = true;
	}
 	
	@Override
	public void setDataSource(String mSetDataSourcePath) throws Ncg2Exception, IOException {
		// Delegates with an empty user ID and a file size of 0.
		setDataSource(mSetDataSourcePath, "", 0);
	}

	@Override
	public void setDataSource(String mSetDataSourcePath, String useId, long fileSize) throws Ncg2Exception, IOException {
    	log("setDataSource()");
    	
        // Null and empty paths are both rejected before any state changes.
        if (mSetDataSourcePath == null || mSetDataSourcePath.length() == 0) {
        	throw new InvalidParameterException();
        }
        this.mSetDataSourcePath = mSetDataSourcePath;
        isNcgContent = false;
 		// Raw path as a default; the NCG, NONE_NCG_DRM and HLS branches below replace it, and any
 		// type not handled keeps it.
 		contentUri = Uri.parse(this.mSetDataSourcePath);
 		// The content type is probed through the agent and decides how the URI is built.
 		mContentType = new ContentTypeDetector(mNcgAgent, this.mSetDataSourcePath).detectContentType();
 		switch (mContentType) {
 			case NCG:	isNcgContent = true;			prepareSource(mSetDataSourcePath, useId, fileSize); break;
 			case NONE_NCG_DRM:	isNcgContent = false;	prepareSource(mSetDataSourcePath, useId, fileSize); break;
			case HLS :
				/* A URL of the local web server is used as it is */
				if (this.mSetDataSourcePath.indexOf("http://127.0.0.1") != -1) {
					this.contentUri = Uri.parse(this.mSetDataSourcePath);
				} else {
					String result = mNcgAgent.getLocalWebServer().addHttpLiveStreamUrlForPlaybackWithoutChecking(this.mSetDataSourcePath);
					if (result == null || result.length() == 0) {
						throw new Ncg2Exception("NCG_HLS_SetM3U8URL() Failed! URL : [" + this.mSetDataSourcePath + "]");
					}
					this.contentUri = Uri.parse(result);
				}
				break;
		}
	}

	@Override
	public void setDataSource(String mSetDataSourcePath, String useId, long fileSize, String httpSubUrl) throws Ncg2Exception, IOException {
		// The extra sub-URL argument is not passed on.
		setDataSource(mSetDataSourcePath, useId, fileSize);
	}

	@Override
	public void setDataSource(String url, boolean isOMNProcess) throws Ncg2Exception, IOException {
		if (url == null || url.length() == 0) {
			throw new InvalidParameterException();
		}
		// The path is validated and stored here, then set again by the single-argument overload,
		// which detects the type and builds the URI.
		this.mSetDataSourcePath = url;
		setDataSource(this.mSetDataSourcePath);
	}

	@Override
	public void setDataSourceHLS(String url, int reBufferingTimeMS) throws Ncg2Exception {
		// The type is forced to HLS without detection; contentFormatType is left as init set it,
		// so the renderer builder choice does not change.
		this.mSetDataSourcePath = url;
		isNcgContent = false;
		mContentType = ContentType.HLS;
		prepareHlsUrl(this.mSetDataSourcePath);
	}

	@Override
	public void setFullScreen(boolean isFullscreen) {
		log("setFullScreen()");
		mIsFullscreen = isFullscreen;
		if (isFullscreen) {
			// Fullscreen keeps the aspect ratio; leaving fullscreen shows the video at its own
			// pixel size.
			setDisplayMode(DisplayMode.FullScreenWithKeepRatio);
		} else {
			setDisplayMode(DisplayMode.OriginalContentSize);
		}
	}

	@Override
	public void setForceAntiMirror(boolean enable) {
		// Only stored here; nothing in this file reads it.
		mIsForceAntiMirror = enable;
	}

	@Override
	public void setSecure(boolean enable) {
		mIsSecureSurfaceView = enable;
	}

	@Override
	public void setSwCodecMode(boolean enable) {}

	@Override
	public void setDisplayMode(DisplayMode displayMode) {
		// Screen size is read fresh on every call, so rotations are picked up.
		WindowManager windowMgr = (WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowMgr.getDefaultDisplay();
		screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        mLastDisplayMode = displayMode;
        // With no video size yet, the screen size is used, which makes the ratio 1.
        if (mVideoWidth == 0 || mVideoHeight == 0) {
        	mVideoWidth = getVideoWidth();
            mVideoHeight = getVideoHeight();
            if (mVideoWidth == 0 || mVideoHeight == 0) {
            	mVideoWidth = screenWidth;
            	mVideoHeight = screenHeight;
            }
        }
        // Largest scale that fits both dimensions; e.g. screen 1080x1920 and video 1920x1080 give
        // min(0.5625, 1.777) = 0.5625, so FullScreenWithKeepRatio yields 1080x607.
        float ratio = Math.min((float)screenWidth / (float)mVideoWidth, (float)screenHeight / (float)mVideoHeight);
        /* set surface view size */
        int viewWidth = 0;
        int viewHeight = 0;
        switch (displayMode) {
	        case OriginalContentSize:				mIsFullscreen = false; viewWidth = mVideoWidth; viewHeight = mVideoHeight; break;
	        // Scales down only when the video is larger than the screen; a smaller video keeps its
	        // own size.
	        case OriginalContentSizeButNotExceed:	mIsFullscreen = false; if (ratio < 1) { viewWidth = (int) (mVideoWidth * ratio); viewHeight = (int) (mVideoHeight * ratio); } else { viewWidth = mVideoWidth; viewHeight = mVideoHeight; }; break;
	        case FullScreenWithKeepRatio:			mIsFullscreen = true; viewWidth = (int) (mVideoWidth * ratio); viewHeight = (int) (mVideoHeight * ratio); break;
	        case FitToScreen:						mIsFullscreen = true; viewWidth = screenWidth; viewHeight = screenHeight; break;
	        default:								new RuntimeException("Unrecognized DisplayMode : " + displayMode); viewWidth = 0; viewHeight = 0;
        }
        /* surface view layout params generation */
	    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
	    params.addRule(RelativeLayout.CENTER_IN_PARENT);
	    params.width = viewWidth;
	    params.height = viewHeight;
	    surfaceView.setLayoutParams(params);
	    surfaceView.setVisibility(View.VISIBLE);
	    /* surface view size generation */
	    surfaceHolder.setFixedSize(viewWidth, viewHeight);
	}

	
	@Override
	public boolean isHWCodec() { return true; }

	/* Control Player */
	@Override
	public void prepareAsync() {
		log("prepareAsync()");
		// Runs on the UI thread, so the call returns before the player is built or prepared;
		// readiness is reported later through onStateChanged.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initPlayer();
				player.prepare(contentUri);
			}
		});
	}

	@Override
	public void resume() {
		log("resume()");
		// Every control method except stop throws when no player exists, i.e. before init or after
		// reset or release.
		if (player == null) {
			throw new IllegalStateException("Invalid Play state");
		}
		start();
	}

	@Override
	public void pause() {
		log("pause()");
		if (player == null) {
			throw new IllegalStateException("Invalid Play state");
		}
		player.getPlayerControl().pause();
	}

	@Override
	public void suspend() {
		log("pause()");
		if (player == null) {
			throw new IllegalStateException("Invalid Play state");
		}
		// Same as pause: playback halts but the player is kept.
		player.getPlayerControl().pause();
	}

	@Override
	public void seek(int ms) {
		log("seek()");
		if (player == null) {
			throw new IllegalStateException("Invalid Play state");
		}
		player.seekTo(ms);
	}

	@Override
	public void start() {
		log("start()");
		if (player == null) {
			throw new IllegalStateException("Invalid Play state");
		}
		player.getPlayerControl().start();
	}

	@Override
	public void stop() {
		log("stop()");
		if (player == null) {
			log("mPlayer == null __ at stop");
			return;
		}
		// Pauses rather than stopping, so the player and its position stay; unlike pause it
		// returns quietly when there is no player.
		player.getPlayerControl().pause();
	}

	@Override
	public boolean isPlaying() {
		log("isPlaying()");
		// Returns false rather than throwing when no player exists.
		return player == null ? false : player.getPlayerControl().isPlaying();
	}
	
	/* Get State */
	@Override
	public int getDuration() {
		log("getDuration()");
		// Returns 0 until the prepared state has been seen, even if a player exists.
		if (!mIsReadyToPlay) {
			return 0;
		}
		
		if (player == null) {
			throw new IllegalStateException("Invalid Play state");
		}
		
		// The player's long duration is narrowed to int milliseconds.
		return (int) player.getDuration();
	}
	
	@Override
	public int getCurrentPosition() {
		log("getCurrentPosition()");
		if (player == null) {
			throw new IllegalStateException("Invalid Play state");
		}
		return (int) player.getCurrentPosition();
	}

	@Override
	public int getVideoHeight() {
		log("getVideoHeight()");
		// Updated by onVideoSizeChanged; 0 until the player reports a size, unless setDisplayMode
		// filled in the screen size.
		return mVideoHeight;
	}

	@Override
	public int getVideoWidth() {
		log("getVideoWidth()");
		return mVideoWidth;
	}

	@Override
	public void release() {
		log("release()");
		// Cleared first, so getDuration returns 0 from here on.
		mIsReadyToPlay = false;
		try {
			if (player != null) {
				try {
					// Pause failures are logged and do not stop the release.
					if (player.getPlayerControl().isPlaying()) {
						player.getPlayerControl().pause();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				releasePlayer();
			}
		}
		finally {
			// The finally block runs the teardown even if releasing the player throws.
			Ncg2LocalWebServer ncgLocalWebServer = mNcgAgent.getLocalWebServer();
			// Plain non-DRM content never registers URLs with the server in some paths, so only
			// other types clear them.
			if (mContentType != ContentType.NONE_NCG_DRM) {
				ncgLocalWebServer.clearPlaybackUrls();
			}
	        mIsInitialized = false;
	        if (audioCapsReceiver != null) {
	        	audioCapsReceiver.unregister();
	        	audioCapsReceiver = null;
	        }
	        /** Clear the reference object */
	        externalCallback = null;
	        /** Remove View objects */
	        if (surfaceView != null) {
	        	// The view is removed from the layout before the layout itself is detached and
	        	// cleared.
	        	mPlayerRelativeLayout.removeView(surfaceView);
	        	surfaceView = null;
	        }
	        if (mPlayerRelativeLayout != null) {
	        	mPlayerArea.removeView(mPlayerRelativeLayout);
	        	mPlayerRelativeLayout = null;
	        }
	        if (surfaceHolder != null) {
	        	// Removing the internal callback keeps later surface events from reaching this
	        	// object.
	        	surfaceHolder.removeCallback(surfaceCallback);
	        	surfaceHolder = null;
	        }
	        if (inputStream != null) {
	        	try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        	inputStream = null;
	        }
		}
	}

	@Override
	public void reset() {
		log("reset()");
		// Unlike release, the view, holder and audio receiver stay, so a new data source can be
		// prepared with prepareAsync.
		mIsReadyToPlay = false;
		Ncg2LocalWebServer ncgLocalWebServer = mNcgAgent.getLocalWebServer();
		if (mContentType != ContentType.NONE_NCG_DRM) {
			ncgLocalWebServer.clearPlaybackUrls();
		}
        releasePlayer();
	}
	
	/* Extensions */
	@Override
	@Deprecated
	public void earComfort(boolean enable) {
		// Kept only for older callers; forwards to a method that does nothing here.
		setEarComfortSoundEffect(enable);
	}
	
	@Override
	@Deprecated
	public int playSpeedControl(int speed) {
		// Forwards to setPlaybackSpeed, which returns -1 for every speed.
		return setPlaybackSpeed(speed);
	}
	
	@Override
	public void setEarComfortSoundEffect(boolean enable) {}

	@Override
	public int setPlaybackSpeed(int speed) {
		return -1;
	}
	
	@Override
	public void setReBufferingTimeForHLS(int reBufferingTimeMS) {}
	
	@Override
	public void setMediaStartTime(int time) {}

	private void layoutVideo(int surfaceWidth, int surfaceHeight) {
		log("setVideoLayout()");
        int videoWidth = mVideoWidth;
        int videoHeight = mVideoHeight;
        // Without a known video size the layout is left unchanged.
        if (videoWidth == 0 || videoHeight == 0) return;
        
        float scaleFactor = 1.00f;
        Log.d(TAG, String.format("setVideoLayout videoW=%d videoH=%d", videoWidth,videoHeight));
        
        // Resize Picture
        while ((int)(videoWidth*scaleFactor) < surfaceWidth) 	scaleFactor += 0.01f;
        while ((int)(videoHeight*scaleFactor) < surfaceHeight) 	scaleFactor += 0.01f;
        
        while ((int)(videoWidth*scaleFactor) > surfaceWidth) 	scaleFactor -= 0.01f;
        while ((int)(videoHeight*scaleFactor) > surfaceHeight) 	scaleFactor -= 0.01f;

        Log.d(TAG, String.format("setVideoLayout AreaW=%d AreaH=%d", surfaceWidth,surfaceHeight));
        
        videoWidth = (int)(videoWidth*scaleFactor);
        videoHeight = (int)(videoHeight*scaleFactor);
        
        Log.d(TAG, String.format("setVideoLayout AreaW=%d AreaH=%d", videoWidth,videoHeight));
        
        // Same centring and fixed-size steps as setDisplayMode, applied with the fitted size.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        params.width = videoWidth;
        params.height = videoHeight;
        surfaceView.setLayoutParams(params);
        surfaceView.setVisibility(View.VISIBLE);
        surfaceHolder.setFixedSize(videoWidth, videoHeight);
    }

	private void log(String msg) {
        // All diagnostic logging is switched by the DEBUG constant.
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
	
	private void prepareSource(String path, String userId, long fileSize) throws Ncg2Exception {
		boolean isHttpPlayback = path.toLowerCase().startsWith("http") ? true : false;
        // Non-NCG content with no file size is played straight from its path or URL.
        if (isNcgContent == false && fileSize == 0) {
        	if (!isHttpPlayback) {
        		contentUri = Uri.parse(path);
        	} else {
        		contentUri = Uri.parse(path);
        	}
        } else {
        	Ncg2LocalWebServer ncgLocalWebServer = mNcgAgent.getLocalWebServer();
        	String url;
        	if (isHttpPlayback) {
        		// Remote NCG or sized content is served through the local web server, which
        		// returns the URL the player opens.
        		url = ncgLocalWebServer.addProgressiveDownloadUrlForPlayback(path);
        	} else {
        		File target = new File(path);
        		// A missing local file is reported before the server is asked to serve it.
        		if (target.exists() == false) {
        			throw new Ncg2Exception("File Not Found : [" + path + "]");
        		}
        		// With no size given, the real length is passed on only when it exceeds
        		// Integer.MAX_VALUE; otherwise 0 is passed.
        		if (fileSize == 0) {
        			long fileLength = target.length();
        			if (fileLength > Integer.MAX_VALUE) {
        				fileSize = fileLength;
        			} else {
        				fileSize = 0;
        			}
        		}
        		url = ncgLocalWebServer.addLocalFilePathForPlayback(path, userId, fileSize);
        	}
        	contentUri = Uri.parse(url);
        }
	}
	
	/**
     * To prepare HttpLiveStream playback with addHttpLiveStreamUrlForPlaybackWithoutChecking method.
     * @param url URL string of HttpLiveStream.
     * @throws Ncg2Exception When failed
     */
    private void prepareHlsUrl(String url) throws Ncg2Exception {
    	Ncg2LocalWebServer ncgLocalWebServer = mNcgAgent.getLocalWebServer();
		String resultHlsUrl = ncgLocalWebServer.addHttpLiveStreamUrlForPlaybackWithoutChecking(url);
		// A null or empty result counts as failure, and contentUri is left unchanged.
		if (resultHlsUrl == null || resultHlsUrl.length() == 0) {
			throw new Ncg2Exception("addHttpLiveStreamUrlForPlaybackWithoutChecking() Failed! URL : [" + url + "]");
		}
		contentUri = Uri.parse(resultHlsUrl);
	}
	
	/***************************************************************
	 * 
	 * 								ExoPlayer Section
	 *  
	 ***************************************************************/
	private DemoPlayer.RendererBuilder createRendererBuilder() {
        // Only HLS gets its own builder; DASH, Smooth Streaming and any other value throw when the
        // player is built.
        switch (contentFormatType) {
            case TYPE_DASH:		throw new RuntimeException("Not Supported Type : TYPE_DASH");
            case TYPE_SS:		throw new RuntimeException("Not Supported Type : TYPE_SS");
            case TYPE_HLS:		return new HlsRendererBuilder(mActivity, "ExoPlayerDemo", audioCapabilities);
            case TYPE_DEFAULT:	return new ExtractorRendererBuilder(mActivity, "ExoPlayerDemo");
            case TYPE_UNKNOWN:	return new ExtractorRendererBuilder(mActivity, "ExoPlayerDemo");
            default:			throw new RuntimeException("Not Supported Type : Unknown");
        }
    }
	
	private void initPlayer() {
		// The null check lets init, surfaceCreated, prepareAsync and the audio listener call this
		// freely without creating a second player.
		if (player == null) {
            player = new DemoPlayer(createRendererBuilder());
            // The new player starts with no surface; one is attached only when the prepared state
            // arrives in onStateChanged.
            player.blockingClearSurface();
            // This object receives state, size and error events; the logger gets the same events
            // plus info and internal errors.
            player.addListener(this);
            eventLogger = new EventLogger(); // To log player's internal state
            eventLogger.startSession();
            player.addListener(eventLogger);
            player.setInfoListener(eventLogger);
            player.setInternalErrorListener(eventLogger);
        }
	}
	
	private void releasePlayer() {
		if (player != null) {
            // The player is released before its logger session ends.
            player.release();
            // Both fields are nulled so the next initPlayer builds a fresh player and logger
            // session.
            player = null;
            eventLogger.endSession();
            eventLogger = null;
        }
	}
	
	/***************************************************************
	 * 
	 * 					OnMediaPlayer Hook Method Section
	 *  
	 ***************************************************************/
	public void handleBufferingUpdate() {
		log("onBufferingUpdate()");
	}

	@Override
	public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
		log("onVideoSizeChanged()");
		this.mVideoWidth = width;
		this.mVideoHeight = height;
		if (mNcgPlayerListener.mVideoSizeChangedListener != null) {
			// The listener is called after mVideoWidth and mVideoHeight are updated. Calls to
			// getVideoWidth() or getVideoHeight() inside it return the new size.
			mNcgPlayerListener.mVideoSizeChangedListener.onVideoSizeChanged(this, width, height);
		}
		// Reapplies the last chosen display mode so the view follows the new size; nothing happens
		// before setDisplayMode has been called once.
		if (mLastDisplayMode != null) {
			setDisplayMode(mLastDisplayMode);
		}
	}

	@Override
	public void onError(Exception message) {
		log("onError()");
		Log.e(TAG, message.getMessage());
		// The message is stored before the error callback so listeners can read it; both error
		// codes are passed as 0.
		this.mLastErrorMessage = message.getMessage();
		callOnError(this, 0, 0);
	}
	
	@Override
	public void onStateChanged(boolean playWhenReady, int playbackState) {
		switch (playbackState) {
			case 5: // ended
				// Ending without ever being prepared is treated as a failure, with a fixed message
				// stored for the listener.
				if (!mIsReadyToPlay) {
					/* Ended before being ready: reported as an error */
					if (mNcgPlayerListener.mErrorListener != null) {
						mLastErrorMessage = "Maybe the content is not supported. See the logcat message.";
						mNcgPlayerListener.mErrorListener.onError(this, 0, 0);
					}
				} else {
					if (mNcgPlayerListener.mCompletionListener != null) {
						mNcgPlayerListener.mCompletionListener.onCompletion(this);
					}
				}
			break;
			case 6: // prepared
				log("onPrepared()");
				// Set before the listener runs, so getDuration gives a real value inside
				// onPrepared.
				mIsReadyToPlay = true;
			    // Passes the video size as the area, so the video keeps its own size.
			    layoutVideo(mVideoWidth, mVideoHeight);
		        handleBufferingUpdate();
		        // Requires surfaceHolder to be set, which init and the surface callbacks ensure
		        // until release clears it.
		        player.setSurface(surfaceHolder.getSurface());
		        if (mNcgPlayerListener.mPreparedListener != null) {
					mNcgPlayerListener.mPreparedListener.onPrepared(this);
				}
			break;
			case 7: // seek completed
				log("onSeekComplete()");
				if (mNcgPlayerListener.mSeekCompleteListener != null) {
					mNcgPlayerListener.mSeekCompleteListener.onSeekComplete(this);
				}
			break;
			default:
			break;
		}
	}
}
