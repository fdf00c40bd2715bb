package com.telnozo.starfactory.aliyun;

/**
 * Result of a file upload; called on the upload thread, not the main thread.
 */
public interface AliUploadListener {

    void onUploadSuccess(String url);

    void onUploadFailed(String failedMessage);

    void onProgress(long currentSize, long totalSize);
}
