package com.privofen.smartnetsync.core;

import android.app.Application;

/**
 * 
 * SDK 실행시 가장 먼저 호출되는 Application.onCreate() 를 재정의한 클래스입니다.
 */
public class SyncApplication extends Application {

	public enum PlaybackState {
		/**
		 * 시작
		 */
		STATE_READY,

		/**
		 * 다운로드 중
		 */
		STATE_DOWNLOAD,

		/**
		 * 실행 중
		 */
		STATE_PLAY,
	}

	/**
	 * Obtained when the application object is constructed, before onCreate runs.
	 */
	DatabaseInitializer initializer = DatabaseInitializer.getInstance();

	private boolean started = false;
	private PlaybackState state = PlaybackState.STATE_READY;

	protected int swXPlay = 0;
	protected int storageType = 0;
	protected int playerType = 0;

	public PlaybackState getState() {
		return state;
	}

	public void setState(PlaybackState state) {
		this.state = state;
	}

	/**
	 * 데이터베이스 초기화를 실행합니다.
	 */
	@Override
	public void onCreate() {
		// The setting defaults are 0 unless a subclass assigns them before onCreate runs.
		initializer.initialize(this, swXPlay, storageType, playerType);
	}
}
