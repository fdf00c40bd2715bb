/*
 * A single queue, used on the main thread, that numbers gift combos and hands gifts out to the
 * banner and full-screen displays. addGiftItem removes finished items, continues the running total
 * of a matching recent gift, queues the bean, and rechecks the banner speed. The isShow and
 * isShowFullScreen flags on each bean hold the queue's state: a bean waits for full screen while
 * animType is non-zero and isShowFullScreen is false, and waits for a banner while isShow is false
 * and it is not waiting for full screen. The getters return beans without changing them, except
 * that getNeedShowGift marks the combo gifts it skips as shown.
 */
package com.telnozo.starfactory.v1.activity.room.logic;

import com.base.live.data.PushShowBean;
import com.telnozo.starfactory.action.EventAction;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 礼物展示队列：按到达顺序排队，计算连击的累计数量，分配给横幅（GiftAnim）和全屏动画。
 * 排队的礼物多时通知横幅加速（e_message_accelerate_gift），少了再恢复（e_message_resume_gift）。
 * 只在主线程使用。
 */
public class GiftController {
    private static final long COMBO_WINDOW_MS = 3000;//上次活动后这么久内同一用户的同一礼物算连击
    private static final int ACCELERATE_COUNT = 3;//等待横幅的礼物超过这个数就加速

    /**
     * Created lazily without synchronization, which holds only because the class is used on the
     * main thread.
     */
    private static GiftController mInstance = null;

    /**
     * Items are kept in arrival order and stay in the list after they are shown, until prune
     * removes them.
     */
    private final List<Item> mItems = new ArrayList<Item>();
    /**
     * The last speed state posted, so an event goes out only when the state changes.
     */
    private boolean mAccelerated = false;

    private static class Item {
        PushShowBean bean;
        long arrival;

        Item(PushShowBean bean, long arrival) {
            this.bean = bean;
            this.arrival = arrival;
        }
    }

    private GiftController() {
    }

    public static GiftController getInstance() {
        if (mInstance == null) {
            mInstance = new GiftController();
        }
        return mInstance;
    }

    /**
     * 加入一个礼物。同一用户的同一礼物在连击时间内接着上次的总数累计，横幅从上次总数的下一个数开始
     */
    public void addGiftItem(PushShowBean bean) {
        if (bean == null) {
            return;
        }
        long now = System.currentTimeMillis();
        prune(now);
        // A count below 1 counts as a single gift.
        int count = Math.max(1, bean.count);
        Item last = null;
        long lastActive = 0;
        // last ends as the latest matching item in arrival order, while lastActive is the latest
        // arrival or dismiss time over all matching items.
        for (Item item : mItems) {
            if (showBeanCompare(item.bean, bean)) {
                last = item;
                lastActive = Math.max(lastActive, Math.max(item.arrival, item.bean.dissmissTimes));
            }
        }
        // Example: the previous total is 5 and a new bean with count 3 arrives within the window,
        // so the banner starts at 6 and the total becomes 8. Outside the window the bean starts at
        // 1 with a total of 3.
        if (last != null && now - lastActive < COMBO_WINDOW_MS) {
            bean.currentNumber = last.bean.p_totalCount + 1;
            bean.p_totalCount = last.bean.p_totalCount + count;
        } else {
            bean.currentNumber = 1;
            bean.p_totalCount = count;
        }
        // Clears both flags so that each query treats the new bean as waiting.
        bean.isShow = false;
        bean.isShowFullScreen = false;
        mItems.add(new Item(bean, now));
        checkGiftSpeed();
    }

    /**
     * 是否有等待横幅或全屏动画的礼物
     */
    public boolean hasShowGift() {
        for (Item item : mItems) {
            if (!item.bean.isShow || isWaitingFullScreen(item.bean)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 下一个等待全屏动画的礼物，没有时为null
     */
    public PushShowBean getFullScreenGift() {
        for (Item item : mItems) {
            if (isWaitingFullScreen(item.bean)) {
                return item.bean;
            }
        }
        return null;
    }

    /**
     * 下一个等待横幅的礼物（不改变它的状态），没有时为null
     */
    public PushShowBean getNeedShowGiftNomal() {
        for (Item item : mItems) {
            if (!item.bean.isShow && !isWaitingFullScreen(item.bean)) {
                return item.bean;
            }
        }
        return null;
    }

    /**
     * 与正在显示的showBean连击的下一个等待中的礼物，取最后到达的那个（它的总数最大），
     * 之前的同类等待礼物一并标为已显示。没有时为null
     */
    public PushShowBean getNeedShowGift(PushShowBean showBean) {
        if (showBean == null) {
            return null;
        }
        PushShowBean found = null;
        for (Item item : mItems) {
            PushShowBean b = item.bean;
            // Skips showBean itself by identity, and skips gifts that are still waiting for full
            // screen.
            if (b != showBean && !b.isShow && !isWaitingFullScreen(b) && showBeanCompare(showBean, b)) {
                // Example: waiting combos with totals 6, 8 and 10 mark 6 and 8 as shown and return
                // 10, so the banner jumps to the largest total.
                if (found != null) {
                    found.isShow = true;
                }
                found = b;
            }
        }
        return found;
    }

    /**
     * 是否是同一用户的同一礼物
     */
    public boolean showBeanCompare(PushShowBean a, PushShowBean b) {
        if (a == null || b == null) {
            return false;
        }
        return a.userId == b.userId && a.giftId == b.giftId && a.type == b.type;
    }

    /**
     * 按等待横幅的礼物数量通知横幅加速或恢复
     */
    public void checkGiftSpeed() {
        int waiting = 0;
        for (Item item : mItems) {
            if (!item.bean.isShow && !isWaitingFullScreen(item.bean)) {
                waiting++;
            }
        }
        // Example: a fourth waiting banner gift posts the accelerate event. Falling back to three
        // posts the resume event. Counts that do not cross this line post nothing.
        boolean accelerate = waiting > ACCELERATE_COUNT;
        if (accelerate != mAccelerated) {
            mAccelerated = accelerate;
            EventBus.getDefault().post(new EventAction(null,
                    accelerate ? "e_message_accelerate_gift" : "e_message_resume_gift"));
        }
    }

    /**
     * 清空队列（离开房间时）
     */
    public void clearGift() {
        mItems.clear();
        // Posts resume so that the banner is not left accelerated once the queue is empty.
        if (mAccelerated) {
            mAccelerated = false;
            EventBus.getDefault().post(new EventAction(null, "e_message_resume_gift"));
        }
    }

    private static boolean isWaitingFullScreen(PushShowBean bean) {
        // An animType of 0 means the gift has no full-screen animation, so only the banner is left
        // for it.
        return bean.animType != 0 && !bean.isShowFullScreen;
    }

    /**
     * 去掉已显示完、超过连击时间的礼物
     */
    private void prune(long now) {
        Iterator<Item> it = mItems.iterator();
        while (it.hasNext()) {
            Item item = it.next();
            PushShowBean b = item.bean;
            // Keeps shown items for the combo window after their later time, so that addGiftItem
            // can still continue their totals.
            if (b.isShow && !isWaitingFullScreen(b)
                    && now - Math.max(item.arrival, b.dissmissTimes) > COMBO_WINDOW_MS) {
                it.remove();
            }
        }
    }
}
