/* Stand-in for the cloud SDK's ACConfiguration: where the cloud router is (here the in-process LocalCloud). */
package com.bradalin.common;

public class ACConfiguration {
    public static String getRouterAddr() {
        return "in-process";
    }
}
