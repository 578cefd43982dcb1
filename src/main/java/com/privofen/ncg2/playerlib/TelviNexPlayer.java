/*
 * Wraps a VOCommonPlayer behind the Ncg2Player contract. init() adds a SurfaceView to the player
 * layout, copies the decoder and capability assets into the app data directory, and initializes
 * the native engine. Then setDataSource() or setDataSourceHLS() turn the URL into a playable one,
 * usually through the agent's local web server, and open it asynchronously on the UI thread.
 * playerListener reports the result: a successful open-finished event sets mIsReadyToPlay, and
 * other engine events go to the Ncg2Player listeners. The surface callbacks touch the player only
 * after init() sets mIsInitialized, and release() or reset() tear the engine down and clear the
 * web server's registered playback URLs.
 */
package com.privofen.ncg2.playerlib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2LocalWebServer;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOOSMPInitParam;
import com.telvinex.OSMPPlayer.VOOSMPOpenParam;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;

public class TelviNexPlayer extends Ncg2Player{

	private static final String TAG = "TelviNexPlayer";

	private VOCommonPlayer player = null;
	private SurfaceView surfaceView = null;
	private SurfaceHolder surfaceHolder = null;
	/**
	 * Written by prepareSource() and setDataSourceHLS() from the content type and the URL scheme.
	 */
	private Ncg2Player.ContentPlayType contentPlayType;
	/**
	 * Set by setSwCodecMode() and read when openPlayer()'s runnable runs. openPlayer() also forces
	 * it true below API 14, so isHWCodec() reports the decoder actually chosen.
	 */
	private boolean softwareDecoder = false;
	/**
	 * True only between surfaceCreated and surfaceDestroyed, and only for surface events that
	 * arrive after init() has finished.
	 */
	protected boolean surfaceReady = false;
	/**
	 * The caller's callback from init(). It is invoked after the internal handling of each surface
	 * event and cleared by release().
	 */
	SurfaceHolder.Callback userCallback;

	/**
	 * Filled from the default display by setDisplayMode().
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * The URL handed to player.open(). It is assigned before openPlayer() posts its runnable, and
	 * the runnable reads it only when it runs on the UI thread.
	 */
	private String localUrl="";

	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.d(TAG, "surfaceChanged()");
			// Unlike the other two callbacks, this one does not check mIsInitialized. It tells the
			// engine first and then the caller's callback.
			player.setSurfaceChangeFinished();
			if(userCallback!=null)
				userCallback.surfaceChanged(holder, format, width, height);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.d(TAG, "surfaceCreated()");
			// Surface events that arrive before init() completes are dropped, and the caller's
			// callback is not invoked for them either.
			if(mIsInitialized) {
				surfaceReady = true;
				player.setView(surfaceView);
				// The engine gets the full display size in pixels, not the SurfaceView's size. For
				// example, a 1080x1920 portrait display passes 1080 and 1920.
				DisplayMetrics dm = new DisplayMetrics();
				mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				player.setViewSize(dm.widthPixels, dm.heightPixels);

				if(userCallback!=null)
					userCallback.surfaceCreated(holder);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.d(TAG, "surfaceDestroyed()");
			if(mIsInitialized) {
				surfaceReady = false;
				if(userCallback!=null)
					userCallback.surfaceDestroyed(holder);
			}
		}

	};

	TelviNexPlayer(Activity activity, FrameLayout playerArea, String appKey) throws Ncg2Exception {
		super(activity, playerArea, appKey);
	}

	/**
	 * Starts from the /data/data/<package> fallback and replaces it with the package manager's
	 * dataDir. On any exception it prints the stack trace and returns the fallback.
	 */
	public static String getAppDataDir(Context context)
	{
		PackageManager manager = context.getPackageManager();
		String packageName = context.getPackageName();

		String appDataDir = "/data/data/" + packageName;

		try {
			appDataDir = manager.getPackageInfo(packageName, 0).applicationInfo.dataDir;
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		} catch (Exception e1) {

			e1.printStackTrace();
		}

		return appDataDir;
	}

	/**
	 * Maps mContentType and the URL scheme to a play type and the URL the engine should open.
	 * Callers must set mContentType first, as setDataSource() does.
	 */
	private String prepareSource(String url, String outputDirAwsCookie, long awsSignedTimeout) throws Ncg2Exception {
		Log.d(TAG, "setReadyForNcgPlayback() url : " + url);

		// InvalidParameterException is a RuntimeException, so callers are not forced to catch it.
		if(url == null || url.length() == 0)
			throw new InvalidParameterException();

		boolean isHttpContent = url.toLowerCase().startsWith("http");
		String localUrlToPlay = url;

		// For any other content type the original URL is returned unchanged and contentPlayType
		// keeps its previous value.
		switch(mContentType)
		{
			case NCG:
				if(isHttpContent) {
					contentPlayType = Ncg2Player.ContentPlayType.ProgressiveDownload;
					localUrlToPlay = mNcgAgent.getLocalWebServer().addProgressiveDownloadUrlForPlayback(url);
				} else {
					// Both branches register the local file with the web server. Only the
					// zero-timeout branch records the Local play type.
					if(awsSignedTimeout!=0){
						localUrlToPlay = mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(url, outputDirAwsCookie, awsSignedTimeout);
					} else{
						contentPlayType = Ncg2Player.ContentPlayType.Local;
						localUrlToPlay = mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(url, outputDirAwsCookie, awsSignedTimeout);
					}
				}
				break;
			case HLS:
				contentPlayType = Ncg2Player.ContentPlayType.HLS;
				if(!url.startsWith("http://127.0.0.1"))
					localUrlToPlay = mNcgAgent.getLocalWebServer().addHttpLiveStreamUrlForPlayback(url);
				else
					localUrlToPlay = url;

				// A failed registration shows up as a null or empty URL and is turned into an
				// Ncg2Exception.
				if (localUrlToPlay == null || localUrlToPlay.equals("")) {
					throw new Ncg2Exception("NCG_HLS_SetM3U8URL() Failed! URL : [" + url + "]");
				}

				break;
			// Non-DRM remote URLs and plain local files are played directly from url. Only a local
			// file with a nonzero timeout is routed through the web server, and it is then tagged
			// HttpNoneDRM.
			case NONE_NCG_DRM:
				if(isHttpContent) {
					contentPlayType = Ncg2Player.ContentPlayType.HttpNoneDRM;
				} else {
					if(awsSignedTimeout!=0){
						contentPlayType = Ncg2Player.ContentPlayType.HttpNoneDRM;
						localUrlToPlay = mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(url, outputDirAwsCookie, awsSignedTimeout);
					} else {
						contentPlayType = Ncg2Player.ContentPlayType.LocalNoneDRM;
					}
				}
				break;

			default:
				break;
		}

		return localUrlToPlay;
	}

	/**
	 * Writes the asset to the app data directory under outputFileName. FileOutputStream truncates
	 * any existing file, so each call overwrites it. Every failure is printed and swallowed, so
	 * init() carries on even if the file ends up absent or partial.
	 */
	private static void copyAsset(Context context, String filename,String outputFileName) {
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			inputStream = context.getAssets().open(filename);

			File outFile = new File(getAppDataDir(context)+"/"+outputFileName);
			// The boolean result is ignored; an existing file is simply reopened and truncated
			// below.
			outFile.createNewFile();
			fileOutputStream = new FileOutputStream(outFile);

			byte[] buffer = new byte[4096];
			while (true) {
				int count = inputStream.read(buffer);
				if (count != -1)
					fileOutputStream.write(buffer, 0, count);
				else
					break;
			}
			// The finally block closes the output stream again through closeQuietly(). Closing an
			// already closed FileOutputStream has no effect.
			fileOutputStream.flush();
			fileOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(inputStream);
			closeQuietly(fileOutputStream);
		}
	}

	/**
	 * A null argument is skipped, and an IOException from close() is printed rather than rethrown.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getNativeLibDir(Context context) {
		return context.getApplicationContext().getApplicationInfo().nativeLibraryDir;
	}

	/**
	 * Returns at once. The open runs later on the UI thread, and its outcome arrives either
	 * through callOnError() or through the VO_OSMP_SRC_CB_OPEN_FINISHED event.
	 */
	private void openPlayer() {
		Log.d(TAG ,"playerOpen()");

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VOOSMPType.VO_OSMP_SRC_FORMAT fmt = VOOSMPType.VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT;
				VOOSMPType.VO_OSMP_SRC_FLAG flag = VOOSMPType.VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC;
				VOOSMPOpenParam openParam = new VOOSMPOpenParam();

				int videoDecodingMethod;
				// The decoder is chosen in priority order: the explicit software flag, then a
				// forced software decoder below API 14, then IOMX for matching models, and
				// otherwise automatic hardware selection.
				if (TelviNexPlayer.this.softwareDecoder) {
					videoDecodingMethod = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue();
					Log.d(TelviNexPlayer.TAG, "software decoder type is selected");
				} else if (Build.VERSION.SDK_INT < 14) {
					videoDecodingMethod = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue();
					TelviNexPlayer.this.softwareDecoder = true;
					Log.d(TelviNexPlayer.TAG, "software decoder type is selected");
				} else {
					if(needsIomxDecoder()) {
						videoDecodingMethod =  VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_IOMX.getValue();
						Log.d(TelviNexPlayer.TAG, "iomx decoder type is selected");
					}else{
						videoDecodingMethod =  VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED.getValue();
						Log.d(TelviNexPlayer.TAG, "hardware decoder type is selected");
					}
				}

				// The decoder type is a bit mask: the chosen video method ORed with the software
				// audio decoder.
				openParam.setDecoderType(videoDecodingMethod | VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue());

				// Anti-mirroring is either forced on or follows the web server's HDMI detection
				// state at the moment of opening. A later change in that state does not affect an
				// open that has already started.
				if(mIsForceAntiMirror) {
					player.enableAntiMirror(true);
					Log.d(TelviNexPlayer.TAG, "Anti Mirroring : always true");
				}
				else {
					player.enableAntiMirror(mNcgAgent.getLocalWebServer().isHdmiDetecting());
					Log.d(TelviNexPlayer.TAG, "Anti Mirroring : " + mNcgAgent.getLocalWebServer().isHdmiDetecting());
				}
					
				// With the async flag this return code only covers starting the open; readiness is
				// reported by the listener.
				VOOSMPType.VO_OSMP_RETURN_CODE ret = player.open(localUrl, flag, fmt, openParam);

				if(ret==VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
					Log.d(TAG, "TelviNexPlayer is Opened (Async Open).");
				} else
					callOnError(TelviNexPlayer.this, ret.getValue(), 0);
			}
		});
	}

	/**
	 * True only when Build.MODEL contains the fixed substring, and the check is case-sensitive.
	 */
	private boolean needsIomxDecoder() {
		if(Build.MODEL.contains("IM-A890"))
			return true;
		return false;
	}

	/**
	 * A plain existence check on the given path; the result is also logged.
	 */
	public boolean hasNativeLibrary(String libPath) {
		File f = new File(libPath);
		if (f.exists()) {
			Log.d(TAG, "nativeLibraryDir has " + libPath);
			return true;
		}
		Log.d(TAG, "nativeLibraryDir doesn't have " + libPath);
		return false;
	}

	@Override
	@Deprecated
	public void earComfort(boolean isEnable) {

	}

	@Override
	public int getCurrentPosition() {
		// The engine's position is narrowed to int milliseconds.
		int currentPosition = (int)player.getPosition();
		Log.d(TAG,"getCurrentPosition() :" + currentPosition);
		return currentPosition;
	}

	@Override
	public int getDuration() {
		// Returns 0 until the open-finished event sets mIsReadyToPlay. After that, a null player
		// throws IllegalStateException.
		if (mIsReadyToPlay == false) {
			return 0;
		}

		int duration = 0;

		if(player!=null) {
			duration = (int)player.getDuration();
			Log.d(TAG,"getDuration() :" + duration);

		} else {
			throw new IllegalStateException("Player object isn't created");
		}

		return duration;
	}

	@Override
	public int getVideoHeight() {
		// Updated by VO_OSMP_CB_VIDEO_SIZE_CHANGED, or set to the screen height by
		// setDisplayMode() when the video height is unknown.
		return mVideoHeight;
	}

	@Override
	public int getVideoWidth() {
		return mVideoWidth;
	}

	@Override
	public void init() throws Ncg2Exception {
		init(null);
	}

	@Override
	public void init(SurfaceHolder.Callback callback) throws Ncg2Exception {
		init(callback, ContentFormatType.TYPE_UNKNOWN);
	}

	/**
	 * The order matters. The surface is attached and the assets are copied before the engine is
	 * configured, and mIsInitialized is set last so the surface callbacks and reset() only see a
	 * fully configured player.
	 */
	@Override
	public void init(SurfaceHolder.Callback callback, ContentFormatType contentFormatType) throws Ncg2Exception {
		Log.d(TAG, "init()");
		this.userCallback = callback;
		mNcgAgent.getLocalWebServer().setEnableMultipleConnectDetection(false);	

		surfaceView = new SurfaceView(mActivity);
		// setSecure() exists only from API 17. Below that mIsSecureSurfaceView has no effect, and
		// on any level it must be set before init() to apply.
		if(Build.VERSION.SDK_INT >= 17) {
			surfaceView.setSecure(mIsSecureSurfaceView);
		}
		mActivity.getWindow().setFormat(PixelFormat.UNKNOWN);

		mPlayerRelativeLayout.addView(surfaceView);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(surfaceCallback);
		surfaceHolder.setFormat(PixelFormat.RGBA_8888);

		// These copies must come before setDeviceCapabilityByFile(), which reads cap.xml from the
		// same directory.
		copyAsset(mActivity, "voVidDec.dat", "voVidDec.dat");
		copyAsset(mActivity, "cap.xml", "cap.xml");	
		
		player = new VOCommonPlayerImpl();
		String dirName = getNativeLibDir(mActivity);
		dirName += "/";
		// The library directory is the app's native library directory if libNCG2_JNI.so is present
		// there, and "/system/lib/" otherwise.
		String libPath = dirName+"libNCG2_JNI.so";
		if(!hasNativeLibrary(libPath))
			dirName = "/system/lib/";
		Log.d(TAG, "nativeLibraryDir = " + dirName);

		String appDir = getAppDataDir(mActivity)+"/";
		Log.d(TAG, "appPath = " + appDir);
		VOOSMPInitParam param = new VOOSMPInitParam();

		VOOSMPType.VO_OSMP_PLAYER_ENGINE engine = VOOSMPType.VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER;
		param.setContext(mActivity);
		param.setLibraryPath(dirName);
		
		VOOSMPType.VO_OSMP_RETURN_CODE ret = player.init(engine, param);
			
		if (ret == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
			Log.d(TAG, "TelviNexPlayer is initialized.");
		}
		else {
			// On failure mIsInitialized stays false and the SurfaceView added above stays in the
			// layout.
			throw new Ncg2Exception("TelviNexPlayer Error Message : " + ret.getValue());
		}

		player.enableVOAdaptivePlayback(true);
		player.enableDeblock(false);

		player.setPreference(VOOSMPType.VO_OSMP_PREFERENCE.VO_OSMP_PREF_NO_SEEK_PRECISE);

		player.setDRMAdapter("libvoDRMCommonAES128.so", true);
		player.setDeviceCapabilityByFile(appDir+"cap.xml");
		player.setLicenseFilePath(appDir);

		player.setOnEventListener(playerListener);

		// From here on, surface events reach the engine, and reset() is allowed to act.
		mIsInitialized = true;
	}

	@Override
	public boolean isHWCodec() {
		return !softwareDecoder;
	}

	@Override
	public boolean isPlaying() {
		Log.d(TAG,"isPlaying()");
		// This reads the engine status directly, so it needs a player created by init().
		return player.getPlayerStatus()==VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING;
	}

	@Override
	public void pause() {
		Log.d(TAG,"pause()");
		if(player!=null)
			player.pause();
	}

	@Override
	@Deprecated
	public int playSpeedControl(int speed) {
		return setPlaybackSpeed(speed);
	}

	@Override
	public void prepareAsync() {
		// Has nothing to do, because setDataSource() already opens asynchronously; readiness comes
		// through mPreparedListener.
		Log.d(TAG,"prepareAsync() do nothing");
	}

	/**
	 * Turns engine events into Ncg2Player listener calls. Every listener is optional and
	 * null-checked, and every event is acknowledged with VO_OSMP_ERR_NONE.
	 */
	private VOCommonPlayerListener playerListener = new VOCommonPlayerListener() {

		@Override
		public com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE onVOEvent(
				VO_OSMP_CB_EVENT_ID nID, int nParam1, int nParam2, Object pObj) {
			Log.d("@@@VOCommonPlayerListener", "onVOEvent() - nID" + nID );

			switch (nID) {
				case VO_OSMP_CB_VIDEO_RENDER_START: {
					if(mNcgPlayerListener.mVideoRenderListener != null) {
						mNcgPlayerListener.mVideoRenderListener.onVideoRenderStart(TelviNexPlayer.this);
					}
				}
				break;

				case VO_OSMP_CB_SEEK_COMPLETE: {
					if(mNcgPlayerListener.mSeekCompleteListener != null) {
						mNcgPlayerListener.mSeekCompleteListener.onSeekComplete(TelviNexPlayer.this);
					}
				}
				break;

				case VO_OSMP_CB_VIDEO_STOP_BUFFER: {
					if(mNcgPlayerListener.mBufferingUpdateListener != null) {
						// The end of buffering is reported as 100 percent.
						mNcgPlayerListener.mBufferingUpdateListener.onBufferingUpdate(TelviNexPlayer.this, 100);
					}
				}
				break;

				case VO_OSMP_CB_VIDEO_START_BUFFER:
				case VO_OSMP_SRC_CB_CONNECTION_FAIL:
				case VO_OSMP_SRC_CB_DOWNLOAD_FAIL:
				case VO_OSMP_SRC_CB_DRM_FAIL:
				case VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR:
				case VO_OSMP_SRC_CB_CONNECTION_REJECTED:
				case VO_OSMP_SRC_CB_DRM_NOT_SECURE:
				case VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL:
				// These start-buffer and source-failure events report 0 percent buffered.
				// The failure events also reach the error listener.
				case VO_OSMP_CB_ERROR: {
					if(mNcgPlayerListener.mBufferingUpdateListener != null) {
						mNcgPlayerListener.mBufferingUpdateListener.onBufferingUpdate(TelviNexPlayer.this, 0);
					}
					// Only the start-of-buffering event skips the error path; every other event in
					// this group also calls callOnError() with its event id.
					if(nID != VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_START_BUFFER)
						callOnError(TelviNexPlayer.this, nID.getValue(), 0);
				}
				break;

				case VO_OSMP_CB_PLAY_COMPLETE: {
					if (mNcgPlayerListener.mCompletionListener != null) {
						mNcgPlayerListener.mCompletionListener.onCompletion(TelviNexPlayer.this);
					}
				}
				break;

				case VO_OSMP_CB_VIDEO_SIZE_CHANGED: {
					mVideoWidth = nParam1;
					mVideoHeight = nParam2;
					if (mNcgPlayerListener.mVideoSizeChangedListener != null) {
						mNcgPlayerListener.mVideoSizeChangedListener.onVideoSizeChanged(TelviNexPlayer.this, nParam1, nParam2);
					}
					
					// Listeners receive the new size through the arguments. The fields are updated
					// beforehand, so getVideoWidth() inside the callback returns the new value.
					Log.d("@@@VOCommonPlayerListener", String.format("[onVideoSizeChanged] video size changed, mVideoWidth =%d mVideoHeight=%d", mVideoWidth, mVideoHeight));
				}
				break;

				case VO_OSMP_CB_LICENSE_FAIL:
					callOnError(TelviNexPlayer.this, nID.getValue(), 0);
					break;

				// nParam1 carries the open result code. On success mIsReadyToPlay is set, which is
				// the flag getDuration() waits for.
				case VO_OSMP_SRC_CB_OPEN_FINISHED: {
					if (nParam1 == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue()) {
						Log.d("@@@VOCommonPlayerListener", "TelviNexPlayer is opened (async open).");
						mIsReadyToPlay = true;
						if (mNcgPlayerListener.mPreparedListener != null) {
							mNcgPlayerListener.mPreparedListener.onPrepared(TelviNexPlayer.this);
						}
					}
					else {
						callOnError(TelviNexPlayer.this, nParam1, 0);
					}
				}
				break;

				// An unsupported codec is reported as a status change, not as an error.
				case VO_OSMP_CB_CODEC_NOT_SUPPORT: {
					if(mNcgPlayerListener.mStatusChangeListener != null)
						mNcgPlayerListener.mStatusChangeListener.OnStatusChange(TelviNexPlayer.this);
				}
				break;

				default :
					break;
			}
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		}

		@Override
		public VOOSMPType.VO_OSMP_RETURN_CODE onVOSyncEvent(
				VO_OSMP_CB_SYNC_EVENT_ID nID, int nParam1, int nParam2, Object pObj) {
			// Synchronous events are accepted without any handling.
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		}
	};

	/**
	 * Tears everything down. It stops the engine if it is playing, then closes and destroys it,
	 * and each step catches its own exception so the later ones still run. The finally block then
	 * clears the state and detaches the views, so a new init() is needed before playing again.
	 */
	@Override
	public void release() {
		Log.d(TAG, "release()");
		mIsReadyToPlay = false;
		try
		{
			try {
				if(isPlaying())
					player.stop();
			}
			catch(Exception ie)
			{
				ie.printStackTrace();
			}

			try {
				player.close();
				player.destroy();
			}
			catch(Exception ie)
			{
				ie.printStackTrace();
			}
		} finally {
			Ncg2LocalWebServer ncgLocalWebserver = mNcgAgent.getLocalWebServer();
			// Registered playback URLs are cleared for every content type except NONE_NCG_DRM.
			if(mContentType!=ContentType.NONE_NCG_DRM && ncgLocalWebserver != null)
				ncgLocalWebserver.clearPlaybackUrls();
			mIsInitialized = false;
			userCallback = null;

			if(surfaceView!=null && surfaceHolder!=null) {
				mPlayerRelativeLayout.removeView(surfaceView);
				mPlayerArea.removeView(mPlayerRelativeLayout);

				// Removing the callback keeps a late surfaceDestroyed from reaching this player
				// after teardown.
				surfaceHolder.removeCallback(surfaceCallback);
				surfaceView = null;
				surfaceHolder = null;
			}
		}
	}

	/**
	 * Does nothing while in error status or before init(). Otherwise it stops, closes and destroys
	 * the engine like release(), but it leaves mIsInitialized, the surface and userCallback
	 * untouched.
	 */
	@Override
	public void reset() {
		Log.d(TAG, "reset()");
		if(mIsErrorStatus) return;
		if(!mIsInitialized) return;

		try {
			try {
				if(isPlaying())
					player.stop();
			}
			catch(Exception ie)
			{
				ie.printStackTrace();
			}

			try {
				player.close();
				player.destroy();
			}
			catch(Exception ie)
			{
				ie.printStackTrace();
			}
		} finally {
			mIsReadyToPlay = false;
			Ncg2LocalWebServer server = mNcgAgent.getLocalWebServer();
			if(mContentType!=ContentType.NONE_NCG_DRM && server!=null)
				server.clearPlaybackUrls();
		}
	}

	@Override
	public void resume() {
		Log.d(TAG,"resume()");
		if(player!=null)
			player.resume(surfaceView);
	}

	@Override
	public void seek(int millisec) {
		Log.d(TAG,"seek()");
		if(player!=null) {
			// The position is in milliseconds. The preference set in init() asks the engine not to
			// seek precisely.
			player.setPosition(millisec);
		}
	}

	@Override
	public void setDataSource(String url) throws Ncg2Exception, IOException {
		Log.d(TAG,"setDataSource()");
		// An empty output directory and a zero timeout select the non-timed local branches in
		// prepareSource().
		setDataSource(url, "", 0);
	}

	@Override
	public void setDataSource(String url, String outputDirectory, long fileSize) throws Ncg2Exception,
			IOException {
		Log.d(TAG,"setDataSource()");

		if(url == null || url.length() == 0)
			throw new InvalidParameterException();

		// Detects the content type, prepares the URL, then opens it. This needs a player from
		// init(), because openPlayer() uses it on the UI thread.
		mSetDataSourcePath = url;
		mContentType = new ContentTypeDetector(mNcgAgent, mSetDataSourcePath).detectContentType();
		localUrl = prepareSource(url, outputDirectory, fileSize);
		Log.d(TAG, "mLocalUrlToPlay : " + localUrl);

		openPlayer();
	}

	@Override
	public void setDataSource(String url, String outputDirectory, long fileSize, String cookie)
			throws Ncg2Exception, IOException {
		Log.d(TAG,"setDataSource()");
		// The cookie is set on the web server before the source is registered, so it is in place
		// for the prepared URL.
		mNcgAgent.getLocalWebServer().setCustomCookie(cookie);
		setDataSource(url, outputDirectory, fileSize);
	}

	@Override
	public void setDataSource(String url, boolean tunning) throws Ncg2Exception,
			IOException {
		Log.d(TAG,"setDataSource()");
		// The boolean is not forwarded, so this behaves exactly like setDataSource(url).
		setDataSource(url, "", 0);
	}

	@Override
	public void setDataSourceHLS(String url, int tuningNumber) throws Ncg2Exception {
		Log.d(TAG, "setDataSourceHLS()");
		mContentType=ContentType.HLS;
		contentPlayType=Ncg2Player.ContentPlayType.HLS;

		localUrl = mNcgAgent.getLocalWebServer().addHttpLiveStreamUrlForPlaybackWithoutChecking(url);

		if (localUrl == null || localUrl.length() == 0) {
			throw new Ncg2Exception("NCG_HLS_SetM3U8URL() Failed! URL : [" + url + "]");
		}else{
			Log.d(TAG, "mLocalUrlToPlay : " + localUrl);
		}
		openPlayer();
	}

	/**
	 * Sizes the SurfaceView and sets the engine's zoom mode. For example, on a 1920x1080 screen
	 * with 1280x720 video the scale is min(1.5, 1.5) = 1.5: FullScreenWithKeepRatio gives
	 * 1920x1080 and OriginalContentSizeButNotExceed keeps 1280x720. With 3840x2160 video the scale
	 * is 0.5, so both of these modes give 1920x1080.
	 */
	@Override
	public void setDisplayMode(DisplayMode mode) {
		Display display = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		Log.d(TAG,String.format("[setDisplayMode] getDefaultDisplay screenWidth=%d screenHeight=%d", screenWidth, screenHeight));
		
		Log.d(TAG,String.format("[setDisplayMode] displayMode=%s", mode));
		mLastDisplayMode = mode;
		if(mVideoWidth==0 || mVideoHeight==0) {
			// getVideoWidth() and getVideoHeight() return these same fields, so this re-read
			// changes nothing by itself; the screen-size fallback below decides.
			mVideoWidth = getVideoWidth();
			mVideoHeight = getVideoHeight();
			
			if(mVideoWidth==0 || mVideoHeight==0) {			// 파일 재생시, 동영상 해상도 정보가 항상 있지는 않음.
				mVideoWidth = screenWidth;
				mVideoHeight = screenHeight;
			}
		}
		Log.d(TAG,String.format("[setDisplayMode] getVideoSize videoWidth=%d videoWidth=%d", mVideoWidth, mVideoHeight));

		int w = 0;
		int h = 0;
		// The smaller of the two ratios is the largest factor at which the whole video still fits
		// on the screen.
		float scale = Math.min((float)screenWidth/mVideoWidth, (float)screenHeight/mVideoHeight);

		Log.d(TAG,String.format("[setDisplayMode] scale =%f",scale));

		switch (mode) {
			case OriginalContentSize:
				mIsFullscreen = false;
				w = mVideoWidth;
				h = mVideoHeight;
				player.setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_ORIGINAL, null);
				break;
			case OriginalContentSizeButNotExceed:
				mIsFullscreen = false;

				if(scale < 1) {
					w = (int)(mVideoWidth*scale);
					h = (int)(mVideoHeight*scale);
				}
				else {
					w = mVideoWidth;
					h = mVideoHeight;
				}
				player.setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_LETTERBOX, null);
				break;
			case FullScreenWithKeepRatio:
				mIsFullscreen = true;
				w = (int)(mVideoWidth * scale);
				h = (int)(mVideoHeight * scale);
				player.setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_LETTERBOX, null);
				break;

			case FitToScreen:
				mIsFullscreen = true;
				w = screenWidth;
				h = screenHeight;
				player.setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_FITWINDOW, null);
				break;

			default:
				new RuntimeException("Unrecognized DisplayMode : " + mode);
				break;
		}
		  
		// This needs the SurfaceView created by init() and assumes its layout params are
		// RelativeLayout params. CENTER_IN_PARENT keeps the sized view centred.
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)surfaceView.getLayoutParams();
		
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl.width = w;
		rl.height = h;
		Log.d(TAG,String.format("[setDisplayMode] rl.width=%d rl.height=%d",rl.width,rl.height));
		surfaceView.setLayoutParams(rl);
	}

	@Override
	public void setEarComfortSoundEffect(boolean isEnable) {

	}

	@Override
	public void setForceAntiMirror(boolean enable) {
		// Read at the next openPlayer(); a player that is already open is not changed.
		mIsForceAntiMirror = enable;
	}

	@Override
	@Deprecated
	public void setFullScreen(boolean fullscreen) {
		Log.d(TAG,"setFullScreen()");
		// true maps to FullScreenWithKeepRatio and false to OriginalContentSize.
		mIsFullscreen = fullscreen;
		if(fullscreen)
			setDisplayMode(DisplayMode.FullScreenWithKeepRatio);
		else
			setDisplayMode(DisplayMode.OriginalContentSize);
	}

	/**
	 * setMediaStartTime() 함수는 사용하지 않음.<br>
	 */
	@Override
	public void setMediaStartTime(int millisec) {
		Log.d(TAG, "Ncg2PlayerTelviNex.setMediaStartTime() method is not supported.");
	}

	/**
	 * Clamps the percent to [-50, 100] and converts it to a multiplier: -50 becomes 0.5, 0 becomes
	 * 1.0, 25 becomes 1.25 and 100 becomes 2.0. Only audio speed is set, and the method always
	 * returns 0.
	 */
	@Override
	public int setPlaybackSpeed(int speedPercent) {

		if(speedPercent < -50)
			speedPercent = -50;
		else if(speedPercent > 100)
			speedPercent = 100;
		
		float speed = (float)speedPercent / 100.0f + 1.0f;
		player.setAudioPlaybackSpeed(speed);
		
		Log.d(TAG, "setPlaybackSpeed() Speed : " + speed);
		
		return 0;
	}

	@Override
	public void setReBufferingTimeForHLS(int millisec) {
		// telviNex 플레이어는 재버퍼링 타임 설정 기능 없음.
	}

	@Override
	public void setSecure(boolean secure) {
		// Applied only by init(), on API 17 and later.
		mIsSecureSurfaceView = secure;
	}

	@Override
	public void setSwCodecMode(boolean flag) {
		// Takes effect at the next openPlayer().
		softwareDecoder = flag;
	}

	@Override
	public void start() {
		Log.d(TAG,"start()");
		if(player!=null)
		player.start();
	}

	@Override
	public void stop() {
		Log.d(TAG,"stop()");
		if(player!=null)
			player.stop();
	}

	@Override
	public void suspend() {
		Log.d(TAG,"suspend()");
		// The engine is suspended with false as its argument.
		if(player!=null)
		player.suspend(false);
	}
}
