/*
 * Response wrapper that reads pushUrl from the result object. pushUrl stays null when there is no
 * result object.
 */
package com.base.live.data;

import com.base.live.net.ResBean;

/**
 * 开始直播结果，result中含推流地址pushUrl
 */
public class ResLiveStart extends ResBean {
    public String pushUrl;

    public ResLiveStart(ResBean res) {
        super(res);
        if (resultObj != null) {
            pushUrl = resultObj.optString("pushUrl");
        }
    }
}
