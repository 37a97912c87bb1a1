/* Stand-in for the cloud SDK's ACRankingValue: one place of a ranking with the user's profile. */
package com.bradalin.service;

public class ACRankingValue {
    private final long place;
    private final long score;
    private final ACObject profile;

    public ACRankingValue(long place, long score, ACObject profile) {
        this.place = place;
        this.score = score;
        this.profile = profile;
    }

    public long getPlace() {
        return place;
    }

    public long getScore() {
        return score;
    }

    public ACObject getProfile() {
        return profile;
    }

    @Override
    public String toString() {
        return place + ":" + score + ":" + profile;
    }
}
