package com.telnozo.starfactory.chip.model;

import java.io.Serializable;

/**
 * One column (tab) of a column menu.
 */
public class ColumnItemEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
}
