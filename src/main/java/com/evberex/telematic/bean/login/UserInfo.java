/*
 * User record: name, e-mail and the forceUpgradePwd value, all strings that start empty so their
 * getters return empty text unless filled.
 */
package com.evberex.telematic.bean.login;

/**
 * 用户信息
 */
public class UserInfo {
    private String username = "";
    private String email = "";
    private String forceUpgradePwd = "";

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getForceUpgradePwd() {
        return forceUpgradePwd;
    }
}
