package com.telnozo.starfactory.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telnozo.guangdong.lichi.R;

/**
 * ImageLoader 的显示配置。头像类用默认头像占位，其余图片不设占位图。
 */
public class Options {

    /** 头像：加载中、空地址、失败都显示默认头像 */
    private static DisplayImageOptions.Builder headerBuilder() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_my_touxiang)
                .showImageForEmptyUri(R.drawable.ic_my_touxiang)
                .showImageOnFail(R.drawable.ic_my_touxiang)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(false);
    }

    /** 封面、横幅、礼物等图片 */
    private static DisplayImageOptions.Builder pictureBuilder() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(false);
    }

    public static DisplayImageOptions getChartHeaderOptions() {
        return headerBuilder().build();
    }

    public static DisplayImageOptions getChartRoomHeaderOptions() {
        return headerBuilder().build();
    }

    public static DisplayImageOptions getNoticeChartHeaderOptions() {
        return headerBuilder().build();
    }

    public static DisplayImageOptions getGiftHeadOptions() {
        return headerBuilder().build();
    }

    public static DisplayImageOptions getListOption() {
        return pictureBuilder().build();
    }

    public static DisplayImageOptions getShowNewListOption() {
        return pictureBuilder().build();
    }

    public static DisplayImageOptions getBannerListOption() {
        return pictureBuilder().build();
    }

    public static DisplayImageOptions getMovieListOption() {
        return pictureBuilder().build();
    }

    /** 礼物图标保留透明通道 */
    public static DisplayImageOptions getGiftOptions() {
        return pictureBuilder().bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    public static DisplayImageOptions getGiftListOption() {
        return pictureBuilder().bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }
}
