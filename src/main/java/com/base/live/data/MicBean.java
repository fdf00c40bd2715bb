/*
 * Mic-link service details: a status, an address given as ip and port, and a url.
 */
package com.base.live.data;

/**
 * 连麦服务信息
 */
public class MicBean {
    public int status;
    public String ip;
    public int port;
    public String url;
}
