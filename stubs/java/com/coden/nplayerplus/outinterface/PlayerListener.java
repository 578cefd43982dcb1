// Stand-in for the Coden nPlayer+ engine (commercial player engine, not available): lets the project's player classes run; plays nothing.
package com.coden.nplayerplus.outinterface;

import com.coden.nplayerplus.define.PLAYER_ENUM;
import com.coden.nplayerplus.define.PLAYER_NOTIFY_VALUE;

/** Engine notifications: play time, network state, error, play status. */
public interface PlayerListener {
    void a(float currentTime, float duration);

    void a(PLAYER_ENUM.E_NETWORK_STATE networkState);

    void a(PLAYER_NOTIFY_VALUE.E_ERROR_NOTIFY notifyId, String message);

    void a(PLAYER_NOTIFY_VALUE.E_PLAY_NOTIFY notifyId);
}
