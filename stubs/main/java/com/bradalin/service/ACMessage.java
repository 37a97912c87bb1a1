/* Stand-in for the cloud SDK's ACMessage: a local-network device frame (headers + payload). */
package com.bradalin.service;

public class ACMessage {
    private final ACSecHead secHead;
    private final ACMessageHead messageHead;
    private final byte[] payload;

    public ACMessage(ACMessageHead messageHead, byte[] payload) {
        this(null, messageHead, null, payload);
    }

    public ACMessage(ACSecHead secHead, ACMessageHead messageHead, byte[] signature, byte[] payload) {
        this.secHead = secHead;
        this.messageHead = messageHead;
        this.payload = payload;
    }

    public ACMessageHead getMessageHead() {
        return messageHead;
    }

    public byte[] getMsgPayload() {
        return payload;
    }

    public static String byteToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return (secHead == null ? "" : secHead + " ") + messageHead + " " + (payload == null ? "" : byteToHexString(payload));
    }
}
