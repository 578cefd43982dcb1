/*
 * Stand-in for the NCG2 DRM SDK's screen-recorder report (outside code, not available), handed to
 * the exceptional-event listener.
 */
package com.privofen.ncg2;

class Ncg2DetectedScreenRecorder extends Ncg2Exception {
	private static final long serialVersionUID = 1L;

	Ncg2DetectedScreenRecorder(String message) {
		super(message);
	}
}
