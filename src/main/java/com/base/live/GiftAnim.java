/*
 * Runs one gift notice on screen: a line slides in, the root view appears, and a stroked number
 * pulses up from the sender's current count to a total, then the notice fades out and the owner is
 * told it finished. show() fills the views from a PushShowBean and starts mAnimLine; each
 * animation's end listener posts the next stage on SWToast's handler, so the order is line,
 * count1, then a loop of count2, count3, count4 and numAnimRunnable, and finally mDismissRunnable
 * and the root set. validateAnim() raises maxGift while the loop runs, which lengthens it, and the
 * pulse speed comes from the everysendtime table or from EventBus accelerate and resume events.
 * count, maxGift, isDissimssing and pushShowBean are shared by all these callbacks, and
 * ondestory() must be called to undo the EventBus registration made by the constructor.
 */
package com.base.live;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.live.data.GiftEverySendTimeBean;
import com.base.live.data.PushShowBean;
import com.base.util.SWToast;
import com.base.viewinject.ViewInject;
import com.base.viewinject.ViewUtils;
import com.google.gson.reflect.TypeToken;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.logic.InitParam;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.utils.AppUtil;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.v1.activity.room.logic.GiftController;
import com.telnozo.starfactory.view.CircleImageView;
import com.telnozo.starfactory.view.StrokeTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.List;

/**
 * One instance owns one root view and holds at most one PushShowBean at a time; show() ignores a
 * new bean while the root view is visible, and the root is hidden again only when the dismiss set
 * ends.
 */
public class GiftAnim
{
    // 屏幕下方飘出效果的动画类
    private static final String TAG = "GiftAnim";
    @ViewInject(R.id.nickname)
    private TextView mVTxtNickName = null; // 显示内容--昵称
    @ViewInject(R.id.desc)
    private TextView mVTxtDesc = null; // 显示内容--描述

    @ViewInject(R.id.head)
    private CircleImageView mVImgHead = null; // 显示头像

    @ViewInject(R.id.gift_icon)
    private ImageView mVImgGift = null; // 显示礼物图标

    @ViewInject(R.id.gift_count)
    private StrokeTextView mTextCount = null; // 礼物动画数字

    @ViewInject(R.id.gift_line)
    private View mVLine = null; // 底下的黑色线
    /**
     * Public so the owner can reach the notice's view; its visibility is what show() and
     * isShowing() test to decide whether this instance is free.
     */
    public View mVRoot = null; // 动画的父容器

    private DisplayImageOptions mHeadOptions = null; // 用户头像图片显示选项

    private DisplayImageOptions mGiftOptions = null; // 礼物头像图片显示选项

    private Animation mAnimLine = null; // 底下铺开的长条黑色view动画
    /**
     * count1 runs once at entry, while count2, count3 and count4 repeat for every increment; only
     * these last three are rescaled by updategiftCountAnimDuring.
     */
    private Animation mAnimCount1 = null;
    private Animation mAnimCount2 = null;
    private Animation mAnimCount3 = null;
    private Animation mAnimCount4 = null;

    private AnimationSet mAnimRoot = null; // 动画集合

    public AnimFinishListener mAnimFinishListener = null; // 动画完成回调传递
    /**
     * Set by show() and set to null by the root dismiss listener after dissmissTimes and
     * lastDissmissNumber are written; the count4 listener and the head click listener also read
     * it.
     */
    private PushShowBean pushShowBean; // 显示消息的实体bean,缓存

    private boolean mIsShowing = false; // 是否有动画

    /**
     * Upper bound for count: numAnimRunnable stops pulsing once count passes it. Set in setGiftUi
     * from count (types 210 and 220) or p_totalCount (other types), replaced by validateAnim for
     * combos, and used to pick the speed row.
     */
    private int maxGift; // 当前显示的礼物动画数量

    /**
     * The number shown after the prefix; starts at the bean's currentNumber and gains one per
     * numAnimRunnable run.
     */
    private int count; // 数字动画增长数量

    /**
     * Default stage lengths in ms; resumeAnim writes the same values back, and the count2 to
     * count4 sum of 570 is the base updategiftCountAnimDuring scales from.
     */
    private long enterDuring = 380;
    private long dissMissDuring = 500;
    private long count1During = 360;
    private long count2During = 150;
    private long count3During = 300;
    private long count4During = 120;
    private long timeStamp; // 时间戳
    /**
     * When the entry line ends, the first number pulse starts and the number is made visible 10 ms
     * later, after count1 has begun, so it is not seen before its animated start state.
     */
    private Animation.AnimationListener mAnimationListenerLine = new Animation.AnimationListener() // 底部黑条弹出的回调
        {
            @Override
            public void onAnimationStart(Animation arg0)
            {
            }

            @Override
            public void onAnimationRepeat(Animation arg0)
            {
            }

            @Override
            public void onAnimationEnd(Animation arg0)
            {

                SWToast.getToast().getHandler().post(new Runnable()
				{
					public void run()
					{
						mVLine.clearAnimation();
						mTextCount.startAnimation(mAnimCount1);

						SWToast.getToast().getHandler()
								.postDelayed(mCountRunnable, 10); // 延迟10ms执行

					}
				});
            }
        };

    /**
     * count1 runs only once per show(); from its end the chain enters the count2, count3, count4
     * pulse that repeats per increment.
     */
    private Animation.AnimationListener mAnimationListenerCount1 = new Animation.AnimationListener() // 数字放大的回调动画
        {
            @Override
            public void onAnimationStart(Animation arg0)
            {
            }

            @Override
            public void onAnimationRepeat(Animation arg0)
            {
            }

            @Override
            public void onAnimationEnd(Animation arg0)
            {

                SWToast.getToast().getHandler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mTextCount.startAnimation(mAnimCount2);
                        }
                    });
            }
        };

    private Animation.AnimationListener mAnimationListenerCount2 = new Animation.AnimationListener() // 数字缩小的回调动画
        {
            @Override
            public void onAnimationStart(Animation arg0)
            {
                // Each pulse marks the notice as live again, which is what lets validateAnim
                // accept a new total.
                isDissimssing = false; // 是否被销毁
            }

            @Override
            public void onAnimationRepeat(Animation arg0)
            {
            }

            @Override
            public void onAnimationEnd(Animation arg0)
            {

                SWToast.getToast().getHandler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mTextCount.startAnimation(mAnimCount3);
                        }
                    });
            }
        };

    private Animation.AnimationListener mAnimationListenerCount3 = new Animation.AnimationListener() // 数字消失
        {
            @Override
            public void onAnimationStart(Animation arg0)
            {
            }

            @Override
            public void onAnimationRepeat(Animation arg0)
            {
            }

            @Override
            public void onAnimationEnd(Animation arg0)
            {

                SWToast.getToast().getHandler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mTextCount.startAnimation(mAnimCount4);
                        }
                    });
            }
        };

    private Animation.AnimationListener mAnimationListenerCount4 = new Animation.AnimationListener() // 数字动画最后一段
        {
            @Override
            public void onAnimationStart(Animation arg0)
            {
            }

            @Override
            public void onAnimationRepeat(Animation arg0)
            {
            }

            @Override
            public void onAnimationEnd(Animation arg0)
            {

                SWToast.getToast().getHandler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            mTextCount.clearAnimation();
                            // 动画结束,重置上次消失或者消息时间
                            pushShowBean.dissmissTimes = System
                                .currentTimeMillis();

                            // count is at least 1 for any bean with a positive currentNumber, so
                            // the loop goes on to numAnimRunnable after speedGift ms, which itself
                            // decides whether to stop; only a start of zero or below skips
                            // straight to dismissal.
                            if (count >= 1)
                            {
                                SWToast.getToast().getHandler()
                                    .postDelayed(numAnimRunnable, speedGift); // 数字增长
                            }
                            else
                            {
                                // The flags are set before the 1 s wait, so validateAnim stops
                                // replacing maxGift during that second.
                                isDissimssing = true;
                                mIsShowing = false;
                                SWToast.getToast().getHandler()
                                    .postDelayed(mDismissRunnable, 1000); // 消失
                            }
                        }
                    });
            }
        };

    /**
     * Runs once the dismiss set has faded the notice out: hides and resets the views, records on
     * the bean when and at which total it was dismissed, drops the bean and notifies
     * GiftController and the listener.
     */
    private Animation.AnimationListener mAnimationListenerRoot = new Animation.AnimationListener() // 最外层的回调动画
        {
            @Override
            public void onAnimationStart(Animation arg0)
            {
            }

            @Override
            public void onAnimationRepeat(Animation arg0)
            {
            }

            @Override
            public void onAnimationEnd(Animation arg0)
            {

                SWToast.getToast().getHandler().post(new Runnable()
				{
					public void run()
					{
						mVRoot.setVisibility(View.INVISIBLE); // root布局消失，
						mVRoot.clearAnimation(); // 清空动画
						mTextCount.clearAnimation(); // 清空数字动画
						mIsShowing = false; // 是否在展示中？
						// 动画结束,重置上次消失或者消息时间
						pushShowBean.dissmissTimes = System.currentTimeMillis();
						// maxGift may have been replaced by validateAnim, so this is the final
						// total reached, not necessarily the one the bean started with.
						pushShowBean.lastDissmissNumber = maxGift;
						pushShowBean = null;
						// 回调通知 动画结束呢
						GiftController.getInstance().checkGiftSpeed();
						if (mAnimFinishListener != null)
							mAnimFinishListener.animFinish(GiftAnim.this);

					}
				});

            }
        };

    /**
     * Posted 2 ms after the line animation starts; it only makes the root visible, while the line
     * listener drives what follows.
     */
    private Runnable mAnimRunnable = new Runnable() // 长短条放大动画结束回调
        {
            @Override
            public void run()
            {
                mVRoot.setVisibility(View.VISIBLE);
            }
        };

    private Runnable mCountRunnable = new Runnable() // number的动画结束回调
        {
            @Override
            public void run()
            {
                mTextCount.setVisibility(View.VISIBLE);
            }
        };

    /**
     * True from the moment dismissal is scheduled; while true validateAnim ignores new totals. Set
     * back to false when a count2 pulse starts or numAnimRunnable continues counting.
     */
    private boolean isDissimssing = false; // 是否已经被销毁

    /**
     * Starts the two-part fade; its end listener does the cleanup.
     */
    private Runnable mDismissRunnable = new Runnable() // 页面销毁线程
        {
            @Override
            public void run()
            {

                isDissimssing = true;
                mIsShowing = false;

                mVRoot.startAnimation(mAnimRoot);
            }
        };

    /**
     * Rows of count and speed parsed from the everysendtime init parameter; null when the
     * parameter is empty, and then the 500 ms default speed is used.
     */
    private List<GiftEverySendTimeBean> everySendTimes; // 礼物数字增长速度配置
    private Animation dismissAnim1;
    private Animation dismissAnim2;

    /**
     * The view must contain every injected id, since the fields are used right after injection;
     * the timestamp is only appended to head image URLs.
     */
    public GiftAnim(View v, AnimFinishListener animFinishListener,
        long timestamp)
    {
        super();
        mVRoot = v;
        mAnimFinishListener = animFinishListener;
        // Must run before any injected field is touched, as mTextCount is styled a few lines
        // below.
        ViewUtils.inject(this, v);
        mHeadOptions = Options.getGiftHeadOptions();
        mGiftOptions = Options.getGiftOptions();

        mAnimLine = AnimationUtils.loadAnimation(v.getContext(),
            R.anim.gift_in_1);
        mAnimLine.setDuration(enterDuring); // 长方形普通的扩散动画
        mAnimLine.setAnimationListener(mAnimationListenerLine);

        // Both dismiss animations run in one set over the same 500 ms, and only the set's end
        // triggers cleanup.
        mAnimRoot = new AnimationSet(true);
        dismissAnim1 = AnimationUtils.loadAnimation(v.getContext(),
            R.anim.gift_dismiss_1);
        dismissAnim1.setDuration(dissMissDuring); // 消失动画

        dismissAnim2 = AnimationUtils.loadAnimation(v.getContext(),
            R.anim.gift_dismiss_2);
        dismissAnim2.setDuration(dissMissDuring); // 消失动画

        mAnimRoot.addAnimation(dismissAnim1);
        mAnimRoot.addAnimation(dismissAnim2);
        mAnimRoot.setAnimationListener(mAnimationListenerRoot);

        mAnimCount1 = AnimationUtils.loadAnimation(v.getContext(),
            R.anim.gift_count_1);
        
        mAnimCount1.setDuration(count1During); // 数字放大动画

        mAnimCount2 = AnimationUtils.loadAnimation(v.getContext(),
            R.anim.gift_count_2);
        
        mAnimCount2.setDuration(count2During); // 数字拉伸动画
        
        mAnimCount3 = AnimationUtils.loadAnimation(v.getContext(),
            R.anim.gift_count_3);
        mAnimCount3.setDuration(count3During);
        mAnimCount4 = AnimationUtils.loadAnimation(v.getContext(),
            R.anim.gift_count_4);
        mAnimCount4.setDuration(count4During);
        // fillAfter keeps each stage's final transform on the number after it ends and fillBefore
        // applies its first frame before it starts, so the chained stages do not snap back to the
        // plain text between posts.
        mAnimCount1.setFillAfter(true);
        mAnimCount2.setFillAfter(true);
        mAnimCount3.setFillAfter(true);
        mAnimCount4.setFillAfter(true);

        mAnimCount1.setFillBefore(true);
        mAnimCount2.setFillBefore(true);
        mAnimCount3.setFillBefore(true);
        mAnimCount4.setFillBefore(true);

        mAnimCount1.setAnimationListener(mAnimationListenerCount1);
        mAnimCount2.setAnimationListener(mAnimationListenerCount2);
        mAnimCount3.setAnimationListener(mAnimationListenerCount3);
        mAnimCount4.setAnimationListener(mAnimationListenerCount4);

        mTextCount.setTextColor(0xFFBF242A); // 这个是颜色 跟数字增长一样的颜色
        mTextCount.setStrokeColor(0xFFFFFFFF);
        mTextCount.setStrokeWidthDp(0.6f);
        // Registers for onEventMainThread; the bus keeps a reference to this instance until
        // ondestory unregisters it.
        EventBus.getDefault().register(this); // eventbus 事件
        // 检查礼物刷新速度，为礼物消息设置更新时间
        GiftController.getInstance().checkGiftSpeed();
        String everySendTime = InitParam.getInstance().loadInitParamsValue(
            "everysendtime"); // 读取初始化参数
        // An empty or missing parameter leaves everySendTimes null, which giftCountAnimDuring
        // treats as no table.
        if (!TextUtils.isEmpty(everySendTime))
        {
            Type lt = new TypeToken<List<GiftEverySendTimeBean>>()
            {
            }.getType();
            everySendTimes = (List<GiftEverySendTimeBean>) AppUtil.parse(everySendTime, lt); // 对给定的 JSON
            // 字符串输出指定类型的对象。
        }
        this.timeStamp = timestamp;
    }

    // 礼物连击,每次连击增长相应的数量，从而达到获取最后的数量，为展示的动画提供速度更新
    // pushShowBean 需要展示的消息Bean,可通过传递过来的消息，来还原数量的动画效果
    public void show(PushShowBean pushShowBean)
    {
        // A null bean, a bean already marked isShow, or a root that is still visible are all
        // ignored without any signal to the caller.
        if (pushShowBean == null)
            return;
        // 当前显示为隐藏状态，并且消息展示bean 没有未占用
        if (mVRoot.getVisibility() != View.VISIBLE && !pushShowBean.isShow)
        {
            this.pushShowBean = pushShowBean; // 展示bean
            // Marking isShow makes another instance's show() skip this bean.
            this.pushShowBean.isShow = true; // 展示bean isShow,布尔值
            // setGiftUi must run before giftCountAnimDuring, because it sets the maxGift that
            // picks the speed row.
            setGiftUi(this.pushShowBean); // 更新展示礼物的图片，颜色，缩放动画速度等

            giftCountAnimDuring(); // 检查礼物更新速度

            mIsShowing = true;
            // Root and number stay hidden until mAnimRunnable and mCountRunnable reveal them once
            // their animations are running.
            mVRoot.setVisibility(View.INVISIBLE);
            mTextCount.setVisibility(View.INVISIBLE);
            mVTxtNickName.setText(pushShowBean.userName); // 昵称
            mVTxtDesc.setText(pushShowBean.msg); // 礼物描述

            // 加载用户头像
            ImageLoader.getInstance().displayImage(pushShowBean.head + "&timestamp=" + this.timeStamp, mVImgHead, mHeadOptions);
            // Reads the field, not the parameter, at click time.
            mVImgHead.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View arg0)
                    {
                        // 用户页面
                        JumpMethod.showUserCtrl(
                            GiftAnim.this.pushShowBean.userId,
                            GiftAnim.this.pushShowBean.userName);
                    }
                });

            // Both branches do the same: counting starts at currentNumber and numAnimRunnable adds
            // one per pulse until count passes maxGift. E.g. currentNumber 3 and maxGift 5 show 3,
            // 4, 5, then the fade starts 1 s later.
            if (pushShowBean.count > 1) // 如果礼物大于1
            {
                count = pushShowBean.currentNumber + 0;
                // 设置数量,连击的数目
                mTextCount.setText(pushShowBean.prefix
                    + pushShowBean.currentNumber + ""); // mtextcount设置数量
            }
            else
            {
                count = pushShowBean.currentNumber + 0; // 当前数量
                mTextCount.setText(pushShowBean.prefix
                    + pushShowBean.currentNumber + "");
            }
            // Starting the line is what starts the whole chain through mAnimationListenerLine.
            mVLine.startAnimation(mAnimLine); // 从左往右显示长条动画
            SWToast.getToast().getHandler().postDelayed(mAnimRunnable, 2); // 显示根布局
        }
    }

    /**
     * Delay in ms between the end of one pulse and the next increment; setGiftUi sets it to 500
     * for every type.
     */
    private int speedGift; // 礼物刷新速度

    // 根据不同类型更新界面风格
    private void setGiftUi(PushShowBean pushShowBean)
    {
        // With no context nothing is styled, and maxGift and speedGift keep their previous values.
        if (mVRoot.getContext() == null)
            return;
        // Types 210 and 220 use a local drawable and take their total from count; every other type
        // loads the bean's icon URL and takes its total from p_totalCount.
        switch (pushShowBean.type)
        {
            case 210:
                mTextCount.setTextColor(0xFFBF242A);
                mTextCount.setStrokeColor(0xFFFFFFFF);

                setParam(pushShowBean);
                mVImgGift.setImageResource(R.drawable.ic_hengping_ziben); // 资本图
                break;
            case 220:
                mTextCount.setTextColor(0xFFBF242A);
                mTextCount.setStrokeColor(0xFFFFFFFF);

                setParam(pushShowBean);
                mVImgGift.setImageResource(R.drawable.ic_hengping_yingpiao); // 影片图
                break;
            // 红色加白
            default :
                mTextCount.setTextColor(0xFFF45F59);
                mTextCount.setStrokeColor(0xFFFFFFFF);
                this.maxGift = pushShowBean.p_totalCount + 0; // 礼物总数
                this.speedGift = 500; // 礼物更新动画
                // 礼物图片显示
                ImageLoader.getInstance().displayImage(pushShowBean.icon,
                    mVImgGift,
                    mGiftOptions);
                break;
        }
    }

    /**
     * Sets the total and the 500 ms pulse delay for types 210 and 220.
     */
    private void setParam(PushShowBean pushShowBean)
    {
        maxGift = pushShowBean.count; // 礼物总数
        String speedGiftStr = InitParam.getInstance().loadInitParamsValue(
            "speed_gift"); // 礼物更新速度
        if (!TextUtils.isEmpty(speedGiftStr))
        {
        }
        speedGift = 500; // 礼物更新速度 500ms
    }

    /**
     * Runs speedGift ms after each count4 ends. Incrementing before the check means the last
     * number shown equals maxGift; the next run finds count above it and schedules the fade 1 s
     * later.
     */
    private Runnable numAnimRunnable = new Runnable() // number线程部分
        {
            @Override
            public void run()
            {
                count++; // count增长
                if (count > maxGift)
                {
                    isDissimssing = true;
                    mIsShowing = false; // 是否展示中
                    SWToast.getToast().getHandler()
                        .postDelayed(mDismissRunnable, 1000); // 消失动画
                }
                else
                {
                    // count2 is started here, not count1, so later numbers get the repeating pulse
                    // without the entry stage.
                    isDissimssing = false;
                    mTextCount.startAnimation(mAnimCount2); // 文字动画效果
                    mTextCount.setText(pushShowBean.prefix + count + "");
                }
            }
        };

    // 判断是否show中，如果现在在显示，则返回true,否则返回false
    public boolean isShowing()
    {
        // Derived only from root visibility, so it reports false during the 2 ms between show()
        // and mAnimRunnable, and true until the dismiss set has ended, whatever the flag held
        // before.
        mIsShowing = mVRoot.getVisibility() == View.VISIBLE ? true : false;
        return mIsShowing;
    }

    // 如果有连击
    public void validateAnim(PushShowBean pushBean)
    {
        if (pushBean == null)
            return;
        // Once dismissal is scheduled the new total is dropped. Otherwise maxGift is replaced, not
        // added to, by p_totalCount, so numAnimRunnable keeps counting up to it, and the speed row
        // is picked again for the new total.
        if (!isDissimssing)
        {
            maxGift = pushBean.p_totalCount; // 礼物总数
            pushBean.isShow = true;
            giftCountAnimDuring(); // 检查礼物更新速度
        }
    }

    /**
     * Picks a pulse speed for the current maxGift from the table, or uses 500 ms when there is
     * none.
     */
    private void giftCountAnimDuring() // 动画礼物更新速度
    {
        if (this.everySendTimes != null && this.everySendTimes.size() > 0)
        {
            GiftEverySendTimeBean bean = null; // 数量与速度配置
            // 查询到相应的数字几几送出几个礼物
            for (GiftEverySendTimeBean everySendTimeBean : everySendTimes)
            {
                // A row matches when maxGift lies from its count up to the next larger count in
                // list order, and later matches win. With rows 1, 10 and 50, a total of 10 matches
                // rows 1 and 10 and takes 10; a total of 12 also takes 10.
                if (this.maxGift >= everySendTimeBean.count
                    && this.maxGift <= nextSendCount(everySendTimeBean.count))
                {
                    bean = everySendTimeBean;
                }
            }
            // No match, e.g. a total of 100 with those rows, since the last row's upper bound is
            // its own count, or a total of 0: the last row is used.
            if (bean == null)
            {
                bean = everySendTimes.get(everySendTimes.size() - 1);
            }
            // 更新礼物动画
            this.updategiftCountAnimDuring(bean.speed);
        }
        else
        {
            this.updategiftCountAnimDuring(500);
        }
    }

    // 返回配置中第一个大于count的数量，没有则返回count
    private int nextSendCount(int count)
    {
        // Scans in list order, so with unsorted rows it returns the first larger count found, not
        // the smallest.
        for (GiftEverySendTimeBean everySendTimeBean : everySendTimes)
        {
            if (everySendTimeBean.count > count)
            {
                return everySendTimeBean.count;
            }
        }
        return count;
    }

    // 礼物更新速度
    private void updategiftCountAnimDuring(long speed)
    {
        // The count2 to count4 fields only ever hold 150, 300 and 120, since the branch below
        // writes locals, so allduring is 570.
        long allduring = this.count2During + this.count3During + this.count4During;

        // Integer division: speeds from 51 to 2279 ms are scaled, and anything else restores the
        // defaults.
        if (speed / allduring <= 3 && speed > 50)
        {
            // Each stage keeps its share of 570 ms so one pulse lasts about speed ms; for the
            // accelerate value of 100 that is 26, 52 and 21 ms. Entry, count1 and dismiss lengths
            // are reset to their defaults.
            long count2During = 150 * speed / allduring;
            long count3During = 300 * speed / allduring;
            long count4During = 120 * speed / allduring;
            long enterDuring = 380;
            long dissMissDuring = 500;
            long count1During = 360;
            mAnimLine.setDuration(enterDuring);
            dismissAnim1.setDuration(dissMissDuring);
            dismissAnim2.setDuration(dissMissDuring);
            mAnimCount1.setDuration(count1During);
            mAnimCount2.setDuration(count2During);
            mAnimCount3.setDuration(count3During);
            mAnimCount4.setDuration(count4During);
        }
        else
        // 如果礼物动画大于3，那么进行恢复
        {
            this.resumeAnim();
        }
    }

    // 恢复动画
    private void resumeAnim()
    {
        // Writes the defaults back to the fields and to every animation, undoing any scaling.
        enterDuring = 380;
        dissMissDuring = 500;
        count1During = 360;
        count2During = 150;
        count3During = 300;
        count4During = 120;

        mAnimLine.setDuration(enterDuring);
        dismissAnim1.setDuration(dissMissDuring);
        dismissAnim2.setDuration(dissMissDuring);
        mAnimCount1.setDuration(count1During);
        mAnimCount2.setDuration(count2During);
        mAnimCount3.setDuration(count3During);
        mAnimCount4.setDuration(count4During);
    }

    /**
     * Null before show() and after the dismiss set ends.
     */
    public PushShowBean getShowBean()
    {
        return pushShowBean;
    }

    public void ondestory()
    {
        EventBus.getDefault().unregister(this); // eventbus分发
    }

    /**
     * EventBus delivers this on the main thread because of the method name. Accelerate shortens
     * each pulse to about 100 ms and resume restores the defaults; either lasts until the next
     * show() or accepted validateAnim picks the speed from the table again.
     */
    public void onEventMainThread(EventAction actiontag)
    {
        if ("e_message_accelerate_gift"
            .equalsIgnoreCase(actiontag.getMessageTag())) // eventbus分发
        {
            // 加速
            this.updategiftCountAnimDuring(100);
        }
        else if ("e_message_resume_gift"
            .equalsIgnoreCase(actiontag.getMessageTag()))
        {
            // 解除加速
            this.resumeAnim();
        }
    }

    /**
     * Called after the root set ends and the bean has been dropped, with this instance as the
     * argument.
     */
    public interface AnimFinishListener // 动画完成接口
    {
        public void animFinish(GiftAnim result);
    }
}
