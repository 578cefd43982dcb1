/*
 * Adapts an embedded media player view to the Ncg2Player playback contract, routing each source
 * through the DRM agent's local web server before playback. A caller constructs the player and
 * calls init, which creates the view, wires the listeners and adds the view to the player layout.
 * It then calls setDataSource, which resolves the URL by detected content type and hands it to the
 * media player, and then prepareAsync. The prepared callback sets mIsReadyToPlay on the UI thread,
 * and setDisplayMode requires that flag before it resizes the view. The shared playing flag is
 * updated both by the control methods and by status notifications, and error, status, seek and
 * completion notifications are forwarded to the listeners held in mNcgPlayerListener.
 */
package com.privofen.ncg2.playerlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.coden.nplayerplus.NPlayerView;
import com.coden.nplayerplus.define.PLAYER_ENUM;
import com.coden.nplayerplus.define.PLAYER_NOTIFY_VALUE;
import com.coden.nplayerplus.outinterface.PlayerListener;
import com.coden.nplayerplus.process.NMediaPlayer;
import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2LocalWebServer;
import com.privofen.ncg2.Ncg2SdkFactory;

import java.security.InvalidParameterException;

public class CodenNcgPlayer extends Ncg2Player {

	private static final String authDomain = "coden.co.kr";

	/**
	 * Created in init. The getters return 0 while mediaPlayer is null, but the control methods
	 * dereference it directly, so init must come first.
	 */
	private NPlayerView playerView;
	private NMediaPlayer mediaPlayer;
	/**
	 * Read only in init, so setSwCodecMode must be called before init to affect the decoder mode.
	 */
	private boolean softwareCodec = false;
	private int screenWidth;
	private int screenHeight;
	/**
	 * URL returned by resolvePlaybackUrl and given to the player. release compares it with
	 * mSetDataSourcePath to tell whether a non-DRM source was rewritten through the local web
	 * server.
	 */
	private String resolvedSource;
	/**
	 * Passed to the view's auth initialization in init, together with authDomain.
	 */
	private String authId = "";

	CodenNcgPlayer(Activity activity, FrameLayout baseLayout, String playError, String authId) throws Ncg2Exception {
		super(activity, baseLayout, playError);
		this.authId = authId;
	}

	/**
	 * Maps the caller's source to the URL the player should open. Content type is detected first
	 * and stored in mContentType. NCG content is served through the local web server: progressive
	 * download for http, and a local file path with chunk URL and offset otherwise. HLS playlists
	 * are registered for relay, and non-DRM sources pass through unchanged unless they are local
	 * files with a nonzero startSec. Any throwable, including a checked Ncg2Exception, is rethrown
	 * unchecked.
	 */
	@SuppressLint("DefaultLocale")
	private String resolvePlaybackUrl(String originalSource, String chunkUrl, long startSec) {
		try {
			String newSource = null;
			Log.i("Ncg2Player", "[setReadyForNcgPlayback] Org URL : " + originalSource);
			// A null or empty source is rejected before anything is stored or detected.
			if (originalSource == null || originalSource.length() == 0)
				throw new InvalidParameterException();

			// Stored before detection so that release can later compare it with resolvedSource.
			mSetDataSourcePath = originalSource;

			// Content type detection
			ContentTypeDetector contentTypeDetector = new ContentTypeDetector(mNcgAgent, mSetDataSourcePath);
			mContentType = contentTypeDetector.detectContentType();

			///////////////////////////////////////////////////////////////////////////////
			// Add data path to local web server
			boolean isHttpUrl = originalSource.toLowerCase().startsWith("http");
			switch (mContentType) {
				case NCG:
					// Example: a local NCG file with startSec 0 returns directly through the
					// two-argument overload, ignoring chunkUrl. The same file with startSec 30
					// falls through to the three-argument overload, which also takes chunkUrl.
					if (isHttpUrl == false && startSec == 0)
						return mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(originalSource, startSec);

					if (startSec != 0)
						Log.i("Ncg2Player", "[setReadyForNcgPlayback] the parameter fileSize is set. (" + startSec + ")");

					if (isHttpUrl) {
						newSource = mNcgAgent.getLocalWebServer().addProgressiveDownloadUrlForPlayback(originalSource);
					} else {
						newSource = mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(originalSource, chunkUrl,
								startSec);
					}
					break;
				case HLS:
					newSource = mNcgAgent.getLocalWebServer().addHttpLiveStreamUrlForPlayback(originalSource);
					// A null or empty result means the playlist could not be registered. It
					// becomes an Ncg2Exception, which the catch below propagates unchecked.
					if (newSource == null || newSource.length() == 0) {
						throw new Ncg2Exception("NCG_HLS_SetM3U8URL() Failed! URL : [" + originalSource + "]");
					}
					break;
				case NONE_NCG_DRM:
					newSource = originalSource;

					// Example: a local plain file with startSec 10 is registered on the local web
					// server; with startSec 0, or for any http URL, the original path is used as
					// is.
					if (isHttpUrl == false && startSec != 0)
						newSource = mNcgAgent.getLocalWebServer().addLocalFilePathForPlayback(originalSource, startSec);
					break;
				default:
					newSource = originalSource;
					break;
			}

			return newSource;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the original throwable propagates unchanged; the
		// RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}

	@Override
	@Deprecated
	public void earComfort(boolean isEarComfort) {
	}

	@Override
	public int getCurrentPosition() {
		if (mediaPlayer == null)
			return 0;
		// The player reports seconds as a float; multiplying by 1000 and truncating gives
		// milliseconds, e.g. 12.3456 s becomes 12345.
		return (int) (mediaPlayer.getMediaCurrentTime() * 1000);
	}

	@Override
	public int getDuration() {
		if (mediaPlayer == null)
			return 0;
		return (int) (mediaPlayer.getMediaDuration() * 1000);
	}

	@Override
	public int getVideoHeight() {
		if (mediaPlayer == null)
			return 0;
		return mediaPlayer.getVideoHeight();
	}

	@Override
	public int getVideoWidth() {
		if (mediaPlayer == null)
			return 0;
		return mediaPlayer.getVideoWidth();
	}

	@Override
	public void init() {
		init(null);
	}

	@Override
	public void init(SurfaceHolder.Callback callback) {
		init(callback, ContentFormatType.TYPE_UNKNOWN);
	}

	@Override
	public void init(SurfaceHolder.Callback callback, ContentFormatType formatType) {
		// The media player is taken from the newly created view, so each init call replaces both
		// the view and the player.
		playerView = new NPlayerView(mActivity, null);
		mNcgAgent.getLocalWebServer().setEnableMultipleConnectDetection(false);
		mediaPlayer = playerView.NMediaPlayer;
		mediaPlayer.setPlayerListener(playerListener);
		mediaPlayer.setOnPreparedListener(preparedListener);
		playerView.Auth.init_data(mActivity, authId, authDomain, "");

		// The decoder mode is fixed here from softwareCodec; a later setSwCodecMode call does not
		// reconfigure an existing player.
		if (softwareCodec) {
			mediaPlayer.setCodecMode(PLAYER_ENUM.E_DECODER_MODE.SOFTWARE, PLAYER_ENUM.E_RENDERER_MODE.AUTO);
		} else {
			mediaPlayer.setCodecMode(PLAYER_ENUM.E_DECODER_MODE.HARDWARE, PLAYER_ENUM.E_RENDERER_MODE.AUTO);
		}
		// The range 0.6 to 2.0 matches the rates setPlaybackSpeed produces from its clamped
		// levels.
		mediaPlayer.setSpeedRange(0.6f, 2.0f);

		playerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mPlayerRelativeLayout.addView(playerView);

		mNcgAgent = Ncg2SdkFactory.getNcgAgentInstance();
	}

	@Override
	public boolean isHWCodec() {
		return !softwareCodec;
	}

	@Override
	public boolean isPlaying() {
		// Reports the local flag rather than querying the player. The flag is set by the control
		// methods and by the play and pause notifications.
		return playing;
	}

	@Override
	public void pause() {
		playing = false;
		mediaPlayer.pause();
	}

	@Override
	@Deprecated
	public int playSpeedControl(int level) {
		return setPlaybackSpeed(level);
	}

	@Override
	public void prepareAsync() {
		mediaPlayer.prepareAsync();
	}

	@Override
	public void release() {
		mPlayerArea.removeAllViews();

		Ncg2LocalWebServer localWebServer = mNcgAgent.getLocalWebServer();
		// Playback URLs registered on the local web server, including those for non-DRM local
		// files played with a start offset, are cleared on release.
		if (mContentType != ContentType.NONE_NCG_DRM || !mSetDataSourcePath.equals(resolvedSource)) {
			localWebServer.clearPlaybackUrls();
		}
	}

	@Override
	public void reset() {
		playing = false;
		mIsReadyToPlay = false;
		// stop runs before reset. Clearing mIsReadyToPlay makes setDisplayMode refuse until a new
		// prepare completes.
		mediaPlayer.stop();
		mediaPlayer.reset();
	}

	@Override
	public void resume() {
		playing = true;
		mediaPlayer.resume();
	}

	@Override
	public void seek(int mSec) {
		// Milliseconds become whole seconds by integer division, so seek(1999) goes to second 1.
		mediaPlayer.seekTo(mSec / 1000);
	}

	@Override
	public void setDataSource(String iniPlayUrl) {
		setDataSource(iniPlayUrl, "", 0);
	}

	@Override
	public void setDataSource(String originUrl, String tmpUrl, long startSec) {
		resolvedSource = resolvePlaybackUrl(originUrl, tmpUrl, startSec);
		// A resolved URL starting with http, including one served by the local web server, is
		// opened as online; anything else is passed as a local path.
		boolean isOnline = resolvedSource.toLowerCase().startsWith("http");
		mediaPlayer.setMediaPath(resolvedSource, !isOnline);
	}

	@Override
	public void setDataSource(String originUrl, String tmpUrl, long startSec, String cookie) {
		setDataSource(originUrl, tmpUrl, startSec);
	}

	@Override
	public void setDataSource(String originUrl, boolean isHls) {
		setDataSource(originUrl, "", 0);
	}

	@Override
	public void setDataSourceHLS(String originUrl, int bytesToDownload) {
		throw new UnsupportedOperationException();
	}

	@Override
	@SuppressLint("NewApi")
	public void setDisplayMode(DisplayMode displayMode) {
		// mIsReadyToPlay is set only by the prepared callback; reset clears it.
		if (mIsReadyToPlay == false) {
			Log.d("Ncg2Player", "setDisplayMode() : Invalid State.");
			return;
		}
		// Prepare
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// The display size is read on every call, so a later call uses the current screen
		// dimensions.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		mediaPlayer.setVideoScreenModeChange(PLAYER_ENUM.E_VIDEO_SCREEN_MODE.FULL);

		mLastDisplayMode = displayMode;

		// The video size is cached once nonzero. If the player still reports zero, the screen size
		// stands in, so both ratios below become 1 and no division by zero occurs.
		if (mVideoWidth == 0 || mVideoHeight == 0) {
			mVideoWidth = getVideoWidth();
			mVideoHeight = getVideoHeight();

			if (mVideoWidth == 0 || mVideoHeight == 0) {
				mVideoWidth = screenWidth;
				mVideoHeight = screenHeight;
			}
		}

		// Calculate window size of surfaceview.
		float widthRatio = screenWidth / (float) mVideoWidth;
		float heightRatio = screenHeight / (float) mVideoHeight;

		int newWindowWidth = 0;
		int newWindowHeight = 0;

		// Example: on a 1920x1080 screen, 1280x720 video gives ratios 1.5 and 1.5, so scale 1.5
		// yields 1920x1080. 640x480 video gives ratios 3.0 and 2.25, so scale 2.25 yields
		// 1440x1080, leaving bars at the sides.
		float scaleFactor = Math.min(widthRatio, heightRatio);
		switch (displayMode) {
			case OriginalContentSize:
				newWindowWidth = mVideoWidth;
				newWindowHeight = mVideoHeight;

				mIsFullscreen = false;
				break;
			case FullScreenWithKeepRatio:
				newWindowWidth = (int) (mVideoWidth * scaleFactor);
				newWindowHeight = (int) (mVideoHeight * scaleFactor);

				mIsFullscreen = true;
				break;
			case FitToScreen:
				newWindowWidth = screenWidth;
				newWindowHeight = screenHeight;

				mIsFullscreen = true;
				break;
			default:
				new RuntimeException("Unrecognized DisplayMode : " + mLastDisplayMode);
				break;
		}

		// Re-layout, centered in parent
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
		// Centering keeps the sizes smaller than the screen, from OriginalContentSize and
		// FullScreenWithKeepRatio, in the middle of the parent.
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp.width = newWindowWidth;
		lp.height = newWindowHeight;
		playerView.setLayoutParams(lp);
	}

	@Override
	public void setEarComfortSoundEffect(boolean isEarComfort) {
	}

	@Override
	public void setForceAntiMirror(boolean isForceAntiMirror) {
		mIsForceAntiMirror = isForceAntiMirror;
	}

	@Override
	@Deprecated
	public void setFullScreen(boolean isFullScreen) {
		// setDisplayMode sets mIsFullscreen again for both modes. If the player is not ready, it
		// returns early and only the value set here remains.
		mIsFullscreen = isFullScreen;
		if (isFullScreen) {
			mIsFullscreen = true;

			setDisplayMode(DisplayMode.FullScreenWithKeepRatio);
		} else {
			mIsFullscreen = false;
			setDisplayMode(DisplayMode.OriginalContentSize);
		}
	}

	@Override
	public void setMediaStartTime(int mSec) {
		// Uses the same millisecond-to-second truncation as seek.
		mediaPlayer.setMediaStartTime(mSec / 1000);
	}

	@Override
	public int setPlaybackSpeed(int playbackSpeed) {
		if (playbackSpeed < -40) {
			playbackSpeed = -40;
		}
		else if (playbackSpeed > 100) {
			playbackSpeed = 100;
		}
			
		// Levels are clamped to [-40, 100] and mapped linearly to a rate: -40 gives 0.6, 0 gives
		// 1.0, 100 gives 2.0. The method always returns 0.
		float speed = playbackSpeed / 100.f + 1.f;
		Log.d("Ncg2Player", "setPlaybackSpeed() Speed : " + speed);
		mediaPlayer.speedChange(speed);
		return 0;
	}
	
	@Override
	public void setReBufferingTimeForHLS(int timePercentage) {
		// Nothing to do
	}

	@Override
	public void setSecure(boolean isSecure) {
		mIsSecureSurfaceView = isSecure;
	}

	@Override
	public void setSwCodecMode(boolean isSwCodec) {
		softwareCodec = isSwCodec;
	}

	@Override
	public void start() {
		playing = true;
		mediaPlayer.start();
	}

	@Override
	public void stop() {
		playing = false;
		mediaPlayer.stop();
	}

	@Override
	public void suspend() {
		playing = false;
		mediaPlayer.pause();
	}

	/**
	 * The overloads are told apart by parameter type. The time and network-state ones only log.
	 */
	PlayerListener playerListener = new PlayerListener() {

		// Play time notification
		@Override
		public void a(float nCurTime, float nDuration) {
			Log.d("Ncg2Player", "onPlayTimeNotify");
		}

		// Network state notification
		@Override
		public void a(PLAYER_ENUM.E_NETWORK_STATE nNetworkState) {
			Log.d("Ncg2Player", "onNetWorkStateNotify");
		}

		// Playback error notification
		@Override
		public void a(PLAYER_NOTIFY_VALUE.E_ERROR_NOTIFY notifyID, String strErrorMSG) {
			Log.d("Ncg2Player", "onPlayErrorNotify");
			Log.e("Ncg2Player", "onPlayErrorNotify notifyID: " + notifyID);
			Log.e("Ncg2Player", "onPlayErrorNotify msg: " + strErrorMSG);
			if (mNcgPlayerListener.mErrorListener != null) {

				// Codes passed to onError are OTHER 100, PLAYING 101, UNKNOWN 102 and UNSUPPORTED
				// 103; any other id reports -1. The extra argument is always 0.
				int error = -1;

				switch (notifyID) {
				case ERROR_NOTIFY_OTHER:
					error = 100;
					break;
				case ERROR_NOTIFY_UNKNOWN:
					error = 102;
					break;
				case ERROR_NOTIFY_PLAYING:
					error = 101;
					break;
				case ERROR_NOTIFY_UNSUPPORTED:
					error = 103;
					break;
				default:
					break;
				}

				mNcgPlayerListener.mErrorListener.onError(CodenNcgPlayer.this, error, 0);
			}
		}

		// Playback status notification
		@Override
		public void a(PLAYER_NOTIFY_VALUE.E_PLAY_NOTIFY notifyID) {
			Log.d("Ncg2Player", "onPlayStatusNotify : " + notifyID.toString());
			switch (notifyID) {
			case PLAY_NOTIFY_PLAY:
				// Updating the flag here keeps isPlaying in step with play and pause changes the
				// player reports itself.
				playing = true;
				if (mNcgPlayerListener.mStatusChangeListener != null)
					mNcgPlayerListener.mStatusChangeListener.OnStatusChange(CodenNcgPlayer.this);
				break;
			case PLAY_NOTIFY_PAUSE:
				playing = false;
				if (mNcgPlayerListener.mStatusChangeListener != null)
					mNcgPlayerListener.mStatusChangeListener.OnStatusChange(CodenNcgPlayer.this);
				break;
			case PLAY_NOTIFY_SEEK_COMPLETE:
				if (mNcgPlayerListener.mSeekCompleteListener != null)
					mNcgPlayerListener.mSeekCompleteListener.onSeekComplete(CodenNcgPlayer.this);
				break;
			case PLAY_NOTIFY_PLAY_COMPLETE:
				if (mNcgPlayerListener.mCompletionListener != null)
					mNcgPlayerListener.mCompletionListener.onCompletion(CodenNcgPlayer.this);
				break;
			default:
				break;
			}
		}
	};

	com.coden.nplayerplus.outinterface.OnPreparedListener preparedListener = new com.coden.nplayerplus.outinterface.OnPreparedListener() {

		@Override
		public void a(NMediaPlayer mp) {
			// Posted to the UI thread so that mIsReadyToPlay is set and onPrepared runs on the
			// same thread as view code such as setDisplayMode.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mIsReadyToPlay = true;
					if (mNcgPlayerListener.mPreparedListener != null)
						mNcgPlayerListener.mPreparedListener.onPrepared(CodenNcgPlayer.this);
				}
			});
		}
	};
	/**
	 * Shared by the control methods and the status callback; isPlaying returns whichever of them
	 * wrote it last.
	 */
	boolean playing = false;
}
