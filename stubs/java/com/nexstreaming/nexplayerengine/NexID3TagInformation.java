// Stand-in for the NexPlayer engine (commercial player engine, not available): lets the project's player classes run; plays nothing.
package com.nexstreaming.nexplayerengine;

public class NexID3TagInformation {
}
