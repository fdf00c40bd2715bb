package com.telnozo.starfactory.chip.logic;

import com.telnozo.starfactory.chip.model.ChipEntry;
import com.telnozo.starfactory.chip.model.ChipTypeEntry;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.http.HttpHelperUtil;

/**
 * Chip (fund raising) calls. They block, so callers run them off the main thread; null when the
 * request fails.
 */
public class ChipDataUtils {

    /**
     * 众筹分类
     * @param parentId 上级分类，"0" 为顶级
     */
    public static ChipTypeEntry getChipsTypeEntry(String parentId) {
        String reqUri = Urls.HOST + "get-chip-types?ca_pid=" + parentId;
        return (ChipTypeEntry) HttpHelperUtil.doGet(reqUri, ChipTypeEntry.class);
    }

    /**
     * 一个分类下的众筹
     * @param status 1 进行中
     */
    public static ChipEntry getChipListEntry(String caId, int status, int pageIndex, int pageSize) {
        String reqUri = Urls.HOST + "get-chips?ca_id=" + caId + "&status=" + status + "&page=" + pageIndex
                + "&pagesize=" + pageSize;
        return (ChipEntry) HttpHelperUtil.doGet(reqUri, ChipEntry.class);
    }
}
