/* Stand-in for the cloud SDK's ACServiceClient: sends one message to a cloud service (here LocalCloud) off the main thread. */
package com.bradalin.cloudservice;

import android.os.AsyncTask;

import com.bradalin.service.ACMsg;

public class ACServiceClient extends AsyncTask<Void, Void, ACMsg> {
    private final String service;
    private final ACMsg req;
    private final ACMsgListener listener;

    public ACServiceClient(String service, int version, String routerAddr, ACMsg req, ACMsgListener listener) {
        this.service = service;
        this.req = req;
        this.listener = listener;
    }

    @Override
    protected ACMsg doInBackground(Void... params) {
        return LocalCloud.handle(service, req);
    }

    @Override
    protected void onPostExecute(ACMsg resp) {
        listener.finish(resp);
    }
}
