/*
 * Holds one shared reporter that sends data to Splunk MINT and acts as the NCG agent's
 * exceptional-event listener: log() becomes a breadcrumb and logException() becomes a
 * handled-exception report. Call init() once with a Context, after any setApiKey() call, so that
 * the session starts with the chosen key.
 */
package com.privofen.smartnetsync.core;

import android.content.Context;

import com.privofen.ncg2.Ncg2Agent;
import com.splunk.mint.Mint;

/**
 * Splunk MINT crash reporting
 */
public class CrashReporter implements Ncg2Agent.NcgExceptionalEventListener
{
	// Splunk mint API key
	private String apiKey = "YOUR_MINT_API_KEY";
	private Context context;

	private CrashReporter()
	{
	}

	public void init(Context context)
	{
		this.context = context;
	
		Mint.disableNetworkMonitoring();

		Mint.setUserIdentifier(this.context.getPackageName());
		Mint.initAndStartSession(context, apiKey);
		Mint.enableLogging(true);
		Mint.setLogging(5000);
	}

	/**
	 * Takes effect only if called before init(), because init() reads the key once when it starts
	 * the session.
	 */
	public void setApiKey(String apiKey)
	{
		this.apiKey = apiKey;
	}

	// log
	@Override
	public void log(String message)
	{
		Mint.leaveBreadcrumb(message);
	}

	// log exception
	@Override
	public void logException(Exception e) {
		Mint.logException(e);
	}

	private static CrashReporter instance;

	// get instance of CrashReporter
	public static CrashReporter getInstance() 
	{
		if (instance == null) {
			instance = new CrashReporter();
		}

		return instance;
	}
}
