package com.telnozo.starfactory.show.model;

import java.io.Serializable;

/**
 * Reply of get-coin-total: the coins an anchor has received in the current show, as text.
 */
public class TotalSellsModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public String data;
}
