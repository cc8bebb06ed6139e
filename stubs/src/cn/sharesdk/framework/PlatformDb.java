// Stand-in for ShareSDK (not rebuilt): the signed-in account of a platform.
package cn.sharesdk.framework;

public class PlatformDb {
    private final String userId, userName, userIcon, userGender, token;

    PlatformDb(String userId, String userName, String userIcon, String userGender, String token) {
        this.userId = userId;
        this.userName = userName;
        this.userIcon = userIcon;
        this.userGender = userGender;
        this.token = token;
    }

    public String getUserId() { return userId; }
    public String getUserName() { return userName; }
    public String getUserIcon() { return userIcon; }
    public String getUserGender() { return userGender; }
    public String getToken() { return token; }
}
