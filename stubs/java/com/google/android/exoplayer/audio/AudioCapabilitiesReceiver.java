// Stand-in for ExoPlayer r1 (player engine, not available from Maven Central): lets the project's player classes run; plays nothing.
package com.google.android.exoplayer.audio;

import android.content.Context;

/** Watches the audio output; the stand-in never reports a change. */
public final class AudioCapabilitiesReceiver {

    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private final Context context;
    private final Listener listener;

    public AudioCapabilitiesReceiver(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void register() {
    }

    public void unregister() {
    }
}
