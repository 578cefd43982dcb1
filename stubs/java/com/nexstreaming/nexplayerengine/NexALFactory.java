// Stand-in for the NexPlayer engine (commercial player engine, not available): lets the project's player classes run; plays nothing.
package com.nexstreaming.nexplayerengine;

import android.content.Context;

/** The engine's codec factory. */
public class NexALFactory {

    public boolean init(Context context, String model, int mode, int logLevel, int cpuCores) {
        return true;
    }

    public void release() {
    }
}
