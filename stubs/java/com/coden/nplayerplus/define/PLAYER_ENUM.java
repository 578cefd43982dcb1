// Stand-in for the Coden nPlayer+ engine (commercial player engine, not available): lets the project's player classes run; plays nothing.
package com.coden.nplayerplus.define;

public final class PLAYER_ENUM {

    public enum E_DECODER_MODE {
        SOFTWARE,
        HARDWARE
    }

    public enum E_RENDERER_MODE {
        AUTO
    }

    public enum E_VIDEO_SCREEN_MODE {
        FULL
    }

    public enum E_NETWORK_STATE {
    }

    private PLAYER_ENUM() {
    }
}
