/*
 * Base class for the player implementations. The constructor places a full-size RelativeLayout in
 * the given FrameLayout and registers a callback with the shared agent's local web server;
 * subclasses implement the abstract init, setDataSource, prepareAsync and playback methods. All
 * application listeners live in one NcgPlayerListener holder, and each setter fills one slot. A
 * web server error is handled once on the UI thread: the player is stopped and reset before the
 * error listener is told. The mSkipErrorHandling flag links that path to callOnError, which
 * returns true without calling the listener once the flag is set.
 */
package com.privofen.ncg2.playerlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2LocalWebServer;

import java.io.IOException;

public abstract class Ncg2Player {
	/**
	 * Passed as the extra argument of onError for the web server error and for notification 1002,
	 * both forwarded from the web server callback below.
	 */
	public static final int NCG_NOTIFY_CMD_MAGIC_CODE = 0xFAFAFAFA;

	public enum ContentFormatType {

		TYPE_DASH,
		TYPE_SS,
		TYPE_HLS,
		TYPE_DEFAULT,
		TYPE_UNKNOWN
	}

	protected enum ContentPlayType {
		Local,
		HLS,
		ProgressiveDownload,
		LocalNoneDRM,
		HttpNoneDRM
	}

	public enum DisplayMode {
		OriginalContentSize,
		OriginalContentSizeButNotExceed,
		FullScreenWithKeepRatio,
		FitToScreen
	}


	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(Ncg2Player player, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(Ncg2Player player);
	}

	public interface OnErrorListener {
		boolean onError(Ncg2Player player, int what, int extra);
	}

	public interface OnPreparedListener {
		void onPrepared(Ncg2Player player);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(Ncg2Player player);
	}

	public interface OnVideoRenderListener {
		void onVideoRenderStart(Ncg2Player player);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(Ncg2Player player, int width, int height);
	}

	public interface OnStatusChangeListener {
		void OnStatusChange(Ncg2Player player);
	}

	protected final String TAG = "Ncg2Player";
	protected Activity mActivity;
	protected FrameLayout mPlayerArea;
	protected RelativeLayout mPlayerRelativeLayout;
	protected String mUserID;

	protected int mVideoWidth;
	protected int mVideoHeight;
	
	protected int mSurfaceWidth;
	protected int mSurfaceHeight;
	
	protected boolean mIsInitialized;
	/**
	 * Read by onCheckPlayerStatus: while it is false, the web server gets Fail unless the activity
	 * is finishing. Nothing in this class sets it to true.
	 */
	protected boolean mIsReadyToPlay = false;

	/**
	 * Set by the first web server error that is handled. After that, later web server errors are
	 * dropped, and callOnError returns true without reaching the listener.
	 */
	protected boolean mSkipErrorHandling;
	protected boolean mIsErrorStatus;
	/**
	 * Starts empty, and in this class it is only filled by the web server error handler.
	 */
	protected String mLastErrorMessage = "";

	protected String mSetDataSourcePath;
	
	/**
	 * One agent is shared by all players. It is read from the factory's static field, so loading
	 * this class also initializes Ncg2PlayerLibFactory.
	 */
	protected static Ncg2Agent mNcgAgent = Ncg2PlayerLibFactory.getNcgAgentInstance();

	/**
	 * Holds at most one listener of each kind. One holder is created per player in the
	 * constructor, so the setters below always have a holder to write into.
	 */
	protected class NcgPlayerListener {
		protected SurfaceHolder.Callback                 mSurfaceHolderCallback;

		protected OnBufferingUpdateListener              mBufferingUpdateListener;
		protected OnCompletionListener                   mCompletionListener;
		protected OnErrorListener                        mErrorListener;
		protected OnPreparedListener                     mPreparedListener;
		protected OnSeekCompleteListener                 mSeekCompleteListener;
		protected OnVideoSizeChangedListener             mVideoSizeChangedListener;
		protected OnStatusChangeListener                 mStatusChangeListener;
		protected OnVideoRenderListener                  mVideoRenderListener;
	}

	protected NcgPlayerListener mNcgPlayerListener;

	protected ContentType mContentType;
	
	protected boolean     mIsFullscreen;
    /**
     * These public flags are set directly by callers, and nothing in this class reads them.
     */
    public boolean        mIsAudioPlayer = false;
    public boolean        mIsSecureSurfaceView = true;
	public boolean        mIsForceAntiMirror = false;	
	
	protected DisplayMode mLastDisplayMode;
	
	/**
	 * The layout is added to the player area before the web server check, and is removed again
	 * when the constructor throws.
	 */
	Ncg2Player(Activity activity, FrameLayout drawingView, String authId) throws Ncg2Exception{
		mNcgPlayerListener = new NcgPlayerListener();
		mHlsContentExternalDeviceDisallow = false;
		
		mActivity = activity;
		mPlayerArea = drawingView;
		mUserID = authId;

		mPlayerRelativeLayout = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams mRelativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mPlayerRelativeLayout.setLayoutParams(mRelativeLayoutParams);
		
		// Index 0 makes the layout the first child, so views already in the player area stay after
		// it in drawing order.
		mPlayerArea.addView(mPlayerRelativeLayout, 0);
		
		Ncg2LocalWebServer localWebServer = mNcgAgent.getLocalWebServer();

		if(localWebServer == null) {
			mPlayerArea.removeView(mPlayerRelativeLayout);
			throw new Ncg2Exception("localwebserver is null");
		}

		// mWebserverCallback is declared below, but as an instance field initializer it is already
		// set when this constructor body runs.
		localWebServer.setWebServerListener(mWebserverCallback);
	}
	
	private Ncg2LocalWebServer.WebServerListener mWebserverCallback = new Ncg2LocalWebServer.WebServerListener() {

		@Override
		public Ncg2LocalWebServer.WebServerListener.PlayerState onCheckPlayerStatus(String mediaFileFullPath) {
			// Returns ReadyToPlay when the activity is finishing or mIsReadyToPlay is set, and
			// Fail in every other case. mediaFileFullPath is not used.
			if(mActivity.isFinishing()) {
				return Ncg2LocalWebServer.WebServerListener.PlayerState.ReadyToPlay;
			}

			if(mIsReadyToPlay) {
				return Ncg2LocalWebServer.WebServerListener.PlayerState.ReadyToPlay;
			}

			return Ncg2LocalWebServer.WebServerListener.PlayerState.Fail;
		}

		@Override
		public void onError(final int errorCode, final String errorMessage) {

			// The work is posted to the UI thread because it shows a dialog and drives the player.
			// The parameters are final so the Runnable can capture them.
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {


					if(mSkipErrorHandling == false) {

						// The flag is set before stop and reset run, so any callOnError raised
						// during teardown returns early, and any later web server error skips this
						// block entirely.
						mSkipErrorHandling = true;
						// Exceptions from stop or reset are only printed, so the dialog and the
						// error listener below still run.
						try{
							if(isPlaying()) {
								stop();
							}
							reset();
						}catch(Ncg2Exception e){
							e.printStackTrace();
						}catch(Exception e){
							e.printStackTrace();
						}
						// 10012: trial SDK play time exceeded
						if(errorCode == 10012) {

							// The dialog cannot be cancelled, and its only button finishes the
							// activity.
							AlertDialog.Builder confirm_dialog = new AlertDialog.Builder(mActivity);

							confirm_dialog.setTitle("NCG SDK Notification").setCancelable(false).setMessage("Cannot play content longer than 3 minutes with tiral SDK. ").setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									mActivity.finish();
								}
							});

							AlertDialog alert = confirm_dialog.create();
							alert.show();                    			
						}


						// The server's text gets a prefix so getLastErrorMessage shows where the
						// error came from.
						mLastErrorMessage = "[LocalWebServer] error occurred!\n" + errorMessage;
						// The listener is called directly rather than through callOnError, because
						// mSkipErrorHandling is already true and callOnError would return before
						// reaching it. For example, errorCode 10012 shows the dialog and still
						// reaches the listener with extra NCG_NOTIFY_CMD_MAGIC_CODE.
						if (mNcgPlayerListener.mErrorListener != null) mNcgPlayerListener.mErrorListener.onError(Ncg2Player.this, errorCode, NCG_NOTIFY_CMD_MAGIC_CODE);
					}


				}
			});


		}

		@Override
		public void onNotification(int notifyCode, String notifyString) {
			// Codes 1005 and 1003 show a long toast and finish the activity without calling any
			// listener. Code 1002 goes through callOnError, and any other code is ignored.
			if (notifyCode == 1005) {
				Toast.makeText(mActivity, "Screen Recorder Detected", Toast.LENGTH_LONG).show();
				mActivity.finish();
			} else if (notifyCode == 1003) {
				Toast.makeText(mActivity, "HDMI Detected", Toast.LENGTH_LONG).show();
				mActivity.finish();
			} else if (notifyCode == 1002) {
				callOnError(Ncg2Player.this, notifyCode, NCG_NOTIFY_CMD_MAGIC_CODE);
			}
		}
	};



	/**
	 * Logs all arguments at error level on every call. It then returns true while errors are being
	 * skipped, otherwise the error listener's result, or false when no listener is set.
	 */
	protected boolean callOnError(Ncg2Player player,  int nofityCode, int extra) {
		Log.e(TAG, "callOnError ++");
		Log.e(TAG, "callOnError : notifyCode : " + nofityCode);
		Log.e(TAG, "callOnError : extra : " + extra);
		Log.e(TAG, "callOnError : mNcgPlayerListener.mErrorListener : " + mNcgPlayerListener.mErrorListener);
		if (mSkipErrorHandling) {
			return true;
		}
		if (mNcgPlayerListener.mErrorListener != null) {
			return mNcgPlayerListener.mErrorListener.onError(player, nofityCode, extra);
		}
		return false;
	}
	public String getLastErrorMessage() {
		return mLastErrorMessage;
	}
	
    public abstract void init() throws Ncg2Exception;
    public abstract void init(SurfaceHolder.Callback surfaceHolderCallback) throws Ncg2Exception;
    public abstract void init(SurfaceHolder.Callback surfaceHolderCallback, ContentFormatType preferBitsterreamType) throws Ncg2Exception;

    public abstract void release();
    public abstract void reset();

    public abstract void setDataSource(String path) throws Ncg2Exception, IOException;
    public abstract void setDataSource(String path, boolean bCheckNcgHeader) throws Ncg2Exception, IOException;
	public abstract void setDataSourceHLS(String url, int reBufferMiliSec) throws Ncg2Exception, IOException;

	public abstract void setDataSource(String url, String authId, long reBufferMiliSec) throws Ncg2Exception, IOException;
	public abstract void setDataSource(String url, String authId, long reBufferMiliSec, String cookie) throws Ncg2Exception, IOException;

    public abstract void prepareAsync() throws IOException;

    public abstract void start();
    public abstract void stop();
    public abstract void pause();
    public abstract void suspend();
    public abstract void resume();
    public abstract void seek(int msec);
    
    public abstract int getCurrentPosition();
    public abstract int getDuration();
    public abstract int getVideoWidth();
    public abstract int getVideoHeight();
    public abstract boolean isPlaying();
    public abstract boolean isHWCodec();
    
    @Deprecated
    public abstract void setFullScreen(boolean enabled);

    @Deprecated
    public boolean isFullScreen() {
    	return mIsFullscreen;
    }
	
    public abstract void setSecure(boolean enabled);
    
	@Deprecated
	public abstract void earComfort(boolean enabled);
	
	@Deprecated
	public abstract int playSpeedControl(int playSpeed);
	
	public abstract int setPlaybackSpeed(int playbackSpeed);

	public abstract void setMediaStartTime(int mediaStartTime);

    public abstract void setEarComfortSoundEffect(boolean enabled);   
    public abstract void setSwCodecMode(boolean enabled);
    public abstract void setForceAntiMirror(boolean enabled);    
    public abstract void setDisplayMode(DisplayMode displayMode);

    /**
     * Set to false in the constructor. It is package-private, so only classes in this package can
     * read or change it.
     */
    boolean mHlsContentExternalDeviceDisallow;
	public abstract void setReBufferingTimeForHLS(int bufferingTime);
    
    /**
     * Only stores the callback; nothing in this class attaches it to a surface.
     */
    protected void setSurfaceHolderCallbackListener(SurfaceHolder.Callback surfaceHolderCallback) {
        this.mNcgPlayerListener.mSurfaceHolderCallback = surfaceHolderCallback;
    }
    
    /**
     * Each setter stores one listener in mNcgPlayerListener, replacing any earlier one of that
     * kind. Passing null clears that slot.
     */
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    	mNcgPlayerListener.mBufferingUpdateListener = listener;
    }
    
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    	mNcgPlayerListener.mVideoSizeChangedListener = listener;
    }
    
    public void setOnCompletionListener(OnCompletionListener listener) {
    	mNcgPlayerListener.mCompletionListener = listener;
    }
    
    /**
     * With no error listener, callOnError returns false, and the web server error handler skips
     * the notification.
     */
    public void setOnErrorListener(OnErrorListener listener) {
    	mNcgPlayerListener.mErrorListener = listener;
    }
    
    public void setOnPreparedListener(OnPreparedListener listener) {
    	mNcgPlayerListener.mPreparedListener = listener;
    }
    
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    	mNcgPlayerListener.mSeekCompleteListener = listener;
    }
    
    public void setOnStatusChangeCallbackListener(OnStatusChangeListener listener) {
    	mNcgPlayerListener.mStatusChangeListener = listener;
    }
    
    public void setOnVideoRenderListener(OnVideoRenderListener listener) {
    	mNcgPlayerListener.mVideoRenderListener = listener;
    }
	
}
