/*
 * Login or logout payload on SendObj. It holds the login type, account id, password, sex, photo
 * and a reconnect flag.
 */
package com.base.live.data;

/**
 * 登录/登出消息，password、photo、nickname已做URL编码
 */
public class LogInOutBean extends SendObj {
    private static final long serialVersionUID = 1L;

    public String type;//登录类型
    public String id;
    public String password;
    public String sex;
    public String photo;
    public boolean reConnect;
}
