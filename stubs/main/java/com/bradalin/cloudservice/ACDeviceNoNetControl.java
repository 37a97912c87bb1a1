/* Stand-in for the cloud SDK's local-network device control: no device answers in-process, so after the timeout (ms) it reports a timeout error. */
package com.bradalin.cloudservice;

import android.os.Handler;

import com.bradalin.service.ACException;
import com.bradalin.service.ACMessage;

public class ACDeviceNoNetControl implements Runnable {
    private final String ip;
    private final int timeout;
    private final Handler handler;

    public ACDeviceNoNetControl(String aesKey, String ip, ACMessage message, int timeout, Handler handler) {
        this.ip = ip;
        this.timeout = timeout;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            // give up now
        }
        handler.obtainMessage(0, new ACException(LocalCloud.TIMEOUT, "no answer from device " + ip)).sendToTarget();
    }
}
