/*
 * Response model that adds one long count, goodCount, to the fields inherited from BaseResultSZ.
 */
package com.telnozo.starfactory.v1.activity.room.model;

import com.telnozo.starfactory.user.model.BaseResultSZ;

public class RecordPraiseModel extends BaseResultSZ {

  public long goodCount;

}
