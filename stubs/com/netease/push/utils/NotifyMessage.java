// Replacement of the push library's message (com.netease.push.utils): what one notification shows.
package com.netease.push.utils;

public class NotifyMessage {
    private final String title;
    private final String msg;
    private final String channelId;

    public NotifyMessage(String title, String msg, String channelId) {
        this.title = title;
        this.msg = msg;
        this.channelId = channelId;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public String getChannelId() {
        return channelId;
    }
}
