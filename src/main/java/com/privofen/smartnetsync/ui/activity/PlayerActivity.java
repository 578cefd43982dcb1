/*
 * Plays one file. onCreate reads the intent extras, wires the controls and picks the start
 * position and subtitles; startPlayer then builds the player and prepares it asynchronously. The
 * prepared flag, set only by the prepared callback, gates the controls, the ticker and position
 * saving. The ticker polls the player each second to move the seek bar, the time, the subtitles
 * and the LMS tracker. onPause and completion write position and progress to the content row, and
 * uploadLms later sends that saved row to the server.
 */
package com.privofen.smartnetsync.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.privofen.ncg2.playerlib.Ncg2Player;
import com.privofen.ncg2.playerlib.Ncg2PlayerLibFactory;
import com.privofen.smartnetsync.core.DownloadMetadata;
import com.privofen.smartnetsync.core.ProgressTracker;
import com.privofen.smartnetsync.core.R;
import com.privofen.smartnetsync.core.ServerMessages;
import com.privofen.smartnetsync.core.ServerRequestManager;
import com.privofen.smartnetsync.core.SmiSubtitleLoader;
import com.privofen.smartnetsync.core.SyncApplication;
import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.CategoryItem;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.ContentItem;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.database.ParcelableRecord;
import com.privofen.smartnetsync.ui.dialog.BookmarkDialog;
import com.privofen.smartnetsync.ui.dialog.MessageDialog;
import com.privofen.smartnetsync.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Player screen started by PlaybackLicenseTask (request code 1000). Plays the given path through
 * the player the settings chose, keeps the position and the LMS progress in the content row, and
 * adds and lists bookmarks. Returns RESULT_FIRST_USER after progressive (temporary license)
 * playback, RESULT_CANCELED otherwise.
 */
public class PlayerActivity extends ActionBarActivity implements BookmarkDialog.BookmarkListener {
	/**
	 * Class.toString gives "class " followed by the full class name, and that string prefixes the
	 * logged event names.
	 */
	private static final String TAG = PlayerActivity.class.toString();

	/**
	 * Only PLAYTYPE_PD changes anything in this class: it selects the RESULT_FIRST_USER result.
	 */
	public enum PlayType {
		PLAYTYPE_DOWNLOAD, PLAYTYPE_BOOKMARK, PLAYTYPE_FAVORITE, PLAYTYPE_PLAYEDLIST, PLAYTYPE_SEARCH, PLAYTYPE_PD
	}

	/**
	 * A missing playerType extra leaves this null, and startPlayer then lets the factory choose by
	 * path.
	 */
	public enum PlayerType {
		PLAYERTYPE_VISUALONPLAYER, PLAYERTYPE_NATIVE
	}

	/**
	 * Only SWXPLAY_ALLOW turns software codec mode on; NO_ALLOW and a missing extra both turn it
	 * off.
	 */
	public enum SwxPlayMode {
		SWXPLAY_NO_ALLOW, SWXPLAY_ALLOW
	}

	/**
	 * Company logo shown over the video; set by the subclass before onCreate. 0 shows none.
	 */
	protected int logoResId = 0;

	protected Ncg2Player player = null;
	/**
	 * Replaced by the path extra in onCreate, which dereferences it for the subtitle lookup, so
	 * that extra must be present.
	 */
	protected String path = "";
	protected ContentItem content = null;
	protected ParcelableRecord bookmark = null;
	protected PlayType playType = null;
	protected ProgressTracker tracker = null;
	protected SmiSubtitleLoader subtitles = null;
	/**
	 * Set once in onPrepared and never cleared; player calls from the UI are skipped until then.
	 */
	protected boolean prepared = false;
	/**
	 * Set on completion so that the onPause following finish() does not overwrite the saved
	 * position 0 with the end position.
	 */
	protected boolean completed = false;

	/**
	 * Created on the main thread along with the activity, so the ticker runs on the UI thread and
	 * may touch views.
	 */
	private final Handler handler = new Handler();
	private TextView timeView;
	private TextView subtitleView;
	private SeekBar seekBar;
	private Button playPauseButton;

	/**
	 * Reposts itself every second from its first post in startPlayer until onDestroy removes it,
	 * even before the player is prepared. Each tick during playback marks the current second as
	 * seen, so 65400 ms marks page 65.
	 */
	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			if (player != null && prepared) {
				int position = player.getCurrentPosition();
				if (player.isPlaying() && tracker != null)
					tracker.addPage(position / 1000);
				// The seek bar's max is the duration in milliseconds, so progress is also the
				// position in milliseconds.
				seekBar.setProgress(position);
				timeView.setText(FileUtils.formatTime(position) + " / " + FileUtils.formatTime(player.getDuration()));
				if (subtitles != null)
					subtitleView.setText(subtitles.getTimeString(position));
			}
			handler.postDelayed(this, 1000);
		}
	};

	private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a broadcast that carries a push bundle shows a dialog, using that bundle's
			// title and desc strings.
			Bundle push = intent.getBundleExtra("push");
			if (push != null)
				new MessageDialog(PlayerActivity.this, push.getString("title"), push.getString("desc")).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SyncLogger.logEvent(this, "APPROACH", TAG + ":onCreate", "");
		((SyncApplication) getApplication()).setState(SyncApplication.PlaybackState.STATE_PLAY);
		setContentView(R.layout.layout_player_activity);

		Intent intent = getIntent();
		path = intent.getStringExtra("path");
		String userId = intent.getStringExtra("userID");
		long fileSize = intent.getLongExtra("fileSize", 0);
		DownloadMetadata schemeMetaData = (DownloadMetadata) intent.getSerializableExtra("schemeMetaData");
		content = (ContentItem) intent.getSerializableExtra("content");
		bookmark = intent.getParcelableExtra("bookmark");
		PlayerType playerType = (PlayerType) intent.getSerializableExtra("playerType");
		SwxPlayMode swXPlay = (SwxPlayMode) intent.getSerializableExtra("swXPlay");
		playType = (PlayType) intent.getSerializableExtra("playType");
		// Set first so every later finish path, errors included, returns this result.
		setResult(playType == PlayType.PLAYTYPE_PD ? RESULT_FIRST_USER : RESULT_CANCELED);

		if (logoResId != 0)
			((ImageView) findViewById(R.id.player_logo)).setImageResource(logoResId);
		timeView = (TextView) findViewById(R.id.player_time);
		subtitleView = (TextView) findViewById(R.id.player_subtitle);
		seekBar = (SeekBar) findViewById(R.id.player_seekbar);
		playPauseButton = (Button) findViewById(R.id.player_play_pause);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (fromUser && prepared)
					player.seek(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
		playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!prepared)
					return;
				if (player.isPlaying())
					player.pause();
				else
					player.start();
				updatePlayPause();
			}
		});
		// Bookmarks belong to a content row, so progressive playback has none.
		int bookmarkVisibility = content == null ? View.GONE : View.VISIBLE;
		findViewById(R.id.player_add_bookmark).setVisibility(bookmarkVisibility);
		findViewById(R.id.player_bookmarks).setVisibility(bookmarkVisibility);
		findViewById(R.id.player_add_bookmark).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addBookmark();
			}
		});
		findViewById(R.id.player_bookmarks).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBookmarks();
			}
		});

		if (content != null)
			setTitle(content.contentName);

		// Only senders that hold the app's C2D_MESSAGE permission can deliver to this receiver;
		// onDestroy unregisters it.
		registerReceiver(pushReceiver, new IntentFilter(getPackageName() + ".push_player"),
				getPackageName() + ".permission.C2D_MESSAGE", null);

		// The start position: the bookmark's, else the saved last position of the content row,
		// else the server's last play time of a progressive download.
		int startPosition = 0;
		// All three sources hold milliseconds. A value that fails to parse, or a metadata list
		// with no entry, is logged and leaves the start at 0.
		try {
			if (bookmark != null)
				startPosition = Integer.parseInt(bookmark.position);
			else if (content != null && content.contentLastPlayTime.length() > 0)
				startPosition = Integer.parseInt(content.contentLastPlayTime);
			else if (schemeMetaData != null)
				startPosition = Integer.parseInt(((DownloadMetadata.ContentItem) schemeMetaData.getContents().get(0)).getLastPlayTime());
		} catch (Exception e) {
			SyncLogger.logException(this, "EXCEPTION", e);
		}

		// A same-name .smi beside a local file is shown as subtitles.
		int dot = path.lastIndexOf('.');
		// The extension is cut only when its dot follows the last slash: "/sd/a.mp4" gives
		// "/sd/a.smi", while "/sd/v.1/a" gives "/sd/v.1/a.smi".
		File smiFile = new File((dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + ".smi");
		// The "http" prefix also covers https, so streamed paths never look for a subtitle file.
		if (!path.startsWith("http") && smiFile.isFile()) {
			subtitles = new SmiSubtitleLoader(this);
			subtitles.loadScript(smiFile.getAbsolutePath());
		}

		startPlayer(playerType, swXPlay, userId, fileSize, startPosition);
	}

	/**
	 * PLAYERTYPE_NATIVE plays on Android's MediaPlayer, PLAYERTYPE_VISUALONPLAYER on the OSMP
	 * player; without a setting the factory picks the player by path.
	 */
	protected void startPlayer(PlayerType playerType, SwxPlayMode swXPlay, String userId, long fileSize, final int startPosition) {
		try {
			Ncg2PlayerLibFactory factory = new Ncg2PlayerLibFactory(this, (FrameLayout) findViewById(R.id.player_area), userId);
			if (playerType == PlayerType.PLAYERTYPE_NATIVE)
				player = factory.createMediaPlayer();
			else if (playerType == PlayerType.PLAYERTYPE_VISUALONPLAYER)
				player = factory.createTelviNexPlayer();
			else
				player = factory.createNcg2PlayerByPath(path);

			// startPosition is applied only when it lies strictly between 0 and the duration: a
			// saved 0 plays from the start, and a position past the end is ignored. The tracker
			// gets the duration in whole seconds, matching the per-second pages the ticker adds.
			player.setOnPreparedListener(new Ncg2Player.OnPreparedListener() {
				@Override
				public void onPrepared(Ncg2Player p) {
					prepared = true;
					int duration = p.getDuration();
					seekBar.setMax(duration);
					if (content != null)
						tracker = new ProgressTracker(content.lmsSection, content.lmsRawSection, duration / 1000);
					if (startPosition > 0 && startPosition < duration)
						p.seek(startPosition);
					p.start();
					updatePlayPause();
				}
			});
			player.setOnCompletionListener(new Ncg2Player.OnCompletionListener() {
				@Override
				public void onCompletion(Ncg2Player p) {
					// Marks the last second so that playing to the end counts in full. completed
					// is set before position 0 is saved, so the next play starts from the
					// beginning and onPause keeps that 0.
					if (tracker != null)
						tracker.addPage(p.getDuration() / 1000);
					completed = true;
					savePosition(0);
					finish();
				}
			});
			player.setOnErrorListener(new Ncg2Player.OnErrorListener() {
				@Override
				public boolean onError(Ncg2Player p, int what, int extra) {
					String message = p.getLastErrorMessage();
					// A null or empty player message falls back to the numeric what code;
					// returning true marks the error as handled.
					showErrorAndFinish(message == null || message.length() == 0 ? String.valueOf(what) : message);
					return true;
				}
			});

			// Setup runs in this order: init, codec mode, data source, then prepareAsync, whose
			// result arrives through the prepared listener above.
			player.init();
			player.setSwCodecMode(swXPlay == SwxPlayMode.SWXPLAY_ALLOW);
			// A known file size selects the three-argument data source with an empty second
			// argument; a missing fileSize extra reads as 0 and uses the path alone.
			if (fileSize > 0)
				player.setDataSource(path, "", fileSize);
			else
				player.setDataSource(path);
			player.prepareAsync();
			// The ticker starts now but does nothing until onPrepared sets prepared.
			handler.post(ticker);
		} catch (Exception e) {
			SyncLogger.logException(this, "EXCEPTION", e);
			// Any failure while building or preparing the player ends in the error dialog, which
			// closes the screen.
			showErrorAndFinish(e.getMessage());
		}
	}

	private void updatePlayPause() {
		playPauseButton.setText(getString(player != null && player.isPlaying() ? R.string.player_pause : R.string.player_play));
	}

	private void showErrorAndFinish(String message) {
		// Skips the dialog when the activity is already finishing, for example after completion.
		// The dialog cannot be cancelled, so OK is the only way out, and OK finishes the screen.
		if (isFinishing())
			return;
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_title_error))
				.setMessage(message)
				.setPositiveButton(getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	protected void addBookmark() {
		if (!prepared || content == null)
			return;
		// The position is stored in milliseconds as text and dated as yyyyMMddHHmmss, the same
		// forms savePosition uses. The row goes to the SmartNetsyncDB database, which savePosition
		// and uploadLms also use.
		int position = player.getCurrentPosition();
		try {
			ContentDatabase database = new ContentDatabase(this, "SmartNetsyncDB");
			String date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
			database.insertBookmark(new ParcelableRecord(0, content.contentId, date, String.valueOf(position), content.contentName));
			Toast.makeText(this, getString(R.string.player_bookmark_added, FileUtils.formatTime(position)), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			SyncLogger.logException(this, "EXCEPTION", e);
		}
	}

	protected void showBookmarks() {
		if (content == null)
			return;
		BookmarkDialog dialog = BookmarkDialog.newInstance();
		// The dialog is given this row's contentId, and a chosen bookmark comes back through
		// onBookmarkSelected.
		dialog.setPlaylistId(content.contentId);
		dialog.show(getSupportFragmentManager(), "bookmark");
	}

	@Override
	public void onBookmarkSelected(int position) {
		// Ignored until the player is prepared.
		if (prepared)
			player.seek(position);
	}

	@Override
	public void onClosed() {
	}

	/**
	 * Writes the position, the play date and the LMS progress to the content row; the LMS record
	 * is then pending upload (sendLmsInfo 0).
	 */
	protected void savePosition(int position) {
		// Nothing is saved without a content row or before preparation, so progressive playback
		// never writes to the database.
		if (content == null || !prepared)
			return;
		try {
			content.contentLastPlayTime = String.valueOf(position);
			content.playDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
			// The guard above means onPrepared has already run with a content row, and that is
			// where the tracker is created.
			if (tracker != null) {
				content.lmsSection = tracker.getMergedRanges();
				content.lmsRawSection = tracker.toRangeString();
				content.lmsPercent = String.valueOf(tracker.getPercent());
				content.sendLmsInfo = 0;
			}
			// sendLmsInfo is 0 here rather than -1, so updateContent stores it instead of keeping
			// the old value.
			new ContentDatabase(this, "SmartNetsyncDB").updateContent(content);
		} catch (Exception e) {
			SyncLogger.logException(this, "EXCEPTION", e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (player != null && prepared) {
			if (player.isPlaying())
				player.pause();
			updatePlayPause();
			// After completion the row already holds position 0, so the end position is not saved
			// over it.
			if (!completed)
				savePosition(player.getCurrentPosition());
		}
	}

	@Override
	protected void onDestroy() {
		// The ticker is removed and the player is released and nulled, so no later tick reaches a
		// released player.
		handler.removeCallbacks(ticker);
		unregisterReceiver(pushReceiver);
		if (player != null) {
			player.release();
			player = null;
		}
		((SyncApplication) getApplication()).setState(SyncApplication.PlaybackState.STATE_READY);
		super.onDestroy();
	}

	/**
	 * Sends the LMS record of one content row to the server. Returns true when the server took it.
	 */
	public static boolean uploadLms(Activity activity, ContentItem content) {
		SyncLogger.logEvent(activity, "APPROACH", TAG + ":uploadLms", "");
		try {
			// Follows content.categoryId to the category row, then its enterpriseId to the
			// enterprise row, whose key, IV and code set up the request manager. Any exception
			// along the way is logged and the method returns false.
			ContentDatabase database = new ContentDatabase(activity, "SmartNetsyncDB");
			CategoryItem category = database.getCategoryById(content.categoryId);
			EnterpriseItem enterprise = database.getEnterpriseById(category.enterpriseId);
			ServerRequestManager manager = new ServerRequestManager(activity, enterprise.aes256Key, enterprise.aes256Iv, enterprise.enterpriseCode);

			ServerMessages.LmsRequest request = new ServerMessages.LmsRequest();
			request.userId = enterprise.userId;
			request.siteId = enterprise.enterpriseCode;
			request.deviceId = FileUtils.getDeviceId(activity);
			request.date = FileUtils.createDateFormat().format(new Date());
			request.categoryName = category.categoryName;
			request.contentName = content.contentName;
			// The content's orderId is sent as bgoodsId.
			request.bgoodsId = content.orderId;
			request.bgoodsCnt = content.goodsCount;
			request.classId = content.classId;
			request.courseId = content.courseId;
			request.ctsId = content.ctsId;
			// Stored in milliseconds; the server speaks seconds (DownloadMetadata appends "000").
			request.lastPlayTime = content.contentLastPlayTime.length() > 0 ? String.valueOf(Long.parseLong(content.contentLastPlayTime) / 1000) : "0";
			request.percent = content.lmsPercent;
			request.sections = content.lmsSection;
			request.rawSections = content.lmsRawSection;

			ServerMessages.LmsResponse response = manager.sendLmsRequest(request);
			// A null response counts as not taken.
			return response != null && response.success;
		} catch (Exception e) {
			SyncLogger.logException(activity, "EXCEPTION", e);
			return false;
		}
	}
}
