/*
 * Result of one blocking NetUtil request: the HTTP status, the parsed envelope fields and a
 * combined success flag. The copy constructor builds one result from another field by field.
 */
package com.base.live.net;

import org.json.JSONObject;

/**
 * 同步HTTP请求的结果
 */
public class ResBean {
    public int retCode;//服务器返回的retcode
    public int statusCode;//HTTP状态码
    public boolean success;//HTTP 200且retcode为0
    public String retMsg;
    public JSONObject resultObj;//返回的result对象

    public ResBean() {
    }

    /**
     * 复制另一个结果的公共字段
     */
    public ResBean(ResBean res) {
        // A null source leaves every field at its default: retCode 0, statusCode 0, success false
        // and null references.
        if (res != null) {
            retCode = res.retCode;
            statusCode = res.statusCode;
            success = res.success;
            retMsg = res.retMsg;
            resultObj = res.resultObj;
        }
    }
}
