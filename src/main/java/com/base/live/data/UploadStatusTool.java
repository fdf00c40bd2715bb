/*
 * Polls a WlRecordBeauty encoder every three seconds on the main looper and grades the backlog of
 * encoded-but-unsent bytes into an UploadStatus. The constructor schedules the first check only
 * when an encoder is given. Each check reschedules itself unless the encoder reports a negative
 * total. The listener hears only transitions, so the initial OK state is never reported by
 * callback; getStatus returns the latest grade.
 */
package com.base.live.data;

import android.os.Handler;
import android.os.Looper;

import net.dortatra.sz.encoder.WlRecordBeauty;

/**
 * 推流状态工具：定时比较编码总字节数与已发送字节数，积压越多状态越差，状态变化时回调
 */
public class UploadStatusTool {
    private static final long CHECK_INTERVAL_MS = 3000;
    /**
     * Both thresholds scale with the upload buffer and the comparisons below are strict; with a
     * 1000-byte buffer, a backlog of 300 grades unstable, 600 terrible and exactly 250 still OK.
     */
    private static final long ASTABLE_BYTES = WlRecordBeauty.UPLOAD_BUFFER_SIZE / 4;//积压超过此值为不稳定
    private static final long TERRIBLE_BYTES = WlRecordBeauty.UPLOAD_BUFFER_SIZE / 2;//积压超过此值为断开

    private final WlRecordBeauty mWlRecord;
    private final UploadStatusListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private UploadStatus mStatus = UploadStatus.STATUS_OK;

    private final Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            long total = mWlRecord.getTotalBytes();
            if (total < 0) {//编码器已释放，停止检查
                return;
            }
            // A total of zero means nothing has been encoded yet: grading is skipped but polling
            // carries on.
            if (total > 0) {
                long backlog = total - mWlRecord.getSendBytes();
                UploadStatus status;
                if (backlog > TERRIBLE_BYTES) {
                    status = UploadStatus.STATUS_TERRIBLE;
                } else if (backlog > ASTABLE_BYTES) {
                    status = UploadStatus.STATUS_ASTABLE;
                } else {
                    status = UploadStatus.STATUS_OK;
                }
                // Only a change of grade is reported, so a steady bad state produces a single
                // callback.
                if (status != mStatus) {
                    mStatus = status;
                    if (mListener != null) {
                        mListener.statusChange(status);
                    }
                }
            }
            mHandler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    public UploadStatusTool(WlRecordBeauty wlRecord, UploadStatusListener listener) {
        mWlRecord = wlRecord;
        mListener = listener;
        // Without an encoder no check is ever scheduled and the status stays OK forever.
        if (mWlRecord != null) {
            mHandler.postDelayed(mCheckRunnable, CHECK_INTERVAL_MS);
        }
    }

    public UploadStatus getStatus() {
        return mStatus;
    }
}
