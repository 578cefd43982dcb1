// Stand-in for ExoPlayer r1 (player engine, not available from Maven Central): lets the project's player classes run; plays nothing.
package com.google.android.exoplayer.demo.player;

import android.content.Context;

/** Builds the renderers for plain media files. */
public class ExtractorRendererBuilder implements DemoPlayer.RendererBuilder {
    private final Context context;
    private final String userAgent;

    public ExtractorRendererBuilder(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }
}
