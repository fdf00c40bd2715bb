/*
 * Result of a co-host action, carrying only the server retcode.
 */
package com.base.live.model;

/**
 * 连麦操作结果
 */
public class MicStatusBean {
    public int retcode;
}
