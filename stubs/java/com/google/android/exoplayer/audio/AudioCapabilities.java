// Stand-in for ExoPlayer r1 (player engine, not available from Maven Central): lets the project's player classes run; plays nothing.
package com.google.android.exoplayer.audio;

/** The audio output capabilities handed to AudioCapabilitiesReceiver.Listener. */
public final class AudioCapabilities {
}
