/* Stand-in for ShareSDK's PlatformDb: the signed-in third-party account (id, token, name). */
package cn.sharesdk.framework;

public class PlatformDb {
    /**
     * Never set, so every getter returns null; ShareSDK fills these after a sign-in.
     */
    private String userId;
    private String token;
    private String userName;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }
}
