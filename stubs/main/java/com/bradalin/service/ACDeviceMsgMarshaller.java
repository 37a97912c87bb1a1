/* Stand-in for the cloud SDK's device message marshaller (binary/json payloads of ACDeviceMsg). */
package com.bradalin.service;

public interface ACDeviceMsgMarshaller {
    byte[] marshal(ACDeviceMsg msg) throws Exception;

    ACDeviceMsg unmarshal(int code, byte[] payload) throws Exception;
}
