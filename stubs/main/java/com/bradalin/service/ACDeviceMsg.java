/* Stand-in for the cloud SDK's ACDeviceMsg: a message to or from a device (code + content). */
package com.bradalin.service;

public class ACDeviceMsg {
    private final int code;
    private final Object content;

    public ACDeviceMsg(int code, Object content) {
        this.code = code;
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public Object getContent() {
        return content;
    }
}
