package com.telnozo.starfactory.user.model;

import java.io.Serializable;

/**
 * Reply of the password and follow calls. remark is set on the client to the follow type sent.
 */
public class ModifyPwdModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int retcode;
    public String retmsg;
    public String remark;
}
