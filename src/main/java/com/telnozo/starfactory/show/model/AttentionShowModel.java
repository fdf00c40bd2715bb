package com.telnozo.starfactory.show.model;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the followed-shows list: a live room, or up to two records.
 */
public class AttentionShowModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** -1 placeholder, 1 live, 2 records */
    public int type;
    public ShowModelBCS.Model.Entry liveEntry;
    public List<ShowModelBCS.Model.Entry> recordList;
}
