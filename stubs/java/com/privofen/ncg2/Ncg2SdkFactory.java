/*
 * Stand-in for the NCG2 DRM SDK's factory (outside code, not available). Hands out the one agent.
 */
package com.privofen.ncg2;

public class Ncg2SdkFactory {

	public static Ncg2Agent getNcgAgentInstance() {
		return Ncg2Core.getInstance();
	}
}
