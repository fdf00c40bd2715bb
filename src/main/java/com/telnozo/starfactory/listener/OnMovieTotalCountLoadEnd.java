/*
 * Single callback that receives the movie total once it has loaded.
 */
package com.telnozo.starfactory.listener;

/** 影片总数加载完成 */
public interface OnMovieTotalCountLoadEnd {
    public void totalCountLoadEnd(int totalCount);
}
