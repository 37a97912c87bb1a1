/* Stand-in for the cloud SDK's ACConstant: devices last found on the local network. */
package com.bradalin.common;

import com.bradalin.service.ACDeviceFind;

import java.util.List;

public class ACConstant {
    public static List<ACDeviceFind> deviceFinds;
}
