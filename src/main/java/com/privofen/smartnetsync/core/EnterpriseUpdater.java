/*
 * Declares enterprise update and certification operations, each reporting its outcome as a
 * boolean.
 */
package com.privofen.smartnetsync.core;

public interface EnterpriseUpdater {
	boolean updateEnterprise(SchemeMetadata info);
	boolean certificateEnterprise(String token);
}
