// Stand-in for the NexPlayer engine (commercial player engine, not available): lets the project's player classes run; plays nothing.
package com.nexstreaming.nexplayerengine;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

/** The engine's video view. The stand-in draws nothing and reports no size (0 x 0). */
public class NexVideoRenderer extends View {

    public interface IListener {
        void a();
        void b();
        void c();
        void d();
    }

    private IListener listener;

    public NexVideoRenderer(Context context) {
        super(context);
    }

    public void init(NexPlayer player) {
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void setScreenPixelFormat(int format) {
    }

    public void setSurfaceSecure(boolean secure) {
    }

    public void setOutputPos(int x, int y, int width, int height) {
    }

    public void getVideoSize(Point size) {
        size.set(0, 0);
    }

    public void clearCanvas() {
    }
}
