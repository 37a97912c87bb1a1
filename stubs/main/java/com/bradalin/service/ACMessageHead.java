/* Stand-in for the cloud SDK's ACMessageHead: header of a local-network device frame. */
package com.bradalin.service;

public class ACMessageHead {
    private short version;
    private short msgId;
    private short msgCode;
    private short optNum;
    private int payloadLen;
    private short totalMsgCrc;

    public ACMessageHead() {
    }

    public ACMessageHead(short version, short msgId, short msgCode, short optNum, int payloadLen, short totalMsgCrc) {
        this.version = version;
        this.msgId = msgId;
        this.msgCode = msgCode;
        this.optNum = optNum;
        this.payloadLen = payloadLen;
        this.totalMsgCrc = totalMsgCrc;
    }

    public void setMsgCode(short msgCode) {
        this.msgCode = msgCode;
    }

    public short getMsgCode() {
        return msgCode;
    }

    public void setMsgId(short msgId) {
        this.msgId = msgId;
    }

    public void setOptNum(short optNum) {
        this.optNum = optNum;
    }

    public void setPayloadLen(int payloadLen) {
        this.payloadLen = payloadLen;
    }

    public void setTotalMsgCrc(short totalMsgCrc) {
        this.totalMsgCrc = totalMsgCrc;
    }

    @Override
    public String toString() {
        return "head[v" + version + " id" + msgId + " code" + msgCode + " opt" + optNum + " len" + payloadLen + " crc" + (totalMsgCrc & 0xffff) + "]";
    }
}
