package com.privofen.smartnetsync.core;

/**
 * Contract for clients that send a system-configuration request on a channel and return the parsed
 * server response.
 */
public interface SystemConfigClient {
	//////////////////////////////////////////////////
	// Public abstract methods.
	SystemConfigTypes.SystemConfigResponse sendSystemConfigurationRequest(String channelId, SystemConfigTypes.SystemConfigRequest config);
}
