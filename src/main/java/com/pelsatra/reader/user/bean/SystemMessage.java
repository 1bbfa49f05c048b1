package com.pelsatra.reader.user.bean;

/**
 * One row of the message centre (/index/user/system_msg "lists"). The detail page opens
 * index followed by the query built from path.
 */
public class SystemMessage {
    public String content;
    /**
     * Send time in seconds.
     */
    public int time;
    public String index;
    public String path;
}
