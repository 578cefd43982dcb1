// Stand-in for a helper of the NexPlayer engine (commercial player engine, not available): lets the project's player classes run; plays nothing.
package com.privofen.ncg2.playerlib;

import android.content.Context;

/** The engine's settings, at their defaults: default codec mode, no limits, no logging. */
class PlayerConfig {
    boolean useDefaultCodecMode = true;
    int codecMode;
    int pixelFormat;
    int alFactoryMode;
    int maxBandwidth;
    int vdispWaitDifference;
    int vdispSkipDifference;
    float avSyncOffset;
    String preferredAudioLanguage = "";
    String preferredTextLanguage = "";
    int startNearestBandwidth;
    boolean ignoreCea608TextModeCommand;
    boolean enableWebVtt = true;
    boolean webVttWaitOpen = true;
    boolean defaultHlsRunMode = true;
    int captionMode;
    boolean supportEyePleaser = true;
    boolean enableTrackDown;
    int trackDownVideoRatio;
    double bufferingDuration;
    boolean writeLogToFile;
    String logFilePath = "";

    private final Context context;

    PlayerConfig(Context context) {
        this.context = context;
    }

    void load() {
    }
}
