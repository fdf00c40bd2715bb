/*
 * Plays one full-screen gift animation at a time inside a root container view. showFullAnim picks
 * an animation view by gift id. Each show method attaches that view to the root, starts it, fades
 * the root in, and posts a delayed step on the main thread that stops the view and fades the root
 * out. When the fade-out ends, the root is emptied and hidden, isShowing is cleared and the finish
 * listener is called, so the caller can pass the next gift. isShowing is the only guard against
 * overlapping animations, and only that fade-out end clears it.
 */
package com.telnozo.starfactory.v1.activity.room.overlay;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.base.live.data.PushShowBean;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.utils.StartUtils;
import com.telnozo.starfactory.v1.activity.room.view.AnimBaseView;
import com.telnozo.starfactory.v1.activity.room.view.BottleAnimView;
import com.telnozo.starfactory.v1.activity.room.view.CastleAnimView;
import com.telnozo.starfactory.v1.activity.room.view.EveningDressAnimView;
import com.telnozo.starfactory.v1.activity.room.view.FarmAnimView;
import com.telnozo.starfactory.v1.activity.room.view.KissAnimView;
import com.telnozo.starfactory.v1.activity.room.view.MagicWandView;
import com.telnozo.starfactory.v1.activity.room.view.NecklaceAnimView;
import com.telnozo.starfactory.v1.activity.room.view.PlainAnimView;
import com.telnozo.starfactory.v1.activity.room.view.SportsCarAnimView;
import com.telnozo.starfactory.v1.activity.room.view.WristbandAnimView;
import com.telnozo.starfactory.v1.activity.room.view.YachtAnimView;

/**
 * The root view must be a ViewGroup, because every show method and the fade-out listener cast it
 * to one.
 */
public class FullScreenAnimMng {

  /**魔法棒*/
  public static final int ANIM_MAGIC_WAND = 1;
  /**城堡*/
  public static final int ANIM_CASTLE = 2;
  /**游艇*/
  public static final int ANIM_YACHT = 3;
  /**跑车*/
  public static final int ANIM_SPORTS_CAR = 4;
  /**晚礼服*/
  public static final int ANIM_EVENING_DRESS = 15;
  /**农场*/
  public static final int ANIM_FARM = 16;
  /**亲亲*/
  public static final int ANIM_KISS = 17;
   /**手环*/
  public static final int ANIM_WRISTBAND = 18;

  /** 飞机 */
  public static final int ANIM_PLAIN = 5;
  /** 项链 */
  public static final int ANIM_NECKLACE = 43;

  /** 漂流瓶 */
  public static final int ANIM_BOTTLE = 36;

  /**动画字体颜色*/
  public static final String ANIM_FONT_COLOR = "#ccFE405A";


  /**
   * Hold time in milliseconds before the fade-out starts. Among the show methods only showFarmAnim
   * uses it; the others pass their own delay.
   */
  public static final int ANIM_DELAY_TIME = 4000;// 退场时间

  /**
   * May be null; the fade-out end handler skips the callback in that case.
   */
  private FullAnimFinishListener fullAnimFinishListener;
  private View rootView;
  /**
   * Gift currently on screen. The show methods read its user and gift names for the caption, so it
   * must be set before any of them runs, and showFullAnim does that.
   */
  private PushShowBean giftBean;
  /**
   * Animation views are kept after first use and attached again on every show. Five are created up
   * front in initViews and the rest on first use.
   */
  private AnimBaseView wristbandAnimView;//手环
  private AnimBaseView kissAnimView;//亲亲
  private AnimBaseView farmAnimView;//农场
  private AnimBaseView castleAnimView;//城堡

  private AnimBaseView magicWandView;// 魔法棒
  private AnimBaseView sportsCarView;// 跑车
  private AnimBaseView plainAnimView;// 飞机
  private AnimBaseView yachtAnimView;// 游艇
  private AnimBaseView eveningDressAnimView;// 礼服

  private AnimBaseView bottleAnimView;// 漂流瓶 ANIM_BOTTLE
  private AnimBaseView necklaceAnimView;// 项链 ANIM_NECKLACE

  /**
   * Hold the most recently loaded fade-out and fade-in; each hide or show loads a fresh instance.
   */
  private Animation animRoot = null;
  private Animation animRootShow = null;


  /**
   * True from the moment a show method runs until the fade-out animation ends.
   */
  private boolean isShowing = false;

  /**
   * The listener fields declared lower in the class are field initializers, so they are already
   * set when this body runs.
   */
  public FullScreenAnimMng(View rootView, FullAnimFinishListener fullAnimFinishListener) {
    this.rootView = rootView;
    this.fullAnimFinishListener = fullAnimFinishListener;
    initViews();
  }

  /**
   * While an animation is showing, or when the bean is null, the call returns before touching the
   * bean, so none of its flags change.
   */
  public void showFullAnim(PushShowBean giftShowBean){
    if(isShowing || giftShowBean == null){
      return;
    }
    giftBean = giftShowBean;
    // These flags are set before the switch. For an unknown id, the default branch reverts isShow
    // and animType, while isShowFullScreen stays true.
    giftBean.isShowFullScreen = true;
    giftBean.isShow = true;
    // Example: giftId 17 runs showKissAnim, which holds for 2000 ms before the root fades out.
    switch (giftBean.giftId){

    case ANIM_WRISTBAND:
      giftShowBean.isShowFullScreen = true;
      showWristbandAnim();
      break;
    case ANIM_KISS:
      giftShowBean.isShowFullScreen = true;
      showKissAnim();
      break;
    case ANIM_FARM:
      showFarmAnim();
      break;
    case ANIM_CASTLE:
      showCastleAnim();
      break;
    case ANIM_MAGIC_WAND:
      giftShowBean.isShowFullScreen = true;
      showMagicWandAnim();
      break;
    case ANIM_SPORTS_CAR:
      giftShowBean.isShowFullScreen = true;
      showSportsCar();
      break;
    case ANIM_PLAIN:
      giftShowBean.isShowFullScreen = true;
      showPlainAnim();
      break;
    case ANIM_YACHT:
      giftShowBean.isShowFullScreen = true;
      showYachtAdim();
      break;
    case ANIM_EVENING_DRESS:
      giftShowBean.isShowFullScreen = true;
      showEveningDressAdim();
      break;
    case ANIM_BOTTLE:
      giftShowBean.isShowFullScreen = true;
      showBottleAdim();
      break;
    case ANIM_NECKLACE:
      giftShowBean.isShowFullScreen = true;
      showNecklaceAdim();
      break;

    // No animation starts here, so isShowing stays false and the finish listener is not called for
    // this bean.
    default:
      giftBean.isShow = false;
      giftBean.animType = 0;
      break;
    }
  }


  /**
   * Same flow as every show method: mark busy, reuse or create the view, attach it at full size,
   * start it and the root fade-in, then after ANIM_DELAY_TIME (4000 ms) stop it and fade the root
   * out. This one attaches the view before setting the caption; the others set the caption first.
   */
  public void showFarmAnim() {
    isShowing = true;
    if(farmAnimView == null){
      farmAnimView = StartUtils.createAnimView(rootView.getContext(),FarmAnimView.class);
    }
    ((ViewGroup)rootView).addView(farmAnimView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    // The caption is the sender name, the fixed text 送给主播, then the gift name.
    farmAnimView.setText(giftBean.userName +" 送给主播 "+giftBean.giftName);
    farmAnimView.start();
    showRoot();
    // Each call creates a new main-looper handler, so the delayed step runs on the UI thread. No
    // reference to it is kept, so nothing in this class cancels the posted step.
    Handler loopHandler = getLoopHandler();
    loopHandler.postDelayed(new Runnable() {

      @Override
      public void run() {
        // stop runs before hideRoot, so the view halts while the root fades out. The view stays
        // attached until the fade-out ends.
        farmAnimView.stop();
        hideRoot();
      }
    }, ANIM_DELAY_TIME);
  }


  /**
   * Same flow as showFarmAnim, with a 2400 ms hold.
   */
  public void showWristbandAnim() {
    isShowing = true;
    if(wristbandAnimView == null){
      wristbandAnimView = StartUtils.createAnimView(rootView.getContext(),WristbandAnimView.class);
    }
    wristbandAnimView.setText(giftBean.userName +" 送给主播 "+giftBean.giftName);
    ((ViewGroup)rootView).addView(wristbandAnimView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    wristbandAnimView.start();
    showRoot();
    Handler loopHandler = getLoopHandler();
    loopHandler.postDelayed(new Runnable() {

      @Override
      public void run() {
        wristbandAnimView.stop();
        hideRoot();
      }
    }, 2400);
  }

  /**
   * Same flow as showFarmAnim, with a 2000 ms hold.
   */
  public void showKissAnim() {
    isShowing = true;
    if(kissAnimView == null){
      kissAnimView = StartUtils.createAnimView(rootView.getContext(),KissAnimView.class);
    }
    kissAnimView.setText(giftBean.userName +" 送给主播 "+giftBean.giftName);
    ((ViewGroup)rootView).addView(kissAnimView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    kissAnimView.start();
    showRoot();
    Handler loopHandler = getLoopHandler();
    loopHandler.postDelayed(new Runnable() {

      @Override
      public void run() {
        kissAnimView.stop();
        hideRoot();
      }
    }, 2000);
  }


  /**
   * Same flow as showFarmAnim, with a 3500 ms hold.
   */
  public void showCastleAnim() {
    isShowing = true;
    if(castleAnimView == null){
      castleAnimView = StartUtils.createAnimView(rootView.getContext(),CastleAnimView.class);
    }
    castleAnimView.setText(giftBean.userName +" 送给主播 "+giftBean.giftName);
    ((ViewGroup)rootView).addView(castleAnimView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    castleAnimView.start();
    showRoot();
    Handler loopHandler = getLoopHandler();
    loopHandler.postDelayed(new Runnable() {

      @Override
      public void run() {
        castleAnimView.stop();
        hideRoot();
      }
    }, 3500);
  }

  /**
   * Same flow as showFarmAnim, with a 1200 ms hold, the shortest of these delays.
   */
  public void showMagicWandAnim() {
    isShowing = true;
    if(magicWandView == null){
      magicWandView = StartUtils.createAnimView(rootView.getContext(),MagicWandView.class);
    }
    magicWandView.setText(giftBean.userName +" 送给主播 "+giftBean.giftName);
    ((ViewGroup)rootView).addView(magicWandView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    magicWandView.start();
    showRoot();
    Handler loopHandler = getLoopHandler();
    loopHandler.postDelayed(new Runnable() {

      @Override
      public void run() {
        magicWandView.stop();
        hideRoot();
      }
    }, 1200);
  }


  /**
   * 跑车
   */
  public void showSportsCar() {
    // Same flow as showFarmAnim, with a 5000 ms hold, the longest of these delays.
    isShowing = true;
    if(sportsCarView == null){
      sportsCarView = StartUtils.createAnimView(rootView.getContext(),SportsCarAnimView.class);
    }
    sportsCarView.setText(giftBean.userName +" 送给主播 "+giftBean.giftName);
    ((ViewGroup)rootView).addView(sportsCarView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    sportsCarView.start();
    showRoot();
    Handler loopHandler = getLoopHandler();
    loopHandler.postDelayed(new Runnable() {
      @Override
      public void run()
      {
        sportsCarView.stop();
        hideRoot();

      }

    }, 5000);
  }


  /**
   * 游艇
   */
  public void showYachtAdim() {
    // Same flow as showFarmAnim, with a 4400 ms hold.
    isShowing = true;
    if(yachtAnimView == null){
      yachtAnimView = StartUtils.createAnimView(rootView.getContext(),YachtAnimView.class);
    }
    yachtAnimView.setText(giftBean.userName +" 送给主播 "+giftBean.giftName);
    ((ViewGroup)rootView).addView(yachtAnimView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    yachtAnimView.start();
    showRoot();
    Handler loopHandler = getLoopHandler();
    loopHandler.postDelayed(new Runnable() {
      @Override
      public void run()
      {
        yachtAnimView.stop();
        hideRoot();
      }
    }, 4400);
  }

  /**
   * 飞机
   */
  public void showPlainAnim() {
    // Same flow as showFarmAnim, with a 3500 ms hold.
    isShowing = true;
    if(plainAnimView == null){
      plainAnimView = StartUtils.createAnimView(rootView.getContext(),PlainAnimView.class);
    }
    plainAnimView.setText(giftBean.userName +" 送给主播 "+giftBean.giftName);
    ((ViewGroup)rootView).addView(plainAnimView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    plainAnimView.start();
    showRoot();
    Handler loopHandler = getLoopHandler();
    loopHandler.postDelayed(new Runnable() {
      @Override
      public void run()
      {
        plainAnimView.stop();
        hideRoot();
      }
    }, 3500);
  }


  /**
   * 漂流瓶
   */
  public void showBottleAdim() {
    // Same flow as showFarmAnim, with a 2300 ms hold.
    isShowing = true;
    if(bottleAnimView == null){
      bottleAnimView = StartUtils.createAnimView(rootView.getContext(),BottleAnimView.class);
    }
    bottleAnimView.setText(giftBean.userName +" 送给主播 "+giftBean.giftName);
    ((ViewGroup)rootView).addView(bottleAnimView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    bottleAnimView.start();
    showRoot();
    Handler loopHandler = getLoopHandler();
    loopHandler.postDelayed(new Runnable() {
      @Override
      public void run()
      {
        bottleAnimView.stop();
        hideRoot();
      }
    }, 2300);
  }

  /**
   * 项链
   */
  public void showNecklaceAdim() {
    // Same flow as showFarmAnim, with a 2300 ms hold.
    isShowing = true;
    if(necklaceAnimView == null){
      necklaceAnimView = StartUtils.createAnimView(rootView.getContext(),NecklaceAnimView.class);
    }
    necklaceAnimView.setText(giftBean.userName +" 送给主播 "+giftBean.giftName);
    ((ViewGroup)rootView).addView(necklaceAnimView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    necklaceAnimView.start();
    showRoot();
    Handler loopHandler = getLoopHandler();
    loopHandler.postDelayed(new Runnable() {
      @Override
      public void run()
      {
        necklaceAnimView.stop();
        hideRoot();
      }
    }, 2300);
  }

  /**
   * 礼服
   */
  public void showEveningDressAdim() {
    // Same flow as showFarmAnim, with a 2300 ms hold.
    isShowing = true;
    if(eveningDressAnimView == null){
      eveningDressAnimView = StartUtils.createAnimView(rootView.getContext(),EveningDressAnimView.class);
    }
    eveningDressAnimView.setText(giftBean.userName +" 送给主播 "+giftBean.giftName);
    ((ViewGroup)rootView).addView(eveningDressAnimView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    eveningDressAnimView.start();
    showRoot();
    Handler loopHandler = getLoopHandler();
    loopHandler.postDelayed(new Runnable() {
      @Override
      public void run()
      {
        eveningDressAnimView.stop();
        hideRoot();
      }
    }, 2300);
  }



  /**
   * Loads a fresh fade-in each time. The root is set VISIBLE only when this animation ends,
   * through mAnimationListenerShowRoot.
   */
  private void showRoot() {
    animRootShow = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.gift_show_1);
    animRootShow.setAnimationListener(mAnimationListenerShowRoot);
    rootView.startAnimation(animRootShow);
  }

  /**
   * Starting this animation on the root replaces any animation still running there. Its end
   * listener does all the teardown.
   */
  private void hideRoot() {
    animRoot = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.gift_dismiss_2);
    animRoot.setAnimationListener(mAnimationListenerRoot);
    rootView.startAnimation(animRoot);
  }

  /**
   * Callers can check this before passing the next gift, since showFullAnim drops gifts while it
   * is true.
   */
  public boolean isShowing() {
    return isShowing;
  }

  /**
   * Pre-creates five of the eleven animation views. The show methods still create any view that is
   * null, so this only moves when the creation cost is paid.
   */
  private void initViews(){
    wristbandAnimView = StartUtils.createAnimView(rootView.getContext(),WristbandAnimView.class);
    kissAnimView = StartUtils.createAnimView(rootView.getContext(),KissAnimView.class);
    farmAnimView = StartUtils.createAnimView(rootView.getContext(),FarmAnimView.class);
    castleAnimView = StartUtils.createAnimView(rootView.getContext(),CastleAnimView.class);
    plainAnimView = StartUtils.createAnimView(rootView.getContext(),PlainAnimView.class);
  }

  private Animation.AnimationListener mAnimationListenerRoot = new Animation.AnimationListener() {

    public void onAnimationStart(Animation animation) {

    }

    public void onAnimationRepeat(Animation animation) {

    }

    // Teardown order: clear the busy flag, then detach the animation view, since a view that still
    // has a parent cannot be added again. Then hide the root, clear its animation and notify last,
    // so onFinish already sees isShowing false and may start the next gift at once.
    public void onAnimationEnd(Animation animation) {

      isShowing = false;
      ((ViewGroup)rootView).removeAllViews();

      rootView.setVisibility(View.INVISIBLE);
      rootView.clearAnimation();
      if (fullAnimFinishListener != null) {
        fullAnimFinishListener.onFinish();
      }
    }
  };

  private Animation.AnimationListener mAnimationListenerShowRoot = new Animation.AnimationListener() {

    public void onAnimationStart(Animation animation) {

    }

    public void onAnimationRepeat(Animation animation) {

    }

    // Visibility is switched on only here; the previous fade-out left the root INVISIBLE.
    public void onAnimationEnd(Animation animation) {
      rootView.setVisibility(View.VISIBLE);
    }
  };

  /**
   * Called once per finished animation, after the root has been emptied and hidden.
   */
  public interface FullAnimFinishListener{
    void onFinish();
  }

  /**
   * Returns a new Handler bound to the main looper on every call.
   */
  public Handler getLoopHandler() {
    return new Handler(Looper.getMainLooper());
  }
}
