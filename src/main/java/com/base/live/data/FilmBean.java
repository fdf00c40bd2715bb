/*
 * Film push that only reuses the banner fields of PushShowBean.
 */
package com.base.live.data;

/**
 * 电影推送
 */
public class FilmBean extends PushShowBean {
    private static final long serialVersionUID = 1L;
}
