// Stand-in for a helper of the NexPlayer engine (commercial player engine, not available): lets the project's player classes run; plays nothing.
package com.privofen.ncg2.playerlib;

import android.app.Activity;

/** Loads the engine's native libraries once per process. The stand-in has none to load. */
class PlayerEnginePreLoader {
    private static boolean loaded;

    static boolean isLoaded() {
        return loaded;
    }

    static void Load(String libraryDir, Activity activity, int codecMode) {
        loaded = true;
    }

    static void deleteAPKAsset(Activity activity) {
    }
}
