/*
 * Builds the player subclasses, handing each the activity, FrameLayout and authentication ID given
 * to this factory's constructor. It also holds the agent that Ncg2Player reads to reach the local
 * web server. Each create call builds a new player, and any of them can throw Ncg2Exception
 * through the shared Ncg2Player constructor.
 */
package com.privofen.ncg2.playerlib;

import android.app.Activity;
import android.widget.FrameLayout;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2SdkFactory;

public class Ncg2PlayerLibFactory {
	/**
	 * Static, so all factories and all Ncg2Player instances share the one agent fetched when this
	 * class is loaded.
	 */
	protected static Ncg2Agent mNcgAgent = Ncg2SdkFactory.getNcgAgentInstance();
	protected Activity mActivity;
	protected FrameLayout mPlayerArea;
	protected String mUserID;

	public Ncg2PlayerLibFactory(Activity activity, FrameLayout drawingView, String authId) {
		mActivity = activity;
		mPlayerArea = drawingView;
		mUserID = authId;
	}
	
	public static Ncg2Agent getNcgAgentInstance() {
		return mNcgAgent;
	}
	
	public Ncg2Player createMediaPlayer() throws Ncg2Exception {
		return new Ncg2NativePlayer(mActivity, mPlayerArea, mUserID);
	}

	public Ncg2Player createExoPlayer() throws Ncg2Exception {
		return new NcgExoPlayer(mActivity, mPlayerArea, mUserID);
	}

	public Ncg2Player createTelviNexPlayer() throws Ncg2Exception {
		return new TelviNexPlayer(mActivity, mPlayerArea, mUserID);
	}

	public Ncg2Player createNexPlayer() throws Ncg2Exception {
		return new NexPlayerAdapter(mActivity, mPlayerArea, mUserID);
	}

	/**
	 * @param fileFormat path used to select the player. An http path containing ".m3u8" returns NexPlayer, anything else returns Ncg2NativePlayer.
     * @return created instance of NexPlayer or Ncg2NativePlayer.
     * @throws Ncg2Exception
     */
	public Ncg2Player createNcg2PlayerByPath(String fileFormat) throws Ncg2Exception {
		// Matching is case-sensitive and checks only the prefix and a substring. A path starting
		// with "https" that contains ".m3u8" gives NexPlayerAdapter. An "https" path ending in
		// ".mp4" gives Ncg2NativePlayer, and so does a local path ending in ".m3u8". A null path
		// throws NullPointerException.
		if(fileFormat.startsWith("http")) {
			if(fileFormat.indexOf(".m3u8") != -1) {
				return createNexPlayer();
			} else {
				return createMediaPlayer();
			}
		} else {
			return createMediaPlayer();
		}
	}
	
	public Ncg2Player createCodeNPlayer(String codeNDataPath) throws Ncg2Exception {
		// Unlike the other creators, this one also passes codeNDataPath to the player's
		// constructor.
		return new CodenNcgPlayer(mActivity, mPlayerArea, mUserID, codeNDataPath);
	}
}
