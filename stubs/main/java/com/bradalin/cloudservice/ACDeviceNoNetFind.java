/* Stand-in for the cloud SDK's local-network device search: no device answers in-process, so after the timeout (ms) it reports an empty list. */
package com.bradalin.cloudservice;

import android.os.Handler;

import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACMessage;

import java.util.ArrayList;

public class ACDeviceNoNetFind implements Runnable {
    private final int timeout;
    private final Handler handler;

    public ACDeviceNoNetFind(ACMessage message, int timeout, Handler handler) {
        this.timeout = timeout;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            // report what was found so far
        }
        handler.obtainMessage(1, new ArrayList<ACDeviceFind>()).sendToTarget();
    }
}
