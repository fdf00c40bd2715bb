package com.telnozo.starfactory.user.model;

import java.io.Serializable;

/**
 * The settings screen's switches, kept under "setting_pref".
 */
public class SettingModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean needPush = true;
    public boolean onlyPlayInWiFi = false;
}
