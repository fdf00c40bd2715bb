/*
 * Response wrapper whose mic is parsed from the result object by LiveRoomUtil.parseMicBean.
 */
package com.base.live.data;

import com.base.live.net.ResBean;

/**
 * 连麦服务信息结果
 */
public class ResMic extends ResBean {
    public MicBean mic;

    public ResMic(ResBean res) {
        super(res);
        mic = LiveRoomUtil.parseMicBean(resultObj);
    }
}
