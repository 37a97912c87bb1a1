/*
 * Forwards messages to the cloud service named by Config's sub-domain, service name and version,
 * and sends device messages through AC.bindMgr(). Both sendMsg and sendToDevice come in two
 * overloads. The overload without a callback discards the outcome, using an empty callback, while
 * the other passes the caller's callback along. The two sendToDevice overloads also pass a
 * different option value: 1 without a callback, 2 with one.
 */
package com.belmetro.ablecloud;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACBindMgr;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;

public class SendMsgManager implements PayloadCallback<ACMsg> {
    public static SendMsgManager sendService;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards; the
     * public field can also be assigned directly.
     */
    public static SendMsgManager getSendSerivceIntance() {
        if (sendService == null) {
            sendService = new SendMsgManager();
            return sendService;
        }
        return sendService;

    }

    /**
     * The manager itself is the callback here, so the reply and any error are ignored.
     */
    public void sendMsg(ACMsg msg) {
        AC.sendToService(Config.SUBMAJORDOMAIN, Config.serviceName, Config.serviceVersion, msg,
                this);

    }

    @Override
    public void success(ACMsg acMsg) {
    }

    @Override
    public void error(ACException e) {
    }

    public void sendMsg(ACMsg msg, PayloadCallback<ACMsg> payloadCallback) {
        AC.sendToService(Config.SUBMAJORDOMAIN, Config.serviceName, Config.serviceVersion, msg,
                payloadCallback);
    }

    /**
     * 向设备发送请求
     */
    public void sendToDevice(String product, Long devId, ACDeviceMsg msg) {
        ACBindMgr bindMgr = AC.bindMgr();
        bindMgr.sendToDeviceWithOption(product, devId, msg, 1,
                new PayloadCallback<ACDeviceMsg>() {
                    @Override
                    public void success(ACDeviceMsg acMsg) {
                    }

                    @Override
                    public void error(ACException e) {

                    }
                });
    }

    /**
     * 向设备发送请求
     */
    public void sendToDevice(String product, Long devId, ACDeviceMsg msg, PayloadCallback<ACDeviceMsg> callback) {
        ACBindMgr bindMgr = AC.bindMgr();
        bindMgr.sendToDeviceWithOption(product, devId, msg, 2, callback);
    }

}
