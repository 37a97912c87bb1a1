/* Stand-in for the cloud SDK's ACDeviceFind: a device found on the local network. */
package com.bradalin.service;

public class ACDeviceFind {
}
