/*
 * Reports how many results one search type found, as type and count.
 */
package com.telnozo.starfactory.listener;

/** 搜索结果数量，type 0 用户，1 视频 */
public interface ISearchNumberListener {
    public void searchNumber(int type, int number);
}
