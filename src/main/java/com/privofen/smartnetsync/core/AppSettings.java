/*
 * Keeps application-wide settings in one shared object that is created on first use. It holds five
 * enum choices and nine boolean flags, each starting at a default. Callers reach it through
 * getInstance and read each value through a getter. The enum choices and two of the flags also
 * have setters, and a change made through one caller is seen by every later caller because they
 * all share the same instance.
 */
package com.privofen.smartnetsync.core;

public class AppSettings {
	
	private static AppSettings instance;

	/**
	 * Builds the instance on the first call and returns that same object on every later call, so
	 * settings changed through setters persist for the life of the process.
	 */
	public static AppSettings getInstance() {
		if (instance == null)
			instance = new AppSettings();
		
		return instance;
	}

	public enum AppType {
		BasicApp,
		PremiumApp
	}
	
	public enum PlayerType {
		AppPlayer,
		HybridPlayer
	}
	
	public enum ModuleType {
		DefaultModule,
		ApacheModule
	}
	
	public enum VersionType {
		OldVersion,
		NewVersion
	}
	
	public enum LicenseType {
		Proprietary,
		Common,
		Integration
	}

	/**
	 * These defaults hold until a setter replaces them. The setters do not check their argument,
	 * so a null passed in comes back unchanged from the matching getter.
	 */
	private LicenseType licenseType = LicenseType.Proprietary;
	private PlayerType playerType = PlayerType.AppPlayer;
	private AppType appType = AppType.BasicApp;
	private ModuleType moduleType = ModuleType.DefaultModule;
	private VersionType versionType = VersionType.OldVersion;
	
	/**
	 * Every flag has a getter, but only resumeEnabled and secureChannel have setters in this
	 * class; the rest keep the values written here.
	 */
	private boolean strictMode = false;
	private boolean cacheEnabled = true;
	private boolean debugEnabled = false;
	private boolean secureChannel = false;
	private boolean autoUpdate = true;
	private boolean resumeEnabled = false;
	private boolean notifyEnabled = true;
	private boolean trialMode = false;
	private boolean loggingEnabled = true;

	public void setVersionType(VersionType versionType) {
		this.versionType = versionType;
	}

	public void setPlayerType(PlayerType playerType) {
		this.playerType = playerType;
	}

	public void setAppType(AppType appType) {
		this.appType = appType;
	}

	public void setLicenseType(LicenseType licenseType) {
		this.licenseType = licenseType;
	}

	public void setModuleType(ModuleType moduleType) {
		this.moduleType = moduleType;
	}
	
	public void setResumeEnabled(boolean resumeEnabled) {
		this.resumeEnabled = resumeEnabled;
	}

	public LicenseType getLicenseType() {
		return licenseType;
	}

	public void setSecureChannel(boolean secureChannel) {
		this.secureChannel = secureChannel;
	}

	public PlayerType getPlayerType() {
		return playerType;
	}

	public AppType getAppType() {
		return appType;
	}

	public ModuleType getModuleType() {
		return moduleType;
	}
	
	public VersionType getVersionType() {
		return versionType;
	}

	public boolean isStrictMode() {
		return strictMode;
	}

	public boolean isCacheEnabled() {
		return cacheEnabled;
	}

	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	public boolean isResumeEnabled() {
		return resumeEnabled;
	}
	
	public boolean isTrialMode() {
		return trialMode;
	}

	public boolean isLoggingEnabled() {
		return loggingEnabled;
	}

	public boolean isSecureChannel() {
		return secureChannel;
	}

	public boolean isAutoUpdate() {
		return autoUpdate;
	}

	public boolean isNotifyEnabled() {
		return notifyEnabled;
	}
}
