// Stand-in for ExoPlayer r1 (player engine, not available from Maven Central): lets the project's player classes run; plays nothing.
package com.google.android.exoplayer.demo.player;

import android.net.Uri;
import android.view.Surface;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The demo player wrapper. The stand-in keeps the requested state (playing, position) but
 * renders and reports nothing.
 */
public class DemoPlayer {

    public interface RendererBuilder {
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);
        void onError(Exception e);
        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
    }

    public interface InfoListener {
    }

    public interface InternalErrorListener {
    }

    /** Play/pause control as handed out by getPlayerControl(). */
    public class PlayerControl {
        public void start() {
            playing = true;
        }

        public void pause() {
            playing = false;
        }

        public boolean isPlaying() {
            return playing;
        }
    }

    private final RendererBuilder rendererBuilder;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private final PlayerControl playerControl = new PlayerControl();
    private InfoListener infoListener;
    private InternalErrorListener internalErrorListener;
    private Surface surface;
    private boolean playing;
    private long position;

    public DemoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void blockingClearSurface() {
        surface = null;
    }

    public void setBackgrounded(boolean backgrounded) {
    }

    public PlayerControl getPlayerControl() {
        return playerControl;
    }

    /**
     * The URI is ignored in this stub, whereas the ExoPlayer demo's prepare builds the renderers
     * and starts loading the media.
     */
    public void prepare(Uri uri) {
    }

    public void seekTo(long positionMs) {
        position = positionMs;
    }

    /**
     * Always 0 in this stub; the ExoPlayer demo's DemoPlayer reports the duration of the prepared
     * media.
     */
    public long getDuration() {
        return 0;
    }

    public long getCurrentPosition() {
        return position;
    }

    public void release() {
        playing = false;
        surface = null;
        listeners.clear();
    }
}
