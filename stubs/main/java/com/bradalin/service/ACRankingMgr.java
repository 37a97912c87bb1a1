/* Stand-in for the cloud SDK's ranking manager interface (AC.rankingMgr()). */
package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

public interface ACRankingMgr {
    /**
     * Sets the signed-in user's score on the day of timestamp (ms, 0 = now).
     */
    void set(String name, long timestamp, long score, VoidCallback callback);

    /**
     * Places from..to (1-based, inclusive) of the period ("day", "week", "month") holding timestamp,
     * ordered "desc" or "asc".
     */
    void scan(String name, String period, long timestamp, int from, int to, String order, PayloadCallback<List<ACRankingValue>> callback);
}
