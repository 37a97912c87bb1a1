/* Stand-in for the cloud SDK's ACThirdPlatform: the third-party platform of an open id (the app passes null). */
package com.bradalin.service;

public class ACThirdPlatform {
}
