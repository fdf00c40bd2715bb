/*
 * Shows a popup at the end of a live broadcast, with the anchor's avatar, an info line, like,
 * watch and film counts, and five share buttons. The constructor inflates the layout through the
 * superclass, finds the views and adds each share CheckBox to one list. It also hands the close
 * view the caller's listener. showUser fills in the texts and images and then shows the window. A
 * share click unchecks the other boxes, then builds and sends a share from the constructor's
 * RoomBean, choosing the live or the replay form by overType. Finally it clicks the close view, so
 * the caller's close listener runs after every share, just as it does for the back key.
 */
package com.base.live.vertical;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.live.data.LiveUtils;
import com.base.live.data.RoomBean;
import com.base.player.base.PlayerCtrlPopWnd;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.logic.InitParam;
import com.telnozo.starfactory.umeng.ShareLogic;
import com.telnozo.starfactory.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/*------
 * 
 * 直播结束的界面提示
 * 
 ---------*/
public class LiveOverCtrl extends PlayerCtrlPopWnd {
    // 头像
    private CircleImageView mVHead = null;
    // 信息
    private TextView mVTxtInfo = null;
    // 赞
    private TextView mVTxtZan = null;
    // 观看
    private TextView mVTxtWatch = null;
    // 打影币
    private TextView mVTxtFilm = null;

    /**
     * Its clicks go to the caller's listener. The share buttons and the back key call performClick
     * on it, so every way of closing runs that one listener.
     */
    private View mVClose = null;
    /**
     * Set only in the constructor and read only by mediaShare. If it is null, no share is sent.
     * The RoomBean given to showUser is used for display only and is not stored here.
     */
    private RoomBean mRoomBean;
    private ImageView mVHeadBg = null;
    // 显示头像的配置
    private DisplayImageOptions mDisplayImageOptions = null;
    /**
     * Passed to ShareLogic as the context for the share.
     */
    private Context context;

    /**
     * 0 selects the live share URL. Any other value selects the replay URL, which also carries the
     * room's utc.
     */
    private int overType;
    /**
     * Holds the five boxes in the order the constructor adds them: qq, qzone, we_chart_friends,
     * we_chart, sina. checkShareStatus walks this list.
     */
    private List<CheckBox> shareCheckBoxes = new ArrayList<CheckBox>(5);
    private TextView tv_liveover_hint;
    private CheckBox iv_share_qq;
    private CheckBox iv_share_qzone;
    private CheckBox iv_share_we_chart_friends;
    private CheckBox iv_share_we_chart;
    private CheckBox iv_share_sina;
    /**
     * Each case runs three steps in order: uncheck the other boxes, send the share for the
     * matching platform, then click close.
     */
    private View.OnClickListener click_listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_share_we_chart_friends:
                    checkShareStatus(R.id.iv_share_we_chart_friends);
                    mediaShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                    // The share has already been sent before the caller's close listener runs.
                    mVClose.performClick();
                    break;
                case R.id.iv_share_we_chart:
                    checkShareStatus(R.id.iv_share_we_chart);
                    mediaShare(SHARE_MEDIA.WEIXIN);
                    mVClose.performClick();
                    break;
                case R.id.iv_share_qq:
                    checkShareStatus(R.id.iv_share_qq);
                    mediaShare(SHARE_MEDIA.QQ);
                    mVClose.performClick();
                    break;
                case R.id.iv_share_qzone:
                    checkShareStatus(R.id.iv_share_qzone);
                    mediaShare(SHARE_MEDIA.QZONE);
                    mVClose.performClick();
                    break;
                case R.id.iv_share_sina:
                    checkShareStatus(R.id.iv_share_sina);
                    mediaShare(SHARE_MEDIA.SINA);
                    mVClose.performClick();
                    break;

                default:
                    break;
            }
        }
    };

    public LiveOverCtrl(final View showParent, RoomBean roomBean, Context context, int overType, View.OnClickListener mOnClickListener) {
        // The first size argument is the smaller display dimension and the second the larger, so
        // the sizes do not depend on orientation. For example, heightPixels 1080 and widthPixels
        // 1920 pass 1080 and then 1920.
        super(showParent, R.layout.liveroom_over_vertical, 0,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, showParent.getContext().getResources()
                        .getDisplayMetrics().heightPixels < showParent
                        .getContext().getResources().getDisplayMetrics().widthPixels ? showParent
                        .getContext().getResources().getDisplayMetrics().heightPixels
                        : showParent.getContext().getResources()
                        .getDisplayMetrics().widthPixels, showParent
                        .getContext().getResources().getDisplayMetrics().heightPixels > showParent
                        .getContext().getResources().getDisplayMetrics().widthPixels ? showParent
                        .getContext().getResources().getDisplayMetrics().heightPixels
                        : showParent.getContext().getResources()
                        .getDisplayMetrics().widthPixels);
        // ColorDrawable(0) is a fully transparent colour.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(false);
        setTouchable(true);
        // 不获取焦点
        setFocusable(false);
        // This is the view the superclass inflated from liveroom_over_vertical. Every findViewById
        // below searches it.
        View v = getContentView();

        this.mRoomBean = roomBean;
        this.context = context;
        this.overType = overType;
        mVTxtInfo = (TextView) v.findViewById(R.id.info);
        mVTxtZan = (TextView) v.findViewById(R.id.zan_count);
        mVTxtWatch = (TextView) v.findViewById(R.id.watch_count);
         mVTxtFilm = (TextView) v.findViewById(R.id.film_count);
        mVHeadBg = (ImageView) v.findViewById(R.id.head_bg);
        mVClose = v.findViewById(R.id.close_over);
        mVHead = (CircleImageView) v.findViewById(R.id.head);
        // Closing is left entirely to the caller's listener. This class never dismisses itself.
        mVClose.setOnClickListener(mOnClickListener);
        tv_liveover_hint = (TextView) v.findViewById(R.id.tv_liveover_hint);
        // 阻止事件的向下传
        v.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            }
        });

        // Built once and reused for the avatar in showUser.
        mDisplayImageOptions = getListOption();

        // Each share box starts unchecked, gets the shared click_listener and is added to
        // shareCheckBoxes in this order.
        iv_share_qq = (CheckBox) v.findViewById(R.id.iv_share_qq);
        iv_share_qq.setChecked(false);
        iv_share_qq.setOnClickListener(click_listener);
        shareCheckBoxes.add(iv_share_qq);
        iv_share_qzone = (CheckBox) v.findViewById(R.id.iv_share_qzone);
        iv_share_qzone.setChecked(false);
        iv_share_qzone.setOnClickListener(click_listener);
        shareCheckBoxes.add(iv_share_qzone);
        iv_share_we_chart_friends = (CheckBox) v.findViewById(R.id.iv_share_we_chart_friends);
        iv_share_we_chart_friends.setChecked(false);
        iv_share_we_chart_friends.setOnClickListener(click_listener);
        shareCheckBoxes.add(iv_share_we_chart_friends);
        iv_share_we_chart = (CheckBox) v.findViewById(R.id.iv_share_we_chart);
        iv_share_we_chart.setChecked(false);
        iv_share_we_chart.setOnClickListener(click_listener);
        shareCheckBoxes.add(iv_share_we_chart);
        iv_share_sina = (CheckBox) v.findViewById(R.id.iv_share_sina);
        iv_share_sina.setChecked(false);
        iv_share_sina.setOnClickListener(click_listener);
        shareCheckBoxes.add(iv_share_sina);


    }

    /**
     * Static, so it can be used without an instance. It shows the default avatar drawable while
     * loading, for an empty URI and on failure, and caches in both memory and disk. RGB_565 uses 2
     * bytes per pixel, where ARGB_8888 uses 4.
     */
    public static DisplayImageOptions getListOption() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                // 设置图片正在下载时显示的图片
                .showImageOnLoading(R.drawable.ic_my_touxiang)
                // 设置图片URI为空时显示的图片
                .showImageForEmptyUri(R.drawable.ic_my_touxiang)
                // 加载图片时出现的错误显示的图片
                .showImageOnFail(R.drawable.ic_my_touxiang)
                // 缓存到内存中
                .cacheInMemory(true)
                // 缓存到SDcard中
                .cacheOnDisk(true)
                // 根据EXIF信息旋转图片
                .considerExifParams(true)
                // 设置图片压缩方式
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)// 设置图片的解码配置
                .resetViewBeforeLoading(false)// 设置图片下载前是否重置，复位
                .build();
        return options;
    }

    /**
     * For a null roomBean, both images get an empty URI and the like text is left as it was. The
     * avatar then shows the placeholder through mDisplayImageOptions, while head_bg is loaded
     * without those options. The watch count is formatted by LiveUtils.getShowContent, but
     * filmCount goes into its string as given. The window is shown only after every view has been
     * set.
     */
    public void showUser(String info, RoomBean roomBean, String filmCount, long wachCount) {
        ImageLoader.getInstance().displayImage(roomBean == null ? "" : roomBean.image, mVHeadBg);
        mVTxtInfo.setText(info);
        if (roomBean != null) {
            mVTxtZan.setText(mVTxtZan.getResources().getString(R.string.weilive_liveover_zan_count, LiveUtils.getShowContent(roomBean.zanCount)));
        }
        // mVTxtZan's resources are used only to reach the string table. Any view from the layout
        // would give the same result.
        mVTxtWatch.setText(mVTxtZan.getResources().getString(R.string.weilive_liveover_watch_count, LiveUtils.getShowContent(wachCount)));
        mVTxtFilm.setText(mVTxtZan.getResources().getString(R.string.weilive_liveover_film_count, filmCount));
        ImageLoader.getInstance().displayImage(
                roomBean == null ? "" : roomBean.head, mVHead,
                mDisplayImageOptions);
        show();
    }
    
    /**
     * Hides the hint line. It can be called at any time, because the view is checked for null
     * first.
     */
    public void hideOverHint(){
    	if(tv_liveover_hint != null)
    		tv_liveover_hint.setVisibility(View.GONE);
    }

    /**
     * Only the back key is handled. It is routed to the close view and returns true to mark the
     * key as consumed. Every other key returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // 返回键触发
            mVClose.performClick();
            result = true;
            break;
        }
        return result;
    }
    
    /**
     * Unchecks every box whose id differs from checkId. The clicked box keeps whatever state its
     * own click toggled. For example, a click on iv_share_qq unchecks the other four boxes.
     */
    private void checkShareStatus(int checkId) {
        for (int i = 0; i < shareCheckBoxes.size(); i++) {
            CheckBox cb = shareCheckBoxes.get(i);
            if (checkId != cb.getId()) {
                cb.setChecked(false);
            }
        }
    }
    
    /**
     * 分享
     */
    private void mediaShare(SHARE_MEDIA share_media) {
        // Without a RoomBean there is nothing to build a share from, so the click only closes the
        // popup.
        if (mRoomBean != null) {
            if (overType == 0) {
                // The live link is the "liveshare" init value followed by "?" and the room id. For
                // example, id 123 gives base?123.
                String url = InitParam.getInstance().loadInitParamsValue("liveshare");
                url += "?" + mRoomBean.id;

                String shareimg = mRoomBean.image;
                String sharecontent = AppApplication.getInstance().getString(R.string.st_hmm_text4309, mRoomBean.anchorName);
                String sharetitle;
                // With no room name, the title becomes the anchor name plus a hint string from
                // resources.
                if (TextUtils.isEmpty(mRoomBean.roomName)) {
                    String hint = AppApplication.getInstance().getString(R.string.st_hmm_text4156);
                    sharetitle = mRoomBean.anchorName + hint;
                } else {
                    sharetitle = mRoomBean.roomName;
                }
                
                // compareTo equal to 0 means the same enum constant. For Sina, the content is
                // rebuilt from a string that takes both the anchor name and the title.
                if (share_media.compareTo(SHARE_MEDIA.SINA) == 0) {
                    sharecontent = AppApplication.getInstance().getString(R.string.st_hmm_text4307, mRoomBean.anchorName, sharetitle);
                }

                ShareLogic shareLogic = new ShareLogic();
                shareLogic.shareWithImage(context, sharetitle, sharecontent, shareimg, url, share_media, false, false);

            } else {

                // 视频回放时
                String url = InitParam.getInstance().loadInitParamsValue("vodshare");
                // The replay link carries two query parameters. For example, id 123 and utc 456
                // give base?anchorid=123&utc=456.
                url += "?anchorid=" + mRoomBean.id + "&" + "utc=" + mRoomBean.utc;

                String shareimg = mRoomBean.image;
                String sharecontent  = AppApplication.getInstance().getString(R.string.st_hmm_text4310, mRoomBean.anchorName);
                String sharetitle;
                if (TextUtils.isEmpty(mRoomBean.roomName)) {
                    // In the replay branch, this fallback suffix is written inline rather than
                    // taken from resources.
                    sharetitle = mRoomBean.anchorName + "的回放";
                } else {
                    sharetitle = mRoomBean.roomName;
                }

                // As in the live branch, Sina gets its own content string built from the anchor
                // name and the title.
                if (share_media.compareTo(SHARE_MEDIA.SINA) == 0) {
                    sharecontent = AppApplication.getInstance().getString(R.string.st_hmm_text4308, mRoomBean.anchorName, sharetitle);
                }

                ShareLogic shareLogic = new ShareLogic();
                shareLogic.shareWithImage(context, sharetitle, sharecontent, shareimg, url, share_media, false, false);
            }
        }
    }

    /**
     * Only forwards to the superclass, but holds this instance's lock while it does.
     */
    public synchronized void dismiss() {
        super.dismiss();
    }
}
