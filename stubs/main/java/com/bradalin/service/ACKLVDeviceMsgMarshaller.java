/* Stand-in for the cloud SDK's KLV marshaller: each entry as key (1 byte), length (2 bytes), value. */
package com.bradalin.service;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;

public class ACKLVDeviceMsgMarshaller {

    public static byte[] marshal(ACKLVObject obj) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Integer, byte[]> e : obj.values.entrySet()) {
            byte[] v = e.getValue();
            out.write(e.getKey());
            out.write(v.length >> 8);
            out.write(v.length);
            out.write(v, 0, v.length);
        }
        return out.toByteArray();
    }

    public static ACDeviceMsg unmarshal(int code, byte[] payload) {
        ACKLVObject obj = new ACKLVObject();
        int i = 0;
        while (payload != null && i + 3 <= payload.length) {
            int key = payload[i] & 0xff;
            int len = ((payload[i + 1] & 0xff) << 8) | (payload[i + 2] & 0xff);
            obj.values.put(key, Arrays.copyOfRange(payload, i + 3, i + 3 + len));
            i += 3 + len;
        }
        return new ACDeviceMsg(code, obj);
    }
}
