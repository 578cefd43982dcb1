// Stand-in for the NexPlayer engine (commercial player engine, not available): lets the project's player classes run; plays nothing.
package com.nexstreaming.nexplayerengine;

/** What the engine knows of the open content. */
public class NexContentInformation {
    public int mMediaType;
    public int mVideoWidth;
    public int mVideoHeight;
    public int mVideoCodec;
    public int mVideoCodecClass;
}
