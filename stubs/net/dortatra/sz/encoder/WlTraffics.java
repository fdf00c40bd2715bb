/*
 * Stand-in for part of the native live-streaming library (net.dortatra.sz; its native code and
 * GL camera classes are not in the project and no registry serves them). Plain Java written from
 * the app's callers: no encoding and no GL; it reports through the listeners as a device
 * without that hardware would.
 */
package net.dortatra.sz.encoder;

import android.net.TrafficStats;
import android.os.Process;

import java.util.Timer;
import java.util.TimerTask;

/** Measures this app's network traffic once a second (TrafficStats) while started. */
public class WlTraffics {

    private final WlTrafficsListener mListener;
    private Timer mTimer;
    private long mStartRx, mStartTx, mLastRx, mLastTx;

    public WlTraffics(WlTrafficsListener listener) {
        mListener = listener;
    }

    public synchronized void start() {
        if (mTimer != null) {
            return;
        }
        mStartRx = mLastRx = rx();
        mStartTx = mLastTx = tx();
        mTimer = new Timer("WlTraffics", true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                long rx = rx();
                long tx = tx();
                if (mListener != null) {
                    mListener.speed((int) (rx - mLastRx), (int) (tx - mLastTx));
                    mListener.change(rx - mStartRx, tx - mStartTx);
                }
                mLastRx = rx;
                mLastTx = tx;
            }
        }, 1000, 1000);
    }

    public synchronized void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /** 0 where the platform does not count traffic per app */
    private static long rx() {
        long v = TrafficStats.getUidRxBytes(Process.myUid());
        return v == TrafficStats.UNSUPPORTED ? 0 : v;
    }

    private static long tx() {
        long v = TrafficStats.getUidTxBytes(Process.myUid());
        return v == TrafficStats.UNSUPPORTED ? 0 : v;
    }
}
