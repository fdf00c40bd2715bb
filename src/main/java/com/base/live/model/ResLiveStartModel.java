/*
 * Start-live response: a retcode plus a result holding the push URL.
 */
package com.base.live.model;

/**
 * 开始直播/获取推流地址结果
 */
public class ResLiveStartModel {
    public int retcode;
    public Result result;

    public static class Result {
        public String pushUrl;//推流地址
    }
}
