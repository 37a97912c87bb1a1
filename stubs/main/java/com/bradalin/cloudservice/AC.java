/* Stand-in for the cloud SDK's entry point AC: managers and service calls, all served by the in-process LocalCloud. */
package com.bradalin.cloudservice;

import android.content.Context;

import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACBindMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACFileMgr;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACNotificationMgr;
import com.bradalin.service.ACRankingMgr;

public class AC {
    public static Context context;
    public static long majorDomainId;

    private static ACAccountMgr accountMgr;
    private static ACNotificationMgr notificationMgr;
    private static ACFileMgr fileMgr;
    private static ACBindMgr bindMgr;
    private static ACRankingMgr rankingMgr;

    /**
     * majorDomain is dropped and nothing here connects anywhere, whereas the cloud SDK's init uses
     * the domain to reach its servers.
     */
    public static void init(Context context, String majorDomain, long majorDomainId) {
        AC.context = context;
        AC.majorDomainId = majorDomainId;
    }

    public static synchronized ACAccountMgr accountMgr() {
        if (accountMgr == null) {
            accountMgr = new ACAccountManager();
        }
        return accountMgr;
    }

    public static synchronized ACNotificationMgr notificationMgr() {
        if (notificationMgr == null) {
            notificationMgr = new ACNotificationManager();
        }
        return notificationMgr;
    }

    public static synchronized ACFileMgr fileMgr() {
        if (fileMgr == null) {
            fileMgr = new ACFileManager();
        }
        return fileMgr;
    }

    public static synchronized ACBindMgr bindMgr() {
        if (bindMgr == null) {
            bindMgr = new ACBindManager();
        }
        return bindMgr;
    }

    public static synchronized ACRankingMgr rankingMgr() {
        if (rankingMgr == null) {
            rankingMgr = new ACRankingManager();
        }
        return rankingMgr;
    }

    /**
     * Sends msg to the service; the reply (or its error) comes back on the main thread.
     */
    public static void sendToService(String subDomain, String serviceName, int serviceVersion, ACMsg req, PayloadCallback<ACMsg> callback) {
        // subDomain and serviceVersion are ignored, and the reply is computed in-process rather
        // than fetched from the cloud.
        ACMsg resp = LocalCloud.handle(serviceName, req);
        if (resp.isErr()) {
            LocalCloud.fail(callback, new ACException(resp.getErrCode(), resp.getString("error")));
        } else {
            LocalCloud.reply(callback, resp);
        }
    }
}
