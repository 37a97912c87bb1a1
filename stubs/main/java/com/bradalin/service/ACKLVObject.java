/* Stand-in for the cloud SDK's ACKLVObject: key/length/value device payload. */
package com.bradalin.service;

import java.util.LinkedHashMap;
import java.util.Map;

public class ACKLVObject {
    final Map<Integer, byte[]> values = new LinkedHashMap<Integer, byte[]>();
}
