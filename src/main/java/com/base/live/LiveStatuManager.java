/*
 * Keeps the latest mute record and the latest kick record per room id, in two maps behind a
 * synchronized singleton, and turns each record into whole minutes left on demand. Records are
 * saved as they arrive and cleared lazily: a query that finds zero minutes left removes that
 * entry. getShutupResidueTime works from server-given values and does not touch either map.
 */
package com.base.live;

import com.base.live.net.NetUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录本机用户在哪些房间被禁言、被踢出，以及还剩多久。
 * 剩余时间都按分钟返回（不足一分钟算一分钟），与提示文字 st_hmm_text4339 的单位一致。
 */
public class LiveStatuManager {

    /** 被踢出后多久不能再进入该房间，秒 */
    public static final int OUT_ROOM_SECONDS = 30 * 60;

    private static LiveStatuManager mInstance = null;

    private final Map<String, OutBean> mShutUpRooms = new HashMap<String, OutBean>();
    private final Map<String, OutBean> mOutRooms = new HashMap<String, OutBean>();

    private LiveStatuManager() {
    }

    public static synchronized LiveStatuManager getInstance() {
        if (mInstance == null) {
            mInstance = new LiveStatuManager();
        }
        return mInstance;
    }

    public synchronized void saveShutUpRoom(OutBean bean) {
        // A newer record for the same room replaces the old one. A null bean or a missing room id
        // is ignored.
        if (bean != null && bean.roomId != null) {
            mShutUpRooms.put(bean.roomId, bean);
        }
    }

    public synchronized void saveOutRoom(OutBean bean) {
        if (bean != null && bean.roomId != null) {
            mOutRooms.put(bean.roomId, bean);
        }
    }

    /**
     * 在该房间被禁言的剩余分钟，0 表示可以发言
     */
    public synchronized int distanceHasAuthShutUpRoom(String roomId) {
        OutBean bean = mShutUpRooms.get(roomId);
        if (bean == null) {
            return 0;
        }
        int minutes = restMinutes(bean.outBeginTime, bean.distanceTime, System.currentTimeMillis());
        if (minutes == 0) {
            mShutUpRooms.remove(roomId);
        }
        return minutes;
    }

    /**
     * 被踢出该房间后还需等待的分钟，0 表示可以进入
     */
    public synchronized int distanceHasAuthEnterRoom(String roomId) {
        OutBean bean = mOutRooms.get(roomId);
        if (bean == null) {
            return 0;
        }
        // A kick record with no positive duration falls back to OUT_ROOM_SECONDS, so entry stays
        // blocked for 30 minutes after outBeginTime.
        int minutes = restMinutes(bean.outBeginTime, bean.distanceTime > 0 ? bean.distanceTime : OUT_ROOM_SECONDS,
                System.currentTimeMillis());
        if (minutes == 0) {
            mOutRooms.remove(roomId);
        }
        return minutes;
    }

    /**
     * 服务器给出的禁言（开始时间毫秒，时长秒）还剩的分钟
     */
    public int getShutupResidueTime(long shutupUtcMs, int durationSecond) {
        long nowMs = NetUtil.getUtcMsServer();
        if (nowMs < 1000000) {// server time unknown: the phone's clock
            nowMs = System.currentTimeMillis();
        }
        return restMinutes(shutupUtcMs, durationSecond, nowMs);
    }

    private static int restMinutes(long beginMs, int durationSecond, long nowMs) {
        // The 1000L keeps the product a long, so a long duration in seconds does not overflow int.
        long restMs = beginMs + durationSecond * 1000L - nowMs;
        if (restMs <= 0) {
            return 0;
        }
        // Rounds up. 61000 ms left gives (61000+59999)/60000 = 2 minutes, and exactly 60000 ms
        // gives 1.
        return (int) ((restMs + 60 * 1000L - 1) / (60 * 1000L));
    }
}
