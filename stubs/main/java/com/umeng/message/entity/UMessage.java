/* Stand-in for the Umeng push SDK's UMessage: a received push message. */
package com.umeng.message.entity;

public class UMessage {
    /**
     * Umeng's UMessage also carries title, text and custom.
     */
    public String url;
}
