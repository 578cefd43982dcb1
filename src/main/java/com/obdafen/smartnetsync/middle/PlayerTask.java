/*
 * Playback task that starts either from purchase and content ids or from download metadata, and
 * lets the base task run with PlayerActivityEx as its target and a fixed default player type.
 */
package com.obdafen.smartnetsync.middle;

import android.support.v7.app.ActionBarActivity;

import com.privofen.smartnetsync.core.DownloadMetadata;
import com.privofen.smartnetsync.core.PlaybackLicenseTask;
import com.privofen.smartnetsync.ui.activity.PlayerActivity;

public class PlayerTask extends PlaybackLicenseTask {

    /**
     * The no-argument constructor leaves targetActivity and defaultPlayerType at their base
     * values.
     */
    public PlayerTask() {
    }

    /**
     * 구매 ID와 콘텐츠 ID로 플레이할 때 생성합니다.
     */
    public PlayerTask(ActionBarActivity currentActivity, int purchaseId,
                       int contentId, PlayerActivity.PlayType playType) {
        super(currentActivity, purchaseId, contentId, playType);

        // 사용할 플레이어 설정
        targetActivity = PlayerActivityEx.class;
        // Both fields are set after super(), so they replace whatever the base constructor
        // assigned.
        defaultPlayerType = PlayerActivity.PlayerType.PLAYERTYPE_VISUALONPLAYER;
    }

    /**
     * 다운로드 정보로 플레이할 때 생성합니다.
     */
    public PlayerTask(ActionBarActivity currentActivity, DownloadMetadata downloadInfo,
                      boolean isPackage) {
        super(currentActivity, downloadInfo, isPackage);

        // 사용할 플레이어 설정
        targetActivity = PlayerActivityEx.class;
        defaultPlayerType = PlayerActivity.PlayerType.PLAYERTYPE_VISUALONPLAYER;
    }

}
