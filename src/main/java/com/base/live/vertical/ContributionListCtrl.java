/*
 * Shows a bottom popup that ranks the current live room's contributors and lets the viewer follow
 * them. show() redraws the rows. When the last refresh is older than three minutes, show() also
 * calls refresh(), which blocks overlapping loads and calls loadContributionList(). A successful
 * non-empty reply goes through setList into mData, which the inline adapter renders. A row's
 * follow button runs attentionClick and then attentionTask, whose success updates that entry's
 * relation in place and redraws. mUtcRefresh and mIsMicJoining are the shared state, and failures
 * reset mUtcRefresh to 0 so the next show() reloads.
 */
package com.base.live.vertical;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.base.live.data.LiveRoomUtil;
import com.base.live.data.RoomMsgHandler;
import com.base.live.model.ContributionModel;
import com.base.player.base.PlayerCtrlPopWnd;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.ModifyPwdModel;
import com.telnozo.starfactory.utils.AppUtils;
import com.telnozo.starfactory.v1.common.toast.DMG;
import com.telnozo.starfactory.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 贡献榜
 *
 */
public class ContributionListCtrl extends PlayerCtrlPopWnd {

    private ListView mVLstMic = null;
    private View mVClose = null;
    /**
     * Rows shown by the adapter, where position i is displayed as rank i+1. setList replaces this
     * reference with the reply's own list rather than copying it, and attentionTask changes
     * entries in place.
     */
    private List<ContributionModel.Entry> mData = new ArrayList();
    /**
     * Built once in the constructor from getListOption and shared by every row's avatar load.
     */
    private DisplayImageOptions mDisplayImageOptions = null;
    /**
     * True while a contribution request is in flight; refresh() checks it so a second request is
     * not started, and both callbacks clear it.
     */
    private boolean mIsMicJoining = false;

    /**
     * Source of the room id when setRoomId has not supplied a positive one.
     */
    private RoomMsgHandler mRoomMsgHandler = null;

    // 最后刷新时间
    private long mUtcRefresh = 0;
    /**
     * Room whose ranking is requested; if it is still 0 or negative at load time it is filled from
     * the room handler and then kept.
     */
    private long roomId;
    /**
     * Set once at construction and appended to every avatar URL, so all rows of this window share
     * one query value while a newly built window uses another.
     */
    private long timeStamp;
    /**
     * Anchor view; its context is used to open a profile when a row is tapped.
     */
    private View mVShowParent;

    /**
     * Opens the profile of the tapped row's user, using the row position as an index into mData;
     * nothing happens while the list is empty.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            if (mData != null && mData.size() > 0) {
                JumpMethod.jumpToPersonalHomepage(mVShowParent.getContext(), mData.get(i).id + "");
            }
        }
    };

    /**
     * Adapter over mData; getItem and getItemId return placeholders, so only the row position
     * identifies an entry.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ItemHolder holder = null;

            // A recycled row reuses the ItemHolder stored in its tag, so findViewById runs only
            // when a row is first inflated.
            if (view == null) {
                view = LayoutInflater.from(mVLstMic.getContext()).inflate(
                        R.layout.liverecord_contribution_list_item_vertical, null);
                holder = new ItemHolder();
                holder.index = (TextView) view.findViewById(R.id.index);
                holder.head = (CircleImageView) view.findViewById(R.id.head);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.contribution = (TextView) view.findViewById(R.id.contribution);
                holder.tv_attention = (TextView) view.findViewById(R.id.tv_attention);
                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }
            // Styling uses the application context's resources rather than the popup's context.
            final Context mContext = AppApplication.getInstance();
            // A position beyond the list is returned as is, without being rebound.
            if (i < mData.size()) {
                final ContributionModel.Entry bean = mData.get(i);
                // 贡献排名
                switch (i) {
                    case 0:
                        holder.index.setText("");
                        holder.index.setBackgroundResource(R.drawable.ic_hengping_nubone);
                        holder.head.setBorderWidth(AppUtils.dp2px(mContext, 2));
                        holder.head.setBorderColor(mContext.getResources().getColor(R.color.tv_rank_color1));
                        break;
                    case 1:
                        holder.index.setText("");
                        holder.index.setBackgroundResource(R.drawable.ic_hengping_nubtwo);
                        holder.head.setBorderWidth(AppUtils.dp2px(mContext, 2));
                        holder.head.setBorderColor(mContext.getResources().getColor(R.color.tv_rank_color2));
                        break;
                    case 2:
                        holder.index.setText("");
                        holder.index.setBackgroundResource(R.drawable.ic_hengping_nubthree);
                        holder.head.setBorderWidth(AppUtils.dp2px(mContext, 2));
                        holder.head.setBorderColor(mContext.getResources().getColor(R.color.tv_rank_color3));
                        break;
                    default:
                        holder.index.setText((i + 1)+"");
                        holder.index.setBackgroundResource(R.drawable.liveroom_mic_list_item_index_bg);
                        holder.head.setBorderWidth(AppUtils.dp2px(mContext, 2));
                        holder.head.setBorderColor(mContext.getResources().getColor(R.color.white));
                        break;
                }
                holder.name.setText(bean.nickname);
                // 贡献值
                String mCountText = bean.contribution + "";
                String mFenUnit = mCountText + mContext.getString(R.string.st_hmm_text6004);
                SpannableStringBuilder builder = new SpannableStringBuilder(mFenUnit);
                builder.setSpan(new ForegroundColorSpan(0xFFFF4777),
                        mFenUnit.indexOf(mCountText),
                        mFenUnit.indexOf(mCountText) + mCountText.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.contribution.setText(builder);
                // The avatar URL is built from the user id plus this window's timestamp, and
                // getListOption supplies the default avatar while loading and for empty or failing
                // URLs.
                ImageLoader.getInstance().displayImage(
                        Urls.getBCSHeaderUrl(String.valueOf(bean.id)) + "&timestamp=" + timeStamp, holder.head,
                        mDisplayImageOptions);

                // The follow button is hidden on the viewer's own row, and attentionClick also
                // refuses a self-follow with a toast.
                if (bean.id == UserManager.getInstance().getUserId()) {
                    holder.tv_attention.setVisibility(View.GONE);
                } else {
                    holder.tv_attention.setVisibility(View.VISIBLE);
                }

                //添加属性
                if (bean.relation == 2 || bean.relation == 3) {
                    holder.tv_attention.setText(mContext.getString(R.string.st_hmm_text4070));
                    holder.tv_attention.setBackgroundColor(mContext.getResources().getColor(
                            R.color.transparent));
                    holder.tv_attention.setTextColor(mContext.getResources().getColor(
                            R.color.c_text_input1));
                } else {
                    holder.tv_attention.setText(mContext.getString(R.string.st_hmm_text4288));
                    holder.tv_attention.setBackgroundResource(R.drawable.bg_shape_fans);
                    holder.tv_attention.setTextColor(mContext.getResources().getColor(
                            R.color.tv_color29));
                }

                // A new listener is attached on each bind so it captures the entry now at this
                // position, not the one the recycled row showed before.
                holder.tv_attention.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        attentionClick(bean);
                    }
                });
            }
            return view;
        }
    };


    public ContributionListCtrl(View showParent, RoomMsgHandler roomMsgHandler) {
        // Width is the shorter screen side and height the longer, so a 1080 by 1920 screen gives a
        // 1080 by 1920 window in either orientation.
        super(showParent, R.layout.liveroom_contribution_list_vertical,
                R.style.baseplayer_anim_bottom, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                Math.min(showParent.getContext().getResources().getDisplayMetrics().heightPixels,
                        showParent.getContext().getResources().getDisplayMetrics().widthPixels),
                Math.max(showParent.getContext().getResources().getDisplayMetrics().heightPixels,
                        showParent.getContext().getResources().getDisplayMetrics().widthPixels));
        mVShowParent =  showParent;
        setBackgroundDrawable(new ColorDrawable(0)); //点击外面可以消失
        setOutsideTouchable(true);
        setTouchable(true);
        View v = getContentView();

        mVLstMic = (ListView) v.findViewById(R.id.mic_list);
        mVClose = v.findViewById(R.id.cacel);

        mVClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mVLstMic.setOnItemClickListener(mOnItemClickListener);

        mDisplayImageOptions = getListOption();
        mRoomMsgHandler = roomMsgHandler;
        mVLstMic.setAdapter(mAdapter);
        setFocusable(true);

        // Fixes the avatar URL suffix for the lifetime of this window.
        timeStamp = System.currentTimeMillis();
    }

    /**
     * Shared avatar options. The default avatar stands in while loading and on empty or failed
     * URLs. Images are cached in memory and on disk and decoded as RGB_565 at two bytes per pixel.
     * A recycled view keeps its previous image until the new one loads.
     */
    public static DisplayImageOptions getListOption() {

        int icon = R.drawable.ic_my_touxiang;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(icon).showImageForEmptyUri(icon)
                .showImageOnFail(icon).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .resetViewBeforeLoading(false).build();

        return options;
    }

    // 加载贡献列表
    private void loadContributionList() {
        mIsMicJoining = true;
        // 未设置房间ID时先从房间信息中取
        if (roomId<=0 && mRoomMsgHandler.getRoomBean()!=null)
            roomId = mRoomMsgHandler.getRoomBean().id;
        // The request carries the room and the viewer's user id. A reply with no entries keeps the
        // rows already shown and only zeroes mUtcRefresh, so the next show() retries.
        LiveRoomUtil.getContributionList(roomId, UserManager.getInstance().getUserId(),
                new VolleyRequest.IVolleyResListener<ContributionModel>() {
                    @Override
                    public void onSuccess(ContributionModel result) {
                        if (result != null && result.list != null && result.list.size() > 0) {
                            // 设置贡献列表
                            setList(result.list);
                        } else {
                            mUtcRefresh = 0;
                        }
                        mIsMicJoining = false;
                    }

                    @Override
                    public void onError() {
                        // Zeroing the refresh time makes the next show() reload at once, since the
                        // elapsed time then exceeds three minutes.
                        mUtcRefresh = 0;
                        mIsMicJoining = false;
                    }
                });

    }

    // 设置列表
    private void setList(List<ContributionModel.Entry> users){

        // A null list clears the current rows; otherwise the reply's list becomes mData itself.
        if (null == users) mData.clear();
        else mData = users;

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws first so any relation changes made since the last show appear, then reloads only if
     * more than 180000 ms have passed since the last refresh. mUtcRefresh starts at 0, so the
     * first show always loads.
     */
    @Override
    public synchronized void show() {

        // 重新生效
        mAdapter.notifyDataSetChanged();

        // 在此进行刷新
        if ((System.currentTimeMillis() - mUtcRefresh) > 3 * 60 * 1000)
            refresh();
        super.show();
    }

    // 刷新
    public void refresh() {
        // The time is recorded before the in-flight check, so a call during a pending load still
        // counts as a refresh and delays the next automatic one.
        mUtcRefresh = System.currentTimeMillis();
        if (!mIsMicJoining) {
            mIsMicJoining = true;
            loadContributionList();
        }
    }

    /**
     * Sets the room used by later loads; a value of 0 or below makes loadContributionList fall
     * back to the room handler.
     */
    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    /**
     * Child views of one row, cached in the row's tag.
     */
    private class ItemHolder {
        TextView index;
        CircleImageView head;
        TextView name;
        TextView contribution;
        public TextView tv_attention;// 关注
    }

    /**
     * Follows only users whose relation is 0 or 1, and entries already at 2 or 3 are left
     * unchanged. The viewer's own id, compared as strings, produces a toast instead.
     */
    private void attentionClick(ContributionModel.Entry bean) {

        if (bean != null) {
            String id = String.valueOf(bean.id);
            // 不能关注自己
            if (id.equals(String.valueOf(UserManager.getInstance().getUserId())))
                DMG.showNoamlToast("自己不能关注自己哦");
            else {
                if (bean.relation == 0 || bean.relation == 1) {
                    attentionTask("0", id, bean);// 关注
                }
            }
        }
    }

    // 关注和取消关注
    private void attentionTask(final String remark, final String byUserId, final ContributionModel.Entry bean) {
        // Remark 0 follows and anything else unfollows, and this class only passes 0. On retcode 0
        // it toasts, posts an EventAction carrying the target id on the default EventBus, sets the
        // entry's relation to 2 or 0 and redraws. Codes -1 and -2 get their own toasts and other
        // codes show nothing. A null reply shows a generic error, and onError does nothing.
        UserUtilVolley.focus(remark, String.valueOf(UserManager.getInstance().getUserId()), byUserId, AppApplication.getInstance(),
                new VolleyRequest.IVolleyResListener<ModifyPwdModel>() {
                    @Override
                    public void onSuccess(ModifyPwdModel result) {

                        if (result != null) {
                            int state = result.retcode;
                            if (state == 0) {
                                if ("0".equals(remark)) {
                                    DMG.showNoamlToast(AppApplication.getInstance().getString(R.string.st_hmm_text4073));
                                    Intent intent = new Intent();
                                    intent.putExtra("userid", byUserId);
                                    EventBus.getDefault().post(new EventAction(intent, "e_message_im_attension_success"));
                                    bean.relation=2;
                                } else {
                                    DMG.showNoamlToast(AppApplication.getInstance().getString(R.string.st_hmm_text4081));
                                    Intent intent = new Intent();
                                    intent.putExtra("userid", byUserId);
                                    EventBus.getDefault().post(new EventAction(intent, "e_message_im_cancel_attension_success"));
                                    bean.relation=0;
                                }
                                mAdapter.notifyDataSetChanged();
                            } else if (state == -1) {
                                DMG.showNoamlToast(AppApplication.getInstance().getString(R.string.st_hmm_text4075));
                            } else if (state == -2) {
                                DMG.showNoamlToast(AppApplication.getInstance().getString(R.string.st_hmm_text4076));
                            }
                        } else {
                            DMG.showNoamlToast(AppApplication.getInstance().getString(R.string.st_hmm_text4083));
                        }
                    }

                    @Override
                    public void onError() {

                    }
                }
        );
    }
}
