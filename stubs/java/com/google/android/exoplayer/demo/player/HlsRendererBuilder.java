// Stand-in for ExoPlayer r1 (player engine, not available from Maven Central): lets the project's player classes run; plays nothing.
package com.google.android.exoplayer.demo.player;

import android.content.Context;

import com.google.android.exoplayer.audio.AudioCapabilities;

/** Builds the renderers for HLS streams. */
public class HlsRendererBuilder implements DemoPlayer.RendererBuilder {
    private final Context context;
    private final String userAgent;
    private final AudioCapabilities audioCapabilities;

    public HlsRendererBuilder(Context context, String userAgent, AudioCapabilities audioCapabilities) {
        this.context = context;
        this.userAgent = userAgent;
        this.audioCapabilities = audioCapabilities;
    }
}
