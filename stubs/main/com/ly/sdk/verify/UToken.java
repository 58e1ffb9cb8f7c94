package com.ly.sdk.verify;

/**
 * Stand-in for the LY channel SDK (com.ly.sdk): a signed-in account.
 */
public class UToken {
    private final long userID;
    private final String sdkUserID;
    private final String token;

    public UToken(long userID, String sdkUserID, String token) {
        this.userID = userID;
        this.sdkUserID = sdkUserID;
        this.token = token;
    }

    public long getUserID() {
        return userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public String getToken() {
        return token;
    }
}
