// Stand-in for the channel SDK's signed-in user (not rebuilt here).
package com.snowfish.cn.ganga.helper;

public class SFOnlineUser {

    private final String channelId;
    private final String userName;
    private final String channelUserId;
    private final String token;

    public SFOnlineUser(String channelId, String userName, String channelUserId, String token) {
        this.channelId = channelId;
        this.userName = userName;
        this.channelUserId = channelUserId;
        this.token = token;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getUserName() {
        return userName;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "SFOnlineUser{" + channelId + ", " + userName + ", " + channelUserId + "}";
    }
}
