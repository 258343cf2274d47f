package com.zalvidex.momo.bean;

/**
 * Login answer: the session token and the logged-in user.
 */
public class TokenBean {
    /**
     * The session token for later calls; user is the account it belongs to.
     */
    private String token;
    private UserBean user;

    public String getToken() {
        return token;
    }

    public UserBean getUser() {
        return user;
    }
}
