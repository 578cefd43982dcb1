// Stand-in for the Coden nPlayer+ engine (commercial player engine, not available): lets the project's player classes run; plays nothing.
package com.coden.nplayerplus.outinterface;

import com.coden.nplayerplus.process.NMediaPlayer;

public interface OnPreparedListener {
    void a(NMediaPlayer player);
}
