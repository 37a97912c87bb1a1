/* Stand-in for the cloud SDK's bind manager: LocalCloud binds no devices, so sending to one reports an error. */
package com.bradalin.cloudservice;

import com.bradalin.service.ACBindMgr;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACDeviceMsgMarshaller;
import com.bradalin.service.ACException;

public class ACBindManager implements ACBindMgr {
    public static ACDeviceMsgMarshaller deviceMsgMarshaller;

    @Override
    public void sendToDeviceWithOption(String subDomain, long deviceId, ACDeviceMsg msg, int option, PayloadCallback<ACDeviceMsg> callback) {
        if (!LocalCloud.isLogin()) {
            LocalCloud.fail(callback, new ACException(ACException.NO_LOGIN, "no login"));
        } else {
            LocalCloud.fail(callback, new ACException(ACException.INVALID_PARAMETERS, "device " + deviceId + " is not bound"));
        }
    }
}
