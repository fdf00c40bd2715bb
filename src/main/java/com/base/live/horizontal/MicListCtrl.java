/*
 * A popup anchored to the right edge lists the users queued on the room's mic, shows whether
 * joining is open and how many are queued, and lets the current user join or leave. The
 * constructor builds the window and calls checkMic, which reloads mData from the RoomMsgHandler
 * and redraws the adapter, the status text and the button. A tap on the join button edits mData at
 * once, calls checkMic, and then sends micUp or micDown. Their callbacks undo the local edit on
 * failure, then hide the loading view and clear mIsMicJoining. While the loading view is visible,
 * further taps are ignored.
 */
package com.base.live.horizontal;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.base.live.data.LiveRoomUtil;
import com.base.live.data.RoomMsgHandler;
import com.base.live.model.MicStatusBean;
import com.base.player.base.PlayerCtrlPopWnd;
import com.base.util.SWToast;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 麦列表
 */
public class MicListCtrl extends PlayerCtrlPopWnd {

    /**
     * Join/leave toggle. Enabled only while the mic is open, and selected while the user is in the
     * list.
     */
    private Button mVBtnJoin = null;
    /**
     * Shows the join status and queue size in two text sizes; it shares the join button's click
     * listener.
     */
    private TextView mVTxtStatus = null;
    private ListView mVLstMic = null;

    /* mic列表数据 */
    private List<UserInfo> mData = new ArrayList<UserInfo>();
    /** imageloader */
    private DisplayImageOptions mDisplayImageOptions = null;
    /** 是否正在加入麦 */
    private boolean mIsMicJoining = false;

    /**
     * Source of the mic list, the open/joined flags, the user id and the room id used for the mic
     * requests.
     */
    private RoomMsgHandler mRoomMsgHandler = null;

    /**
     * While this view is visible, mOnClickListener ignores every tap, so at most one mic request
     * is in flight from this popup.
     */
    private View mVLoading = null;

    private Animation mAnimationLoading = null;

    /**
     * 初始化麦
     */
    public MicListCtrl(View showParent, RoomMsgHandler roomMsgHandler) {
        // Width comes from a dimension resource. Height is the shorter side of the display, so the
        // popup fits the landscape height whichever way the metrics report. For example, 1080x1920
        // gives 1080.
        super(showParent, R.layout.liveroom_mic_list, R.style.baseplayer_anim_right,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL, showParent.getResources().getDimensionPixelSize(R.dimen.liveroom_mic_list_width),
                Math.min(showParent.getResources().getDisplayMetrics().heightPixels, showParent.getResources()
                        .getDisplayMetrics().widthPixels));
        // Transparent background, color 0, for the popup window.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setTouchable(true);
        View v = getContentView();
        mRoomMsgHandler = roomMsgHandler;
        mVBtnJoin = (Button) v.findViewById(R.id.mic_change);
        mVTxtStatus = (TextView) v.findViewById(R.id.mic_status);
        mVLstMic = (ListView) v.findViewById(R.id.mic_list);
        mVLoading = v.findViewById(R.id.loading);
        mVBtnJoin.setOnClickListener(mOnClickListener);
        mVTxtStatus.setOnClickListener(mOnClickListener);
        mDisplayImageOptions = MicListCtrl.getListOption();
        mVLstMic.setAdapter(mAdapter);
        mAnimationLoading = AnimationUtils.loadAnimation(v.getContext(), R.anim.loading);
        // Fills the list and status before the first show, so the popup never opens empty while
        // data is already known.
        checkMic();
        setFocusable(true);
    }

    /**
     * Shows the spinner and starts its animation; hideLoading must be called to stop it.
     */
    private void showLoading() {
        mVLoading.setVisibility(View.VISIBLE);
        mVLoading.startAnimation(mAnimationLoading);
    }

    private void hideLoading() {
        mVLoading.setVisibility(View.GONE);
        mVLoading.clearAnimation();
    }

    /**
     * Shared image options for the avatar rows. The default avatar stands in while loading, for an
     * empty URI and on failure; images are cached in memory and on disk and decoded as RGB_565.
     */
    public static DisplayImageOptions getListOption() {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(
                R.drawable.ic_my_touxiang) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.ic_my_touxiang) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.ic_my_touxiang) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                .considerExifParams(true).resetViewBeforeLoading(false).build();// 构建完成
        return options;
    }

    /**
     * 检查麦的信息
     */
    public void checkMic() {
        // Replaces mData with the handler's current list, so the adapter and the count below
        // always reflect the handler.
        mData = mRoomMsgHandler.getMicList();
        mAdapter.notifyDataSetChanged();
        String num = mVTxtStatus.getResources()
                .getString(R.string.liveroom_mic_num, mData.size());
        String status;
        if (mRoomMsgHandler.isMicOpen()) {
            status = mVTxtStatus.getResources().getString(
                    R.string.liveroom_join_enable);
        } else {
            status = mVTxtStatus.getResources().getString(
                    R.string.liveroom_join_disable);
        }
        // Status and count form one string, with status at 16 dip and count at 13 dip. If status
        // has 4 chars and num has 3, the spans cover [0,4) and [4,7).
        SpannableStringBuilder builder = new SpannableStringBuilder(status
                + num);
        builder.setSpan(new AbsoluteSizeSpan(16, true), 0, status.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(13, true), status.length(),
                status.length() + num.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mVTxtStatus.setText(builder);

        // When the mic is closed the button is disabled and always reads the not-joined text,
        // whatever isInMics returns.
        if (mRoomMsgHandler.isMicOpen()) {// 麦打开了
            mVBtnJoin.setEnabled(true);
            if (mRoomMsgHandler.isInMics()) {// 已加入
                mVBtnJoin.setSelected(true);
                mVBtnJoin.setText(R.string.liveroom_join_ed);
            } else {// 未加入
                mVBtnJoin.setSelected(false);
                mVBtnJoin.setText(R.string.liveroom_join_un);
            }
        } else {// 麦关闭了
            mVBtnJoin.setEnabled(false);
            mVBtnJoin.setText(R.string.liveroom_join_un);
        }
    }

    /**
     * View holder stored in each row's tag, so recycled rows skip findViewById.
     */
    private class ItemHolder {
        TextView index;
        CircleImageView head;
        TextView name;
    }

    private BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                convertView = (LayoutInflater.from(mVLstMic.getContext())
                        .inflate(R.layout.liveroom_mic_list_item, null));
                holder = new ItemHolder();
                holder.index = (TextView) convertView.findViewById(R.id.index);
                holder.head = (CircleImageView) convertView
                        .findViewById(R.id.head);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                // The avatar listener is created once per inflated row and reads the position from
                // the avatar's tag set during binding, so a recycled row opens the profile of
                // whichever user it currently shows.
                holder.head.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        try {
                            int position = (Integer) v.getTag();
                            if (mVLstMic.getContext() != null) {
                                // Checks the position against the current size, since mData may
                                // have been replaced or shrunk since the row was bound.
                                if (position < mData.size()) {
                                    JumpMethod.jumpToPersonalHomepage(mVLstMic
                                                    .getContext(),
                                            mData.get(position).id);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            // Guards against a position beyond mData. In that case the row keeps whatever content
            // it last had.
            if (position < mData.size()) {
                UserInfo bean = mData.get(position);
                // The first three ranks get their own index backgrounds and the rest share one.
                // Position 0 shows "1" on the index1 background; position 5 shows "6" on the
                // default one.
                switch (position) {
                    case 0:
                        holder.index
                                .setBackgroundResource(R.drawable.liveroom_mic_list_item_index1_bg);
                        break;
                    case 1:
                        holder.index
                                .setBackgroundResource(R.drawable.liveroom_mic_list_item_index2_bg);
                        break;
                    case 2:
                        holder.index
                                .setBackgroundResource(R.drawable.liveroom_mic_list_item_index3_bg);
                        break;
                    default:
                        holder.index
                                .setBackgroundResource(R.drawable.liveroom_mic_list_item_index_bg);
                        break;
                }
                holder.index.setText((position + 1) + "");
                holder.name.setText(bean.nickname);
                ImageLoader.getInstance().displayImage(bean.photo,
                        holder.head, mDisplayImageOptions);
                holder.head.setTag(position);
            }
            return convertView;
        }

        // Item id and item are not used; rows read mData directly by position.
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return mData.size();
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mVLoading.getVisibility() != View.VISIBLE) {
                switch (v.getId()) {
                    case R.id.mic_change:
                        // A user id of 0 means no one is logged in, so a login prompt is shown
                        // instead of a request.
                        if (0 == mRoomMsgHandler.getUserId()) {
                            SWToast.getToast().toast(
                                    R.string.weilive_userinfo_login_request,
                                    true);
                        } else if (mIsMicJoining) {
                            SWToast.getToast().toast(
                                    R.string.weilive_mic_up_down_ing, true);
                        } else {
                            showLoading();
                            mIsMicJoining = true;
                            // Captured before the local edit, so the later choice between micDown
                            // and micUp uses the state at tap time rather than the edited list.
                            boolean isInMics = mRoomMsgHandler.isInMics();// 由于需要模拟消息，所以先保存结果
                            if (isInMics) {
                                UserInfo self = null;
                                for (UserInfo bean : mData) {
                                    // The current user is matched by comparing the user id, turned
                                    // into a string, with each entry's id.
                                    if (("" + mRoomMsgHandler.getUserId())
                                            .equals(bean.id)) {
                                        self = bean;
                                        break;
                                    }
                                }
                                if (self != null) {
                                    mData.remove(self);
                                    checkMic();// 重新检查麦的数据
                                }
                            } else {
                                UserInfo self = UserManager.getInstance()
                                        .getUserInfo();
                                if (self != null) {
                                    mData.add(self);
                                    checkMic();// 重新检查麦的数据
                                }
                            }
                            // The server request follows the local edit; its callbacks restore the
                            // list if the request fails.
                            if (isInMics) {
                                micDown();
                            } else {
                                micUp();
                            }
                        }
                        break;

                    default:
                        break;
                }
            }

        }
    };

    /**
     * 上麦
     */
    private void micUp() {
        LiveRoomUtil.micUp(mRoomMsgHandler.getRoomBean().id,
                mRoomMsgHandler.getUserId(),
                new VolleyRequest.IVolleyResListener<MicStatusBean>() {

                    @Override
                    public void onSuccess(MicStatusBean result) {
                        // A null result or a nonzero retcode counts as failure. The optimistic
                        // entry is removed and a toast is shown; on success the list is left as
                        // edited.
                        if (result == null || result.retcode != 0) {
                            SWToast.getToast().toast(R.string.weilive_mic_up_fail, true);
                            UserInfo bb = null;
                            for (UserInfo bean : mData) {
                                if (("" + mRoomMsgHandler.getUserId())
                                        .equals(bean.id)) {
                                    bb = bean;
                                    break;
                                }
                            }
                            if (bb != null) {
                                mData.remove(bb);
                                checkMic();// 重新检查麦的数据
                            }
                        }
                        // Runs on both success and failure, re-enabling taps.
                        hideLoading();
                        mIsMicJoining = false;
                    }

                    @Override
                    public void onError() {
                        // Removes the user's entry and breaks at once, because going on with the
                        // for-each after a remove would throw ConcurrentModificationException.
                        for (UserInfo bean : mData) {
                            if (("" + mRoomMsgHandler.getUserId())
                                    .equals(bean.id)) {
                                mData.remove(bean);
                                checkMic();// 重新检查麦的数据
                                break;
                            }
                        }
                        hideLoading();
                        mIsMicJoining = false;
                    }
                });
    }

    /**
     * 下麦
     */
    private void micDown() {
        LiveRoomUtil.micDown(mRoomMsgHandler.getRoomBean().id,
                mRoomMsgHandler.getUserId(),
                new VolleyRequest.IVolleyResListener<MicStatusBean>() {

                    @Override
                    public void onSuccess(MicStatusBean result) {
                        // On failure the user is put back using the UserManager's UserInfo, not
                        // the entry that was removed.
                        if (result == null || result.retcode != 0) {
                            SWToast.getToast().toast(R.string.weilive_mic_down_fail,
                                    true);
                            UserInfo self = UserManager.getInstance()
                                    .getUserInfo();
                            if (self != null) {
                                mData.add(self);
                                checkMic();// 重新检查麦的数据
                            }
                        }
                        hideLoading();
                        mIsMicJoining = false;
                    }

                    // Network error: the user is restored the same way as on a failed retcode,
                    // then taps are re-enabled.
                    @Override
                    public void onError() {
                        UserInfo self = UserManager.getInstance()
                                .getUserInfo();
                        if (self != null) {
                            mData.add(self);
                            checkMic();// 重新检查麦的数据
                        }
                        hideLoading();
                        mIsMicJoining = false;
                    }
                });
    }

}
