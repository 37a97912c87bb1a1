/* Stand-in for the cloud SDK's ACUserInfo: the signed-in user's id and name. */
package com.bradalin.service;

public class ACUserInfo {
    private final long userId;
    private final String name;

    public ACUserInfo(long userId, String name) {
        this.userId = userId;
        this.name = name;
    }

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
