/*
 * Three push-stream health levels, declared from good to broken, produced by UploadStatusTool.
 */
package com.base.live.data;

/**
 * 推流状态：良好、不稳定、断开
 */
public enum UploadStatus {
    STATUS_OK, STATUS_ASTABLE, STATUS_TERRIBLE
}
