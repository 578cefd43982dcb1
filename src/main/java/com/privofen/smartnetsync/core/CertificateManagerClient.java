/*
 * Chooses a system-configuration client by the app's license type and forwards configuration
 * requests to it under a fixed certificate id. The constructor calls initialize, which stores the
 * context and id, sets the ready flag and builds either a CommonSystemConfigClient or an
 * IntegrationSystemConfigClient. sendSystemConfigurationRequest refuses to run until that flag is
 * set. Failures during construction are shown as a toast and logged rather than thrown to the
 * caller.
 */
package com.privofen.smartnetsync.core;

import android.content.Context;
import android.widget.Toast;

/**
 * Certification Manager Client
 * 
 */
public class CertificateManagerClient {
	
	///////////////////////////////////////////////////////
	// Constructors.
	
	public CertificateManagerClient(Context context, String certificateId){	
		try{
			// create a system config data
			if(initialize(context, certificateId) == false){
				Toast.makeText(this.context, this.context.getString(R.string.class_normal_initialize_fail, logTag + ":CertificateManagerClient"), Toast.LENGTH_SHORT).show();
				SyncLogger.logEvent(this.context, "RESULT", logTag + ":CertificateManagerClient", this.context.getString(R.string.class_normal_initialize_fail));
			}
			
		}catch(SyncException e){
			// A SyncException from initialize lands here, and initialize assigns this.context as
			// its first step before anything can throw, so the toast and log have a context.
			Toast.makeText(this.context, logTag + ":CertificateManagerClient + \n" + e.getMessage(), Toast.LENGTH_LONG).show();
			SyncLogger.logException(this.context, "EXCEPTION", e);
		}
	}

	//////////////////////////////////////////////////
	// Public methods.

	/*	@brief : Send system configuration request to server
	 */
	public  SystemConfigTypes.SystemConfigResponse sendSystemConfigurationRequest(SystemConfigTypes.SystemConfigRequest conifg) throws SyncException {
		if (initialized == false)
			throw new SyncException(context.getString(R.string.class_normal_has_not_been_initialized, logTag + "sendSystemConfigurationRequest"));
		
		// The stored certificate id becomes the channel id for the chosen client, and that client
		// returns null rather than throwing on SDK, encoding or JSON errors.
		return client.sendSystemConfigurationRequest(certificateId, conifg);
	}
	
	/**
	 * initialize system config for ncg2 configuration
	 * 
	 * 
	 * @param context
	 */
	public boolean initialize(Context context, String certificateId) throws SyncException {
		this.context = context;	
		this.certificateId = certificateId;
		this.initialized = true;
		
		try{
			// client selection by license type
			switch(AppSettings.getInstance().getLicenseType()){
			// Common and Integration each get their matching client, and any other license type
			// falls back to the Common client.
			case Common:
				client = new CommonSystemConfigClient(context);
				break;
			
			case Integration:
				client = new IntegrationSystemConfigClient(context);
				break;
				
			default:
				client = new CommonSystemConfigClient(context);								
				break;
			}
			
			return true;
		}catch(Exception e){
			SyncLogger.logException(this.context, "EXCEPTION", e);
			// Any failure while building the client is logged and then rethrown wrapped, so the
			// constructor's catch handles it.
			throw new SyncException(e);
		}
	}

	//////////////////////////////////////////////////////
	// CertificateManagerClient members.
	private final String logTag = CertificateManagerClient.class.toString();
	
	// Android system context
	private Context context = null;	
	/**
	 * Set by initialize and checked by sendSystemConfigurationRequest before it delegates.
	 */
	private boolean initialized = false;
	
	// system configuration concrete system interface
	private SystemConfigClient client = null;
	private String certificateId = "";
	
	//////////////////////////////////////////////////////
	
}
