package com.tortavia.clingsdk.model;

/**
 * One signed-in account as UserLoginDb stores it.
 */
public class AccountInfo {
    public String username;
    public String password;
    public long lastTimestamp;
    public String requestToken;
    public int userId;
    public String accessToken;
    public String clingId;
    /** The user's profile as JSON. */
    public String userProfile;
    public int isDefault;
    /** Signed in by phone number and SMS code. */
    public boolean phoneLogin;

    @Override
    public String toString() {
        return "user " + username + " id " + userId + " cling " + clingId + " default " + isDefault;
    }
}
