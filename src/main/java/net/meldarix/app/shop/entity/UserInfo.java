/*
 * Holds the logged-in user's id, name, phone number and password, each starting as an empty string
 * rather than null. Because the password field is transient, Gson leaves it out of the saved JSON
 * and it is never read back from it.
 */
package net.meldarix.app.shop.entity;

/**
 * The logged-in user; saved as JSON with Gson.
 */
public class UserInfo {

    private String userId = "";
    private String userName = "";
    private String phoneNumStr = "";
    private transient String passwordStr = "";

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhoneNumStr() {
        return phoneNumStr;
    }

    public void setPhoneNumStr(String phoneNumStr) {
        this.phoneNumStr = phoneNumStr;
    }

    public void setPasswordStr(String passwordStr) {
        this.passwordStr = passwordStr;
    }

    /**
     * Puts every field back to the empty string a new instance starts with, so callers never see
     * null here.
     */
    public void clearDate() {
        setUserId("");
        setUserName("");
        setPhoneNumStr("");
        setPasswordStr("");
    }
}
