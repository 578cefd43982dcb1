// Stand-in for the Coden nPlayer+ engine (commercial player engine, not available): lets the project's player classes run; plays nothing.
package com.coden.nplayerplus.define;

public final class PLAYER_NOTIFY_VALUE {

    public enum E_ERROR_NOTIFY {
        ERROR_NOTIFY_OTHER,
        ERROR_NOTIFY_UNKNOWN,
        ERROR_NOTIFY_PLAYING,
        ERROR_NOTIFY_UNSUPPORTED
    }

    public enum E_PLAY_NOTIFY {
        PLAY_NOTIFY_PLAY,
        PLAY_NOTIFY_PAUSE,
        PLAY_NOTIFY_SEEK_COMPLETE,
        PLAY_NOTIFY_PLAY_COMPLETE
    }

    private PLAYER_NOTIFY_VALUE() {
    }
}
