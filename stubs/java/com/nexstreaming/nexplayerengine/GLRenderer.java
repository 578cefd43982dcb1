// Stand-in for the NexPlayer engine (commercial player engine, not available): lets the project's player classes run; plays nothing.
package com.nexstreaming.nexplayerengine;

public class GLRenderer {

    public interface IListener {
        /** The GL surface changed to width x height. */
        void a(int width, int height);
    }
}
