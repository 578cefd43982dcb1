package com.privofen.smartnetsync.core;

import android.content.Context;

import com.privofen.smartnetsync.util.FileUtils;

/**
 * Holds information about the currently logged in user, plus session-level flags.
 */
public class SessionInfo {
    /**
     * A single shared instance, created on the first getInstance call.
     */
    private static SessionInfo instance;

    private String userId;
    private String userName;
    private String sessionId;
    private String mobile;
    private String birthday;
    private String groupCode;
    private String loginTime;
    private String gender;
    private String nation;
    private String loginUrl;
    private String deviceId;
    private String zipCode;
    private String city;
    private String street;
    private String region;
    private String postalCode;
    private String zone;
    private String lastName;
    private String imageUrl;
    private String photoUrl;
    private String nickname;
    private String email;
    private String accountType;
    private String ncgToken;
    private String pendingEmail;
    private String altName;
    private String profileName;
    private String accessToken;
    private String refreshToken;
    private String phone;
    private String address;
    private String loginType;
    private String country;
    private String bio;
    private String age;
    private String sessionExpiry;
    private String localHomeUrl;

    /**
     * While this is false, the token getters return "" regardless of what is stored.
     */
    private boolean loggedIn;

    /**
     * Every string starts as "" rather than null, so callers such as getLoginUrl can compare with
     * equals("") without a null check. loginType defaults to "0", and a fresh session counts as
     * logged in.
     */
    private SessionInfo() {
        userId = "";
        userName = "";
        sessionId = "";
        mobile = "";
        birthday = "";
        groupCode = "";
        loginTime = "";
        gender = "";
        nation = "";
        loginUrl = "";
        deviceId = "";
        zipCode = "";
        city = "";
        street = "";
        region = "";
        postalCode = "";
        zone = "";
        lastName = "";
        imageUrl = "";
        photoUrl = "";
        nickname = "";
        email = "";
        accountType = "";
        ncgToken = "";
        pendingEmail = "";
        altName = "";
        profileName = "";
        accessToken = "";
        refreshToken = "";
        phone = "";
        address = "";
        loginType = "0";
        country = "";
        bio = "";
        age = "";
        sessionExpiry = "";
        localHomeUrl = "";

        loggedIn = true;
    }

    public static SessionInfo getInstance() {
        if (instance == null) {
            instance = new SessionInfo();
        }
        return instance;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    // Falls back to the stored preference while no login URL is set.
    public String getLoginUrl(Context context) {
        if (loginUrl.equals("")) {
            return FileUtils.getPreference(context, context.getString(R.string.PREF_KEY_LOGINURL), "");
        }
        return loginUrl;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public String getNation() {
        return nation;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }

    public String getRegion() {
        return region;
    }

    public String getGender() {
        return gender;
    }

    // Server URLs of the requests ServerRequestManager sends to a SessionInfo value.
    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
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

    public String getSessionExpiry() {
        return sessionExpiry;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setAccessToken(String token) {
        this.accessToken = token;
    }

    /**
     * Returns "" while logged out, even if setAccessToken was called after logout.
     */
    public String getAccessToken() {
        if (!this.loggedIn) {
            return "";
        }
        return this.accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getRefreshToken() {
        if (!this.loggedIn) {
            return "";
        }
        return this.refreshToken;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return this.email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return this.address;
    }

    /**
     * Only sets the flag; fields cleared by logout are not restored and must be set again.
     */
    public void markLoggedIn() {
        this.loggedIn = true;
    }

    /**
     * Clears only the identity, contact and token fields. sessionId, mobile, lastName, postalCode,
     * photoUrl and the other fields keep their values.
     */
    public void logout() {
        this.loggedIn = false;

        this.userId = "";
        this.userName = "";
        this.nickname = "";
        this.email = "";
        this.accessToken = "";
        this.refreshToken = "";
        this.phone = "";
        this.address = "";
    }
}
