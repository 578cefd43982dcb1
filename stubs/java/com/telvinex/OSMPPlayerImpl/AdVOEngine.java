// Stand-in for the OSMP+ player engine (commercial player engine, not available): lets the project's player classes run; plays nothing.
package com.telvinex.OSMPPlayerImpl;

/** The engine side handed to an ad engine. */
public class AdVOEngine {
}
