/*
 * Callback that UploadStatusTool invokes on the main thread whenever its computed stream status
 * changes.
 */
package com.base.live.data;

/**
 * 推流状态变化监听
 */
public interface UploadStatusListener {
    void statusChange(UploadStatus status);
}
