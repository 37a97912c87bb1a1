/* Stand-in for the cloud SDK's ACMsg: a named ACObject sent to / answered by a cloud service. */
package com.bradalin.service;

public class ACMsg extends ACObject {
    private String name;
    private Integer errCode;

    public ACMsg() {
    }

    public static ACMsg getACMsg(String name) {
        ACMsg msg = new ACMsg();
        msg.setName(name);
        return msg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isErr() {
        return errCode != null;
    }

    public Integer getErrCode() {
        return errCode;
    }

    /**
     * Marks this reply as failed; the text goes under "error".
     */
    public void setErr(int code, String message) {
        errCode = code;
        put("error", message);
    }
}
