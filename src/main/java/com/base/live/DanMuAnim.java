/*
 * Plays one danmaku message in a single inflated row: show fills in nickname, text and avatar,
 * then runs the R.anim.danmu animation on the row. mIsShowing marks the row busy from show until
 * the animation ends. The end callback, posted to the SWToast handler, hides the row, clears the
 * flag and notifies the AnimFinishListener so the owner can hand it the next message.
 */
package com.base.live;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.base.live.data.MsgBeanChat;
import com.base.util.SWToast;
import com.base.viewinject.ViewInject;
import com.base.viewinject.ViewUtils;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 直播间 弹幕动画 
 * <br/>
 */
public class DanMuAnim {  
    
    private static final String TAG = "DanMuAnim";

    /** view */
    @ViewInject(R.id.nickname)
    private TextView mVTxtNickName = null;

    /** view */
    @ViewInject(R.id.desc)
    private TextView mVTxtDesc = null;

    /** view */
    @ViewInject(R.id.head)
    private CircleImageView mVImgHead = null;
    /** view */
    public View mVRoot = null;

    /** 头像 显示 */
    private DisplayImageOptions mHeadOptions = null;

    /** 动画 */
    private Animation mAnim = null;

    /** 显示 */
    public AnimFinishListener mAnimFinishListener = null;

    /** 是否正在显示 */
    private boolean mIsShowing = false;
    
    private long timeStamp;

    /*
     * construtor
     */
    public DanMuAnim(View v,AnimFinishListener animFinishListener,boolean vertical ,long timeStamp) {
        this.mVRoot = v;
        mAnimFinishListener = animFinishListener;
        ViewUtils.inject(this, v);

        mHeadOptions = Options.getGiftHeadOptions();
        mAnim = AnimationUtils.loadAnimation(v.getContext(), R.anim.danmu);
        // A vertical room gets a 4.5-second run, any other an 8-second one.
        if(vertical){
            mAnim.setDuration(4500);
        }else{
            mAnim.setDuration(8000);
        }
        mAnim.setAnimationListener(mAnimationListener);
        // The row does not stay at the animation's end position; the end callback also hides it.
        mAnim.setFillAfter(false);
        // Rows stay invisible until show is called.
        mVRoot.setVisibility(View.INVISIBLE);
        this.timeStamp = timeStamp;
    }// end of

    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

            // The reset is posted to the handler so it runs after the animation callback has
            // returned.
            SWToast.getToast().getHandler().post(new Runnable() {

                @Override
                public void run() {
                    mVRoot.setVisibility(View.INVISIBLE);
                    mVRoot.clearAnimation();
                    // The flag is cleared before the listener is called, so the listener can give
                    // this same row a new message at once, as DanMu does.
                    mIsShowing = false;
                    if (mAnimFinishListener != null) {
                        mAnimFinishListener.animFinish(DanMuAnim.this);
                    }// end of if
                }
            });
        }
    };

    /** 动画开始 */
    private Runnable mAnimRunnable = new Runnable() {

        @Override
        public void run() {
            mVRoot.setVisibility(View.VISIBLE);
        }// end of run()
    };// end of mAnimRunnable

    /**
     * 动画显示
     * <br/>
     * 
     * @param msgBeanChat
     */
    public void show(MsgBeanChat msgBeanChat) {
        // A null message or a busy row is ignored; the message is not queued here.
        if ((null == msgBeanChat) || mIsShowing) {
            return;
        }// end of if

        mIsShowing = true;
        // The row stays hidden while the animation starts; mAnimRunnable makes it visible 2 ms
        // later through the SWToast handler.
        mVRoot.setVisibility(View.INVISIBLE);

        mVTxtNickName.setText(msgBeanChat.nickname);
        mVTxtDesc.setText(msgBeanChat.content);

        ImageLoader.getInstance().displayImage(
                Urls.getBCSHeaderUrl("" + msgBeanChat.userId)+"&timestamp="+timeStamp, mVImgHead, mHeadOptions);
        SWToast.getToast().getHandler().postDelayed(mAnimRunnable, 2);
        mVRoot.startAnimation(mAnim);
    }// end of show

    /**
     * 是否正在显示
     * <br/>
     * 
     * @return boolean
     */
    public boolean isShowing() {
        return mIsShowing;
    }// end of isShowing

    /**
     * 显示完成 动画 
     * <br/>
     *
     */
    public interface AnimFinishListener {
        void animFinish(DanMuAnim danmuAnim);
    }// end of AnimFinishListener
}
