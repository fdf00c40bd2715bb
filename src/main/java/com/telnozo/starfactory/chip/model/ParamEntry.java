package com.telnozo.starfactory.chip.model;

import java.io.Serializable;

/**
 * One system parameter of get-init-config, a key and its value.
 */
public class ParamEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public String value;
}
