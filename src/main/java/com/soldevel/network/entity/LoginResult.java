/*
 * A sign-in's outcome, held as a plain bean. Only login, jwtToken and experience have setters, so
 * callers can change just those; the other fields can only be filled by reflection, as a JSON
 * reader does when it reads the stored result.
 */
package com.soldevel.network.entity;

/**
 * A sign-in's result, stored as JSON under "loginResult"; login says whether the user is signed in.
 */
public class LoginResult {
    private boolean login;
    private String jwtToken;
    private String userName;
    private int userType;
    private boolean isPassPortAccount;
    private boolean hasMoreAccount;
    private boolean orderService;
    private boolean experience;

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public String getJwtToken() {
        return jwtToken;
    }

    public void setJwtToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserType() {
        return userType;
    }

    /**
     * The doubled prefix makes the bean property name isPassPortAccount, the same as the field's
     * name.
     */
    public boolean isIsPassPortAccount() {
        return isPassPortAccount;
    }

    public boolean isHasMoreAccount() {
        return hasMoreAccount;
    }

    public boolean isOrderService() {
        return orderService;
    }

    public boolean isExperience() {
        return experience;
    }

    public void setExperience(boolean experience) {
        this.experience = experience;
    }
}
