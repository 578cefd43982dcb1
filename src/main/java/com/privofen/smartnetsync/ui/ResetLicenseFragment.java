/*
 * Reset-license variant of SettingFragment whose removeAllLicenses calls removeLicenseAllCID on
 * the agent from Ncg2SdkFactory. Its onCreate only delegates to the base class.
 */
package com.privofen.smartnetsync.ui;

import android.os.Bundle;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2SdkFactory;

/**
 * This class defines Reset license fragment class.
 */
public class ResetLicenseFragment extends SettingFragment
{
    private final String tag		= ResetLicenseFragment.class.toString();

    @Override
    protected void removeAllLicenses()
    {
        Ncg2Agent ncgAgent = Ncg2SdkFactory.getNcgAgentInstance();

        ncgAgent.removeLicenseAllCID();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);	
    }
 }
