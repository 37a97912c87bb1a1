/* Stand-in for the cloud SDK's device bind manager interface (AC.bindMgr()). */
package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;

public interface ACBindMgr {
    void sendToDeviceWithOption(String subDomain, long deviceId, ACDeviceMsg msg, int option, PayloadCallback<ACDeviceMsg> callback);
}
