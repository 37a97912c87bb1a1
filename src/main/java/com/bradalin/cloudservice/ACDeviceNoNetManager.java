/*
 * Talks to devices on the local network without the cloud. findDevice sends a discovery message
 * built from AC.majorDomainId, and controlDevice sends one encoded device command to a given IP
 * with the device's AES key. Each builds an ACMessage with a CRC16 over its payload, runs the
 * network exchange on a new thread, and gets the outcome back through a Handler: what 0 carries an
 * ACException and what 1 carries the result. Both Handlers use the no-argument constructor, so
 * both methods must be called on a thread with a Looper, and the callbacks then run on that
 * thread.
 */
package com.bradalin.cloudservice;

import android.os.Handler;
import android.os.Message;

import com.bradalin.common.ACConstant;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACException;
import com.bradalin.service.ACKLVDeviceMsgMarshaller;
import com.bradalin.service.ACKLVObject;
import com.bradalin.service.ACMessage;
import com.bradalin.service.ACMessageHead;
import com.bradalin.service.ACSecHead;
import com.bradalin.utils.Crc16Util;
import com.bradalin.utils.LogUtil;

import java.util.List;

public class ACDeviceNoNetManager {

    public static final String TAG = ACDeviceNoNetManager.class.getSimpleName();

    /**
     * 搜索局域网内所有的设备
     *
     * @param TimeOut
     * @param callback
     */
    public static void findDevice(int TimeOut, final PayloadCallback<List<ACDeviceFind>> callback) {
        // Runs on the calling thread's Looper; the finder thread posts what 0 with an ACException
        // or what 1 with the list of found devices.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case 0:
                        if (ACConstant.deviceFinds != null) {
                            // A failed search clears the shared list from the previous search, so
                            // stale results are not kept after an error.
                            ACConstant.deviceFinds.clear();
                        }
                        callback.error((ACException) msg.obj);
                        break;

                    case 1:
                        List<ACDeviceFind> result = (List<ACDeviceFind>) msg.obj;
                        //将设备列表保存起来
                        ACConstant.deviceFinds = result;
                        callback.success(result);
                        break;

                    default:
                        break;
                }
            }
        };

        long domainId = AC.majorDomainId;
        // The domain id is shifted 16 bits left and written big-endian into 8 bytes, so the low
        // two bytes are zero and its top 16 bits are lost; for example, 3 becomes 0x30000, giving
        // the bytes 00 00 00 00 00 03 00 00.
        domainId = domainId << 16;
        byte[] mingwen = new byte[8];
        mingwen[7] = (byte) (0x00FF & (domainId));
        mingwen[6] = (byte) (0x00FF & (domainId >> 8));
        mingwen[5] = (byte) (0x00FF & (domainId >> 16));
        mingwen[4] = (byte) (0x00FF & (domainId >> 24));
        mingwen[3] = (byte) (0x00FF & (domainId >> 32));
        mingwen[2] = (byte) (0x00FF & (domainId >> 40));
        mingwen[1] = (byte) (0x00FF & (domainId >> 48));
        mingwen[0] = (byte) (0x00FF & (domainId >> 56));
        ACMessageHead messageHead = new ACMessageHead();
        messageHead.setMsgCode((short) 0x1e);
        messageHead.setMsgId((short) 0);
        messageHead.setOptNum((short) 0);
        // The payload length is always 8 here.
        messageHead.setPayloadLen(mingwen.length);
        // 计算crc码
        messageHead.setTotalMsgCrc(Crc16Util.GetCrc16(mingwen, mingwen.length));
        ACMessage sendMessage = new ACMessage(messageHead, mingwen);

        ACDeviceNoNetFind ACControl = new ACDeviceNoNetFind(sendMessage, TimeOut, handler);
        new Thread(ACControl).start();
    }

    /**
     * 给局域网内固定IP的设备发送命令（若设备有IP变动，建议采用此方法前先执行findDevice方法，根据设备唯一ID获取到最新的设备IP后再执行此方法）
     *
     * @param deviceId
     * @param aesKey
     * @param ip
     * @param deviceMsg
     * @param TimeOut
     * @param callback
     */
    public static void controlDevice(long deviceId, String aesKey, String ip, ACDeviceMsg deviceMsg, int TimeOut, final PayloadCallback<ACDeviceMsg> callback) {
        int payloadType = 0;
        byte[] payload = null;
        try {
            // ACKLVObject content is encoded by the built-in KLV marshaller (type 0); any other
            // content (type 1) needs the marshaller set on ACBindManager.
            if (deviceMsg.getContent() instanceof ACKLVObject) {
                payloadType = 0;
                payload = ACKLVDeviceMsgMarshaller.marshal((ACKLVObject) deviceMsg.getContent());
            } else {
                payloadType = 1;
                if (ACBindManager.deviceMsgMarshaller == null) {
                    // Without that marshaller the error is reported at once and no thread is
                    // started.
                    callback.error(new ACException(ACException.MARSHALLER_EMPTY, "marshaller should not be null when use binary or json."));
                    return;
                }
                payload = ACBindManager.deviceMsgMarshaller.marshal(deviceMsg);
            }
        } catch (Exception e) {
            // Any marshalling exception becomes MARSHAL_ERROR with its message, and nothing is
            // sent.
            callback.error(new ACException(ACException.MARSHAL_ERROR, e.getMessage()));
            return;
        }

        // Captured so the reply is decoded with the same scheme the request was encoded with.
        final int finalPayloadType = payloadType;
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case 0:
                        callback.error((ACException) msg.obj);
                        break;

                    case 1:
                        ACMessage result = (ACMessage) msg.obj;
                        LogUtil.d(TAG, result.toString());
                        try {
                            ACDeviceMsg response;
                            if (finalPayloadType == 0) {
                                // The reply's own message code and payload determine the decoded
                                // message.
                                response = ACKLVDeviceMsgMarshaller.unmarshal(result.getMessageHead().getMsgCode(), result.getMsgPayload());
                            } else {
                                // Reads ACBindManager.deviceMsgMarshaller when the reply arrives,
                                // not when the request was sent.
                                response = ACBindManager.deviceMsgMarshaller.unmarshal(result.getMessageHead().getMsgCode(), result.getMsgPayload());
                            }
                            callback.success(response);
                        } catch (Exception e) {
                            // Decoding failures reach the callback as UNMARSHAL_ERROR instead of
                            // escaping handleMessage.
                            callback.error(new ACException(ACException.UNMARSHAL_ERROR, e.getMessage()));
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        ACSecHead secHead = new ACSecHead();
        secHead.setResver((byte) 0);
        secHead.setSecType((byte) 2);
        int len = 0;
        // When the marshaller yields no bytes, the length stays 0 and the CRC is taken over null
        // with length 0.
        if (payload != null) {
            len = payload.length;
            LogUtil.d(TAG, "origin-->" + ACMessage.byteToHexString(payload));
            LogUtil.d(TAG, "crc-->" + (int) Crc16Util.GetCrc16(payload, len));
        }
        // The device message code is narrowed to short, so only its low 16 bits reach the header,
        // together with the payload length and its CRC16.
        ACMessageHead messageHead = new ACMessageHead((short) 0, (short) 1, (short) deviceMsg.getCode(), (short) 0, len, Crc16Util.GetCrc16(payload, len));
        ACMessage sendMessage = new ACMessage(secHead, messageHead, null, payload);

        // The control thread receives the AES key and the IP along with the built message, and
        // posts its reply or error to the handler above.
        ACDeviceNoNetControl accDeviceNoNetControl = new ACDeviceNoNetControl(aesKey, ip, sendMessage, TimeOut, handler);
        new Thread(accDeviceNoNetControl).start();
    }

}
