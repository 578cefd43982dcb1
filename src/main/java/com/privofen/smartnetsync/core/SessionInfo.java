/*
 * Keeps one process-wide object of session values, created on the first getInstance call and
 * reached from other classes through it. Strings start as "" (loginType as "0"); most are set and
 * read through plain accessors, and the login URL falls back to a stored preference. The loggedIn
 * flag is true at construction and changed by logout and markLoggedIn; it gates the AES key and IV
 * getters. logout also empties the enterprise, link and type fields that DbConvertTask copies into
 * a default enterprise record.
 */
package com.privofen.smartnetsync.core;

import android.content.Context;

import com.privofen.smartnetsync.util.FileUtils;

/**
 * Holds the app's enterprise settings, server URLs and a pending link, plus session-level flags.
 */
public class SessionInfo {
    /**
     * Created lazily by getInstance and kept for the life of the process; logout is the only
     * method here that clears stored values, and it clears only some of them.
     */
    private static SessionInfo instance;

    private String pendingLinkUri;
    private String pendingLinkScheme;
    private String acquisitionUrl;
    private String homeUrl;
    private String birthday;
    private String groupCode;
    private String loginTime;
    private String buyerCheckUrl;
    private String serialAuthUrl;
    private String loginUrl;
    private String deviceId;
    private String deviceReleaseUrl;
    private String lmsUrl;
    private String downloadCompleteUrl;
    private String validityCheckUrl;
    private String refundUrl;
    private String zone;
    private String privacyPolicyUrl;
    private String fileCertificateUrl;
    private String pushUrl;
    private String enterpriseCode;
    private String enterpriseName;
    private String accountType;
    private String ncgToken;
    private String pendingEmail;
    private String altName;
    private String profileName;
    private String defaultAesKey;
    private String defaultAesIv;
    private String playType;
    private String logType;
    private String loginType;
    private String gcmSenderId;
    private String bio;
    private String age;
    private String drawerFontAsset;
    private String localHomeUrl;

    /**
     * While this is false, the AES key and IV getters return "" regardless of what is stored.
     */
    private boolean loggedIn;

    private SessionInfo() {
        // Every string starts as "", not null, so callers such as getLoginUrl can call equals on
        // it directly as long as no setter has been given null.
        pendingLinkUri = "";
        pendingLinkScheme = "";
        acquisitionUrl = "";
        homeUrl = "";
        birthday = "";
        groupCode = "";
        loginTime = "";
        buyerCheckUrl = "";
        serialAuthUrl = "";
        loginUrl = "";
        deviceId = "";
        deviceReleaseUrl = "";
        lmsUrl = "";
        downloadCompleteUrl = "";
        validityCheckUrl = "";
        refundUrl = "";
        zone = "";
        privacyPolicyUrl = "";
        fileCertificateUrl = "";
        pushUrl = "";
        enterpriseCode = "";
        enterpriseName = "";
        accountType = "";
        ncgToken = "";
        pendingEmail = "";
        altName = "";
        profileName = "";
        defaultAesKey = "";
        defaultAesIv = "";
        playType = "";
        logType = "";
        loginType = "0";
        gcmSenderId = "";
        bio = "";
        age = "";
        drawerFontAsset = "";
        localHomeUrl = "";

        // A fresh instance counts as logged in, so the AES getters return the stored values before
        // any call to markLoggedIn.
        loggedIn = true;
    }

    /**
     * Every caller shares the one instance, so values set in one part of the app are seen by all
     * the others.
     */
    public static SessionInfo getInstance() {
        if (instance == null) {
            instance = new SessionInfo();
        }
        return instance;
    }

    /**
     * The pending link's scheme and URI are stored separately; logout empties both.
     */
    public String getPendingLinkScheme() {
        return pendingLinkScheme;
    }

    public void setPendingLinkScheme(String pendingLinkScheme) {
        this.pendingLinkScheme = pendingLinkScheme;
    }

    public String getPendingLinkUri() {
        return this.pendingLinkUri;
    }

    public void setPendingLinkUri(String pendingLinkUri) {
        this.pendingLinkUri = pendingLinkUri;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getAcquisitionUrl() {
        return this.acquisitionUrl;
    }

    public void setAcquisitionUrl(String acquisitionUrl) {
        this.acquisitionUrl = acquisitionUrl;
    }

    // Falls back to the stored preference while no login URL is set.
    public String getLoginUrl(Context context) {
        // Only the exact value "" triggers the fallback. The preference default is also "", so
        // with neither value set the result is "".
        if (loginUrl.equals("")) {
            return FileUtils.getPreference(context, context.getString(R.string.PREF_KEY_LOGINURL), "");
        }
        return loginUrl;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    public void setGcmSenderId(String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }

    /**
     * The request URLs have only getters and setters; none of them checks the value, and each
     * stays "" until it is set.
     */
    public String getSerialAuthUrl() {
        return serialAuthUrl;
    }

    public String getDeviceReleaseUrl() {
        return deviceReleaseUrl;
    }

    public String getLmsUrl() {
        return lmsUrl;
    }

    public String getDownloadCompleteUrl() {
        return downloadCompleteUrl;
    }

    public String getValidityCheckUrl() {
        return validityCheckUrl;
    }

    public String getBuyerCheckUrl() {
        return buyerCheckUrl;
    }

    // Server URLs of the requests ServerRequestManager sends to a SessionInfo value.
    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setBuyerCheckUrl(String buyerCheckUrl) {
        this.buyerCheckUrl = buyerCheckUrl;
    }

    public void setSerialAuthUrl(String serialAuthUrl) {
        this.serialAuthUrl = serialAuthUrl;
    }

    public void setDeviceReleaseUrl(String deviceReleaseUrl) {
        this.deviceReleaseUrl = deviceReleaseUrl;
    }

    public void setLmsUrl(String lmsUrl) {
        this.lmsUrl = lmsUrl;
    }

    public void setDownloadCompleteUrl(String downloadCompleteUrl) {
        this.downloadCompleteUrl = downloadCompleteUrl;
    }

    public void setValidityCheckUrl(String validityCheckUrl) {
        this.validityCheckUrl = validityCheckUrl;
    }

    public void setFileCertificateUrl(String fileCertificateUrl) {
        this.fileCertificateUrl = fileCertificateUrl;
    }

    public String getGroupCode() {
        return groupCode;
    }

    /**
     * Home page shown while offline; "" hides the home page.
     */
    public String getLocalHomeUrl() {
        return localHomeUrl;
    }

    public String getDrawerFontAsset() {
        return drawerFontAsset;
    }

    public void setRefundUrl(String refundUrl) {
        this.refundUrl = refundUrl;
    }

    public String getRefundUrl() {
        return refundUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public String getFileCertificateUrl() {
        return fileCertificateUrl;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setDefaultAesKey(String defaultAesKey) {
        this.defaultAesKey = defaultAesKey;
    }

    /**
     * Returns "" while logged out, even if setDefaultAesKey was called after logout.
     */
    public String getDefaultAesKey() {
        if (!this.loggedIn) {
            return "";
        }
        return this.defaultAesKey;
    }

    public void setDefaultAesIv(String defaultAesIv) {
        this.defaultAesIv = defaultAesIv;
    }

    /**
     * Gated by loggedIn in the same way as getDefaultAesKey. Example: after logout(),
     * setDefaultAesIv("x") stores "x", but this returns "" until markLoggedIn() is called and then
     * returns "x".
     */
    public String getDefaultAesIv() {
        if (!this.loggedIn) {
            return "";
        }
        return this.defaultAesIv;
    }

    public void setEnterpriseCode(String enterpriseCode) {
        this.enterpriseCode = enterpriseCode;
    }

    /**
     * DbConvertTask reads this both to look up an existing enterprise and to fill a default one,
     * so after logout that lookup uses "".
     */
    public String getEnterpriseCode() {
        return this.enterpriseCode;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public String getEnterpriseName() {
        return this.enterpriseName;
    }

    /**
     * Copied as text into default enterprise records; PlaybackChecker later reads an enterprise's
     * copy as the number 0, 1 or 2.
     */
    public void setPlayType(String playType) {
        this.playType = playType;
    }

    public String getPlayType() {
        return this.playType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getLogType() {
        return this.logType;
    }

    /**
     * Only restores the flag; fields that logout emptied stay "" until their setters are called
     * again.
     */
    public void markLoggedIn() {
        this.loggedIn = true;
    }

    /**
     * Clears only the pending link, enterprise, AES key/IV and play/log type fields.
     * acquisitionUrl, homeUrl, privacyPolicyUrl, refundUrl, pushUrl and the other fields keep their
     * values.
     */
    public void logout() {
        // The key and IV are cleared as well as the flag, so calling markLoggedIn alone does not
        // bring the old values back.
        this.loggedIn = false;

        this.pendingLinkUri = "";
        this.pendingLinkScheme = "";
        this.enterpriseCode = "";
        this.enterpriseName = "";
        this.defaultAesKey = "";
        this.defaultAesIv = "";
        this.playType = "";
        this.logType = "";
    }
}
