package com.privofen.smartnetsync.core;

/**
 * Plain data holders for the system-configuration exchange: a request carrying mode and input
 * text, and a response carrying a success flag and the server's message.
 */
public class SystemConfigTypes {
	
	///////////////////////////////////////////////////////////////////////////
	// SystemConfigRequest.
	
	public static class SystemConfigRequest {
		public String mode;
		public String input;
		
		public SystemConfigRequest() {
			mode = "";
			input = "";
		}
	};
	
	
	///////////////////////////////////////////////////////////////////////////
	// SystemConfigResponse.

	public static class SystemConfigResponse {		
		/**
		 * These defaults describe a failed reply with no message until the client fills them in.
		 */
		public boolean success = false;
		public String message = "";
	}
	
}
