/* Stand-in for ShareSDK's Platform: a third-party platform; no sign-in is had, so its account data stays empty. */
package cn.sharesdk.framework;

public class Platform {
    private final PlatformDb db = new PlatformDb();

    public PlatformDb getDb() {
        return db;
    }
}
