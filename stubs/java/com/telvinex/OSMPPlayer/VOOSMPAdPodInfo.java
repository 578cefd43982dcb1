// Stand-in for the OSMP+ player engine (commercial player engine, not available): lets the project's player classes run; plays nothing.
package com.telvinex.OSMPPlayer;

/** Information on an ad pod. */
public class VOOSMPAdPodInfo {
}
