/*
 * Holds the values of one saved account: id, credentials, last login time, token, deletion flag,
 * default-login marker and description. It does no parsing or validation. Every String field
 * starts null until set, and values such as LastLoginTime and DefaultLogin are plain strings, so
 * their format is up to callers.
 */
package com.branefen.bean;

public class UserTableBean {
    private String Id;

    private String UserName;

    private String PassWord;

    private String LastLoginTime;

    private String Token;

    /**
     * Starts false. The getter is named isDelFlg, not getDelFlg, following the boolean naming
     * style.
     */
    private boolean delFlg;

    private String DefaultLogin;

    private String Description;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getPassWord() {
        return PassWord;
    }

    public void setPassWord(String passWord) {
        PassWord = passWord;
    }

    public String getLastLoginTime() {
        return LastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        LastLoginTime = lastLoginTime;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public boolean isDelFlg() {
        return delFlg;
    }

    public void setDelFlg(boolean delFlg) {
        this.delFlg = delFlg;
    }

    public String getDefaultLogin() {
        return DefaultLogin;
    }

    public void setDefaultLogin(String defaultLogin) {
        DefaultLogin = defaultLogin;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }
}
