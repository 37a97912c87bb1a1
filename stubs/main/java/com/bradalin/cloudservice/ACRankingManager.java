/* Stand-in for the cloud SDK's ranking manager: scores and rankings kept by LocalCloud. */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.service.ACRankingMgr;
import com.bradalin.service.ACRankingValue;

import java.util.List;

public class ACRankingManager implements ACRankingMgr {

    @Override
    public void set(String name, long timestamp, long score, VoidCallback callback) {
        try {
            LocalCloud.rankingSet(name, timestamp, score);
            LocalCloud.reply(callback);
        } catch (ACException e) {
            LocalCloud.fail(callback, e);
        }
    }

    @Override
    public void scan(String name, String period, long timestamp, int from, int to, String order, PayloadCallback<List<ACRankingValue>> callback) {
        try {
            LocalCloud.reply(callback, LocalCloud.rankingScan(name, period, timestamp, from, to, order));
        } catch (ACException e) {
            LocalCloud.fail(callback, e);
        }
    }
}
