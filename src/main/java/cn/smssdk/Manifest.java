/*
 * Holds permission name strings as constants, one system permission and one push-service
 * permission.
 */
package cn.smssdk;

public final class Manifest {
    public static final class permission {
        public static final String BROADCAST_SMS = "android.permission.BROADCAST_SMS";
        public static final String watch = "getui.permission.GetuiService.com.sma.watch";
    }
}
