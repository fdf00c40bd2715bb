package com.telnozo.starfactory.chip.model;

import java.io.Serializable;
import java.util.List;

/**
 * A column menu: the columns shown and the ones kept aside.
 */
public class ColumnEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<ColumnItemEntry> list;
}
