/*
 * Builds the popup in which the room's anchor manages the mic queue and invites guests to the mic.
 * There are two panels: the mic queue read from RoomMsgHandler, and a user search. A tap on a row
 * in either list goes to clickPerson. It uses the handler's state to choose between breaking a
 * live mic, cancelling a pending invite or sending a new invite, and the server callbacks then
 * update the handler and refresh both adapters. The mic toggle, clear and search actions show the
 * loading view first, and every click handler ignores taps while that view is visible. Each
 * successful invite also posts a 40-second timeout runnable on the SWToast handler. These
 * runnables are tracked in mRunnables under this object's monitor, and one is dropped when its
 * invite is cancelled or when it fires.
 */
package com.base.live.horizontal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.base.live.data.LiveRoomUtil;
import com.base.live.data.RoomMsgHandler;
import com.base.live.model.MicStatusBean;
import com.base.live.model.SearchUserModel;
import com.base.player.base.PlayerCtrlPopWnd;
import com.base.util.SWToast;
import com.base.util.Tools;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.http.volley.VolleyRequest.IVolleyResListener;
import com.telnozo.starfactory.user.model.BaseResultSZ;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens from the right edge of showParent and keeps the mic list and search list in one content
 * view, showing one panel at a time by switching their visibility.
 */
public class MicSearchCtrl extends PlayerCtrlPopWnd
{
    private Button mVBtnMicOpenClose = null;
    private Button mVBtnInvite = null;
    private Button mVBtnSearchTo = null;
    private TextView mVTxtClear = null;

    private TextView mVTxtSearchResult = null;
    private EditText mVEdit = null;
    private View mVSearchBack = null;
    private View mVLoading = null;
    private View mVParentMic = null;
    private View mVParentSearch = null;
    private ListView mVLstMic = null;
    private ListView mVLstSearch = null;

    /**
     * checkMicList replaces this list with the one RoomMsgHandler.getMicList returns, so the mic
     * adapter reads whatever list the handler holds at the moment.
     */
    private List<UserInfo> mDataMic = new ArrayList<UserInfo>();
    /**
     * Cleared before each search starts and replaced by the server's list when a search returns
     * results.
     */
    private List<SearchUserModel.Entry> mDataSearch = new ArrayList<SearchUserModel.Entry>();

    private DisplayImageOptions mDisplayImageOptions = null;
    private RoomMsgHandler mRoomMsgHandler = null;

    private Animation mAnimationLoading = null;

    /**
     * Holds the pending invite timeouts. Reads and changes are guarded by this instance's monitor,
     * which addInviteRunnable, both removeInviteRunnable overloads and RunnableInviteTimeOut.run
     * all lock.
     */
    private List<RunnableInviteTimeOut> mRunnables = new ArrayList<RunnableInviteTimeOut>();

    /**
     * Draws the mic queue, where each row has a rank badge, an avatar, a nickname and an
     * underlined action link whose text depends on the user's mic state.
     */
    private BaseAdapter mAdapterMic = new BaseAdapter()
    {
        @Override
        public int getCount() {
            return mDataMic.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            if (null == convertView) {
                convertView = LayoutInflater.from(mVLstMic.getContext()).inflate(R.layout.liverecord_mic_list_item, null);
                holder = new ItemHolder();
                holder.index = (TextView) convertView.findViewById(R.id.index);
                holder.head = (CircleImageView) convertView.findViewById(R.id.head);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.action = (TextView) convertView.findViewById(R.id.action);
                holder.action.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                holder.action.getPaint().setAntiAlias(true);//抗锯齿
                holder.action.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The loading view is visible while a request is in flight, so taps are
                        // ignored until its callback hides the view.
                        if (mVLoading.getVisibility() != View.VISIBLE) {
                            int index = -1;
                            if (null != v.getTag()) {
                                index = (Integer) v.getTag();
                            }
                            // The tag holds the row position set during binding. The size check
                            // covers a tap on a recycled view after the list has shrunk.
                            if (-1 != index && index < mDataMic.size()) {
                                clickPerson(mDataMic.get(index));
                            }
                        }
                    }
                });
                convertView.setTag(holder);
            }
            else {
                holder = (ItemHolder) convertView.getTag();
            }

            // The list can be replaced by checkMicList between notify and redraw, so positions
            // past the end are left unbound.
            if (position < mDataMic.size()) {
                UserInfo bean = mDataMic.get(position);
                // The first three rows get their own badge backgrounds and the rest share one. For
                // example, position 0 shows "1" on the index1 background and position 5 shows "6"
                // on the default background.
                switch (position) {
                    case 0:
                        holder.index.setBackgroundResource(R.drawable.liveroom_mic_list_item_index1_bg);
                        break;
                    case 1:
                        holder.index.setBackgroundResource(R.drawable.liveroom_mic_list_item_index2_bg);
                        break;
                    case 2:
                        holder.index.setBackgroundResource(R.drawable.liveroom_mic_list_item_index3_bg);
                        break;
                    default:
                        holder.index.setBackgroundResource(R.drawable.liveroom_mic_list_item_index_bg);
                        break;
                }
                holder.index.setText((position + 1) + "");
                // The position is set again on every bind, so a recycled view's click listener
                // always indexes the row it now shows.
                holder.action.setTag(position);

                // The label is chosen in the same order clickPerson uses (on mic, then inviting,
                // then neither), so the text always names the action a tap will perform.
                if (mRoomMsgHandler.isMicing(bean)) {
                    holder.action.setText(R.string.weilive_record_miclist_break);
                }
                else if (mRoomMsgHandler.isInviting(bean)) {
                    holder.action.setText(R.string.weilive_record_miclist_cancel);
                }
                else {
                    holder.action.setText(R.string.weilive_record_miclist_accept);
                }

                holder.name.setText(bean.nickname);
                ImageLoader.getInstance().displayImage(bean.photo, holder.head, mDisplayImageOptions);
            }

            return convertView;
        }
    };

    /**
     * Draws the search results with the same ItemHolder but without the rank badge. The link's
     * text and colours depend on the user's online flag and mic state.
     */
    private BaseAdapter mAdapterSearch = new BaseAdapter()
    {
        @Override
        public int getCount() {
            return mDataSearch.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            if (null == convertView) {
                // The mic list's context is used for inflating because both lists live in the same
                // popup content view.
                convertView = LayoutInflater.from(mVLstMic.getContext()).inflate(R.layout.liverecord_search_list_item, null);
                holder = new ItemHolder();
                holder.head = (CircleImageView) convertView.findViewById(R.id.head);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.action = (TextView) convertView.findViewById(R.id.action);
                holder.action.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                holder.action.getPaint().setAntiAlias(true);//抗锯齿
                holder.action.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mVLoading.getVisibility() != View.VISIBLE) {
                            int index = -1;
                            if (null != v.getTag()) {
                                index = (Integer) v.getTag();
                            }
                            if (-1 != index) {
                                SearchUserModel.Entry roomBean = mDataSearch.get(index);
                                // The search entry's id is numeric and is compared with the
                                // anchor's own id. A tap on the anchor's own row shows a toast and
                                // sends no request.
                                if (roomBean.id != mRoomMsgHandler.getUserId()) {
                                    UserInfo userInfo = new UserInfo();
                                    userInfo.nickname = roomBean.nickname;
                                    // UserInfo.id is a String, so the numeric id is turned into
                                    // text here, and clickPerson parses it back with Long.valueOf.
                                    userInfo.id = roomBean.id + "";
                                    userInfo.photo = roomBean.photo;
                                    clickPerson(userInfo);
                                }
                                else {
                                    SWToast.getToast().toast("不能对自己进行操作！", true);
                                }
                            }
                        }
                    }
                });
                convertView.setTag(holder);
            }
            else {
                holder = (ItemHolder) convertView.getTag();
            }

            if (position < mDataSearch.size()) {
                SearchUserModel.Entry roomBean = mDataSearch.get(position);
                // A UserInfo is built from the entry so that isMicing and isInviting get the same
                // kind of object the mic list passes them.
                UserInfo userInfo = new UserInfo();
                userInfo.nickname = roomBean.nickname;
                userInfo.id = roomBean.id + "";
                userInfo.photo = roomBean.photo;
                holder.action.setTag(position);

                // Only online == 1 gives the accent link colour and a clickable link. Any other
                // value greys out both texts and turns off clicks on the link.
                if (roomBean.online == 1) {
                    holder.name.setTextColor(0xffb3b2b2);
                    holder.action.setTextColor(0xffff4777);
                    holder.action.setClickable(true);
                }
                else {
                    holder.name.setTextColor(0xff999999);
                    holder.action.setTextColor(0xff999999);
                    holder.action.setClickable(false);
                }

                if (mRoomMsgHandler.isMicing(userInfo)) {
                    holder.action.setText(R.string.weilive_record_miclist_break);
                }
                else if (mRoomMsgHandler.isInviting(userInfo)) {
                    holder.action.setText(R.string.weilive_record_miclist_cancel);
                }
                else {
                    holder.action.setText(R.string.weilive_record_miclist_invite);
                }

                holder.name.setText(userInfo.nickname);
                ImageLoader.getInstance().displayImage(userInfo.photo, holder.head, mDisplayImageOptions);
            }

            return convertView;
        }
    };

    /**
     * The width comes from a dimension resource, and the height is the smaller screen side, so it
     * stays the same in either orientation. For example, a 1920x1080 display gives a height of
     * 1080.
     */
    public MicSearchCtrl(View showParent, RoomMsgHandler roomMsgHandler) {
        super(showParent, R.layout.liverecord_mic_search_list, R.style.baseplayer_anim_right, Gravity.RIGHT | Gravity.CENTER_VERTICAL,
                showParent.getResources().getDimensionPixelSize(R.dimen.liveroom_mic_list_width),
                (int) Math.min(
                        showParent.getResources().getDisplayMetrics().heightPixels,
                        showParent.getResources().getDisplayMetrics().widthPixels
                ));

        // PopupWindow needs a non-null background drawable to react to outside touches, so a
        // transparent ColorDrawable is used.
        setBackgroundDrawable(new ColorDrawable(0));

        setOutsideTouchable(true);
        setTouchable(true);

        View v = getContentView();

        mRoomMsgHandler = roomMsgHandler;

        mVParentMic = v.findViewById(R.id.mic_list_parent);
        mVParentSearch = v.findViewById(R.id.search_list_parent);
        mVBtnMicOpenClose = (Button) v.findViewById(R.id.mic_open);
        mVBtnInvite = (Button) v.findViewById(R.id.mic_invest);
        mVTxtClear = (TextView) v.findViewById(R.id.mic_list_clear);
        mVTxtClear.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mVTxtClear.getPaint().setAntiAlias(true);

        mVTxtSearchResult = (TextView) v.findViewById(R.id.search_result);

        mVLstMic = (ListView) v.findViewById(R.id.mic_list);

        mVEdit = (EditText) v.findViewById(R.id.edit);
        mVBtnSearchTo = (Button) v.findViewById(R.id.search_to);
        mVSearchBack = v.findViewById(R.id.search_back);
        mVLoading = v.findViewById(R.id.loading);
        mVLstSearch = (ListView) v.findViewById(R.id.search_list);

        mVBtnMicOpenClose.setOnClickListener(mOnClickListener);
        mVBtnSearchTo.setOnClickListener(mOnClickListener);
        mVSearchBack.setOnClickListener(mOnClickListener);
        mVBtnInvite.setOnClickListener(mOnClickListener);
        mVBtnSearchTo.setOnClickListener(mOnClickListener);
        mVTxtClear.setOnClickListener(mOnClickListener);

        // A single options object is shared by both adapters for every avatar load.
        mDisplayImageOptions = MicSearchCtrl.getListOption();

        mVLstMic.setAdapter(mAdapterMic);
        mVLstSearch.setAdapter(mAdapterSearch);

        mAnimationLoading = AnimationUtils.loadAnimation(v.getContext(), R.anim.loading);

        // The button label and the mic list are synced from RoomMsgHandler once at construction.
        // show refreshes the adapters again later.
        checkMicOpen();
        checkMicList();

        // Focus is needed so the search EditText can take keyboard input inside the popup.
        setFocusable(true);

        // The soft keyboard opened for the search box would otherwise stay up after the popup
        // closes.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                Tools.hideInputMethod(mVEdit);
            }
        });
    }

    /**
     * Posts the timeout 40 * 1000 = 40000 ms after a successful invite and records it so a cancel
     * can remove it before it runs.
     */
    private synchronized void addInviteRunnable(String name, long id) {
        RunnableInviteTimeOut r = new RunnableInviteTimeOut(name, id);
        mRunnables.add(r);
        SWToast.getToast().getHandler().postDelayed(r, 40 * 1000);
    }

    /**
     * Removes the head entry until the list is empty, unposting each runnable from the SWToast
     * handler so no timeout fires later.
     */
    public synchronized void removeInviteRunnable() {
        while (mRunnables.size() > 0) {
            SWToast.getToast().getHandler().removeCallbacks(mRunnables.get(0));
            mRunnables.remove(0);
        }
    }

    /**
     * Only the first runnable with a matching id is removed and unposted. If the same user has
     * two, any later one stays scheduled.
     */
    public synchronized void removeInviteRunnable(long id) {
        RunnableInviteTimeOut rev = null;
        for (RunnableInviteTimeOut r : mRunnables) {
            if (r.id == id) {
                rev = r;
                break;
            }
        }

        if (null != rev) {
            mRunnables.remove(rev);
            SWToast.getToast().getHandler().removeCallbacks(rev);
        }
    }


    /**
     * Shows the same default avatar while loading, for an empty URI and on failure. RGB_565
     * decodes without alpha at two bytes per pixel, and memory and disk caching are both on.
     */
    public static DisplayImageOptions getListOption() {
        DisplayImageOptions options = new Builder()
                .showImageOnLoading(R.drawable.ic_my_touxiang) // resource or drawable
                .showImageForEmptyUri(R.drawable.ic_my_touxiang) // resource or drawable
                .showImageOnFail(R.drawable.ic_my_touxiang) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .resetViewBeforeLoading(false)
                .build();
        return options;
    }

    /**
     * The visibility of this view also acts as the busy flag that every click handler checks
     * before doing anything.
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
     * Sets the button to the action a tap will take: the close label while the mic list is open
     * and the open label while it is closed. It also enables the button again.
     */
    public void checkMicOpen() {
        mVBtnMicOpenClose.setEnabled(true);
        if (mRoomMsgHandler.isMicOpen()) {
            mVBtnMicOpenClose.setText(R.string.weilive_record_miclist_close);
        }
        else {
            mVBtnMicOpenClose.setText(R.string.weilive_record_miclist_open);
        }
    }

    /**
     * Re-reads the handler's list and posts an EventBus event. Its "IsMicNull" extra is true when
     * the list is non-null and has at least one entry, and false when it is null or empty.
     */
    public void checkMicList() {
        mDataMic = mRoomMsgHandler.getMicList();
        mAdapterMic.notifyDataSetChanged();

        Intent intent = new Intent();
        intent.putExtra("IsMicNull", null != mDataMic && mDataMic.size() > 0);
        EventBus.getDefault().post(new EventAction(intent, "e_message_live_mic_status"));
    }

    /**
     * Hides the loading view, re-reads the mic list and redraws the search rows, whatever the
     * value of success.
     */
    public void micInviteDone(boolean success) {
        hideLoading();
        checkMicList();
        mAdapterSearch.notifyDataSetChanged();
    }

    /**
     * Both adapters are refreshed before showing because invites, mic state or timeouts may have
     * changed in RoomMsgHandler while the popup was hidden.
     */
    @Override
    public synchronized void show() {
        mAdapterMic.notifyDataSetChanged();
        mAdapterSearch.notifyDataSetChanged();
        super.show();
    }

    /**
     * Shared handler for the popup's buttons. Nothing happens while the loading view is visible,
     * which stops a second request from starting over one in flight.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mVLoading.getVisibility() != View.VISIBLE) {
                switch (v.getId()) {
                    case R.id.mic_open:
                        // The flag is flipped before the request is sent. A reply with a non-zero
                        // retcode or a network error flips it back.
                        mRoomMsgHandler.setMicOpen(!mRoomMsgHandler.isMicOpen());
                        showLoading();
                        // The flag has already been flipped, so true here means the user asked to
                        // open the list and micListOpen is sent.
                        if (mRoomMsgHandler.isMicOpen()) {
                            micListOpen(mRoomMsgHandler.getUserId());
                        }
                        else {
                            micListClose(mRoomMsgHandler.getUserId());
                        }
                        break;
                    case R.id.mic_invest:
                        // Switches to the search panel and redraws it so its action labels match
                        // the current mic state.
                        mVParentMic.setVisibility(View.GONE);
                        mVParentSearch.setVisibility(View.VISIBLE);
                        mAdapterSearch.notifyDataSetChanged();
                        break;
                    case R.id.mic_list_clear:
                        // Nothing is sent when the local list is empty, so the loading view only
                        // appears when a clear request actually goes out.
                        if (mDataMic.size() > 0) {
                            showLoading();
                            micListClear(mRoomMsgHandler.getUserId());
                        }
                        break;
                    case R.id.search_back:
                        Tools.hideInputMethod(mVEdit);
                        mVParentSearch.setVisibility(View.GONE);
                        mVParentMic.setVisibility(View.VISIBLE);
                        // The mic list is re-read on return because invites made from the search
                        // panel may have changed it.
                        checkMicList();
                        break;
                    case R.id.search_to: {
                        // An empty key sends no request. Otherwise the old results and message are
                        // cleared first so stale rows don't show while the new search runs.
                        String key = mVEdit.getText().toString();
                        if (!TextUtils.isEmpty(key)) {
                            Tools.hideInputMethod(mVEdit);
                            showLoading();
                            mVTxtSearchResult.setVisibility(View.GONE);
                            mVTxtSearchResult.setText("");
                            mDataSearch.clear();
                            mAdapterSearch.notifyDataSetChanged();
                            searchUser(key);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    /**
     * The toast and dismiss happen before the request. The branch order (on mic, then inviting,
     * then neither) matches the label chosen in both adapters. userInfo.id must parse as a long
     * for any branch.
     */
    private void clickPerson(UserInfo userInfo) {
        if (null != userInfo) {
            ToastActionStatus(userInfo);
            if (mRoomMsgHandler.isMicing(userInfo)) {
                micBreak(mRoomMsgHandler.getUserId(), Long.valueOf(userInfo.id), userInfo);
            }
            else if (mRoomMsgHandler.isInviting(userInfo)) {
                micInviteCancel(mRoomMsgHandler.getUserId(), Long.valueOf(userInfo.id), userInfo);
            }
            else {
                // New invites always pass true for the video flag.
                micInvite(mRoomMsgHandler.getUserId(), Long.valueOf(userInfo.id), true, userInfo);
            }
        }
    }

    /**
     * Builds the toast from the same state checks clickPerson makes, filling the user's nickname
     * into the matching string, and then dismisses the popup.
     */
    private void ToastActionStatus(UserInfo userInfo) {
        if (userInfo != null) {
            if (mRoomMsgHandler.isMicing(userInfo)) {
                SWToast.getToast().toast(mVLstMic.getContext().getString(R.string.liveroom_mic_disconnect_1, userInfo.nickname), false);
            }
            else if (mRoomMsgHandler.isInviting(userInfo)) {
                SWToast.getToast().toast(mVLstMic.getContext().getString(R.string.liveroom_mic_disconnect_2, userInfo.nickname), false);
            }
            else {
                SWToast.getToast().toast(mVLstMic.getContext().getString(R.string.liveroom_mic_disconnect_3, userInfo.nickname), false);
            }
            dismiss();
        }
    }

    /**
     * A successful break removes the user from the mic state and then chains micInviteCancel,
     * whose callback refreshes the list and hides the loading view. So a break sends two requests
     * in a row.
     */
    private void micBreak(final long anchorId, final long userId, final UserInfo userInfo) {
        LiveRoomUtil.micBreak(anchorId, userId, new IVolleyResListener<MicStatusBean>() {

            @Override
            public void onSuccess(MicStatusBean result) {
                if (result != null && result.retcode == 0) {
                    mRoomMsgHandler.removeMicing(userInfo);
                    micInviteCancel(anchorId, userId, userInfo);
                }
            }

            @Override
            public void onError() {
                checkMicList();
                hideLoading();
            }
        });
    }

    /**
     * On success the user is dropped from the inviting state and their 40-second timeout is
     * unposted. The list and loading view are refreshed on every outcome.
     */
    private void micInviteCancel(final long anchorId, final long userId, final UserInfo userInfo) {
        LiveRoomUtil.micInviteCancel(anchorId, userId, new IVolleyResListener<MicStatusBean>() {

            @Override
            public void onSuccess(MicStatusBean result) {
                if (result != null && result.retcode == 0) {
                    mRoomMsgHandler.removeInviting(userInfo);
                    removeInviteRunnable(Long.valueOf(userInfo.id));
                }
                checkMicList();
                hideLoading();
            }

            @Override
            public void onError() {
                checkMicList();
                hideLoading();
            }
        });
    }

    /**
     * On success the user is marked as inviting and a timeout is scheduled under their nickname
     * and numeric id. Any non-zero retcode, null reply or network error shows the invite-failed
     * toast.
     */
    private void micInvite(long anchorId, long userId, boolean video, final UserInfo userInfo) {
        LiveRoomUtil.micInvite(anchorId, userId, video, new IVolleyResListener<MicStatusBean>() {

            @Override
            public void onSuccess(MicStatusBean result) {
                if (result != null && result.retcode == 0) {
                    mRoomMsgHandler.addInviting(userInfo);
                    addInviteRunnable(userInfo.nickname, Long.valueOf(userInfo.id));
                }
                else {
                    SWToast.getToast().toast(R.string.liveroom_invite_fail, true);
                }
                checkMicList();
                hideLoading();
            }

            @Override
            public void onError() {
                checkMicList();
                hideLoading();
                SWToast.getToast().toast(R.string.liveroom_invite_fail, true);
            }
        });
    }

    /**
     * The click handler has already set the flag to open. A non-zero retcode, null reply or
     * network error flips it back, and checkMicOpen then relabels the button from the final state.
     */
    private void micListOpen(long id) {
        LiveRoomUtil.micListOpen(id, new IVolleyResListener<BaseResultSZ>() {

            @Override
            public void onSuccess(BaseResultSZ result) {
                if (result != null && result.retcode == 0) {
                    SWToast.getToast().toast(R.string.weilive_record_miclist_open_success, true);
                }
                else {
                    mRoomMsgHandler.setMicOpen(!mRoomMsgHandler.isMicOpen());
                    SWToast.getToast().toast(R.string.weilive_record_miclist_open_fail, true);
                }
                checkMicOpen();
                hideLoading();
            }

            @Override
            public void onError() {
                mRoomMsgHandler.setMicOpen(!mRoomMsgHandler.isMicOpen());
                checkMicOpen();
                hideLoading();
            }
        });
    }

    /**
     * Works the same way as micListOpen, with the flag already set to closed before the request.
     * Failure flips it back to open before the button is relabelled.
     */
    private void micListClose(long id) {
        LiveRoomUtil.micListClose(id, new IVolleyResListener<BaseResultSZ>() {

            @Override
            public void onSuccess(BaseResultSZ result) {
                if (result != null && result.retcode == 0) {
                    SWToast.getToast().toast(R.string.weilive_record_miclist_close_success, true);
                }
                else {
                    mRoomMsgHandler.setMicOpen(!mRoomMsgHandler.isMicOpen());
                    SWToast.getToast().toast(R.string.weilive_record_miclist_close_fail, true);
                }
                checkMicOpen();
                hideLoading();
            }

            @Override
            public void onError() {
                mRoomMsgHandler.setMicOpen(!mRoomMsgHandler.isMicOpen());
                checkMicOpen();
                hideLoading();
            }
        });
    }

    /**
     * Only a zero retcode empties the handler's list and refreshes the panel. On failure or error
     * the local list is left as it was.
     */
    private void micListClear(long id) {
        LiveRoomUtil.micListClear(id, new IVolleyResListener<BaseResultSZ>() {

            @Override
            public void onSuccess(BaseResultSZ result) {
                if (result != null && result.retcode == 0) {
                    SWToast.getToast().toast(R.string.weilive_record_miclist_clear_success, true);
                    mRoomMsgHandler.setMicList(new ArrayList<UserInfo>());
                    checkMicList();
                }
                else {
                    SWToast.getToast().toast(R.string.weilive_record_miclist_clear_fail, true);
                }
                hideLoading();
            }

            @Override
            public void onError() {
                hideLoading();
            }
        });
    }

    /**
     * Handles three outcomes: results shown in the list, a no-data message when the result is
     * missing or empty, and a failure message for any non-zero retcode or null reply. A network
     * error only hides the loading view.
     */
    private void searchUser(String key) {
        LiveRoomUtil.searchUser(key, new IVolleyResListener<SearchUserModel>() {

            @Override
            public void onSuccess(SearchUserModel result) {
                if (result != null && result.retcode == 0) {
                    // A null result object, a null list or an empty list all lead to the same
                    // no-data message.
                    if (null == result.result || null == result.result.list || result.result.list.size() == 0) {
                        mVTxtSearchResult.setText(R.string.weilive_record_search_nodata);
                        mVTxtSearchResult.setVisibility(View.VISIBLE);
                        mVLstSearch.setVisibility(View.GONE);
                    }
                    else {
                        mVTxtSearchResult.setVisibility(View.GONE);
                        mVLstSearch.setVisibility(View.VISIBLE);
                        mDataSearch = result.result.list;
                        mAdapterSearch.notifyDataSetChanged();
                    }
                }
                else {
                    mVTxtSearchResult.setText(R.string.weilive_record_search_fail);
                    mVTxtSearchResult.setVisibility(View.VISIBLE);
                    mVLstSearch.setVisibility(View.GONE);
                }
                hideLoading();
            }

            @Override
            public void onError() {
                hideLoading();
            }
        });
    }

    /**
     * Caches a row's child views in the convertView tag. index stays null for search rows because
     * their layout isn't asked for it.
     */
    private class ItemHolder
    {
        TextView index;
        CircleImageView head;
        TextView name;
        TextView action;
    }

    /**
     * Runs 40 seconds after a successful invite unless removeInviteRunnable unposts it first, and
     * drops that user's inviting state.
     */
    private class RunnableInviteTimeOut implements Runnable
    {
        public String name = "";
        public long id = 0;

        public RunnableInviteTimeOut(String name, long id) {
            this.name = name;
            this.id = id;
        }

        @Override
        public void run() {
            // Removes itself under the same monitor that guards addInviteRunnable and
            // removeInviteRunnable, so it can't clash with a cancel that is walking the list.
            synchronized (MicSearchCtrl.this) {
                mRunnables.remove(this);
            }
            // Only the id is filled in before the object is passed to removeInviting.
            UserInfo userInfo = new UserInfo();
            userInfo.id = id + "";
            mRoomMsgHandler.removeInviting(userInfo);
            mAdapterMic.notifyDataSetChanged();
            mAdapterSearch.notifyDataSetChanged();
            // An empty name skips the toast, although the inviting state and both lists have
            // already been updated above.
            if (!TextUtils.isEmpty(name)) {
                String text1 = name;
                String text2 = mVShowParent.getResources().getString(R.string.liveroom_invite_timeout);
                // The nickname and the timeout text are joined, with the nickname in the timeout
                // colour and the rest in white. For example, a 3-character name followed by an
                // n-character message gets spans [0,3) and [3,3+n).
                SpannableStringBuilder builder = new SpannableStringBuilder(text1 + text2);
                //改变选中文字的颜色
                builder.setSpan(
                        new ForegroundColorSpan(mVShowParent.getResources().getColor(R.color.mic_invite_timeout)),
                        0,
                        text1.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                builder.setSpan(
                        new ForegroundColorSpan(Color.WHITE),
                        text1.length(),
                        text1.length() + text2.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                SWToast.getToast().toast(builder, true);
            }
        }

    }
}
