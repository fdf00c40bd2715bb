/*
 * Runs a bottom popup through which the current user manages a live room's co-streaming (mic)
 * queue and searches for users to invite. Two screens share the popup, the queue list and the
 * search list, and only one is visible at a time. Both adapters read their rows from mDataMic and
 * mDataSearch and ask the shared RoomMsgHandler whether each user is connected, invited or
 * neither. A tap shows a loading overlay and starts a LiveRoomUtil request, and the callback then
 * updates the handler's state, refreshes the lists and hides the overlay. Each successful invite
 * also starts a 40-second timeout that withdraws the invite locally unless it is removed first.
 */
package com.base.live.vertical;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.base.live.data.LiveRoomUtil;
import com.base.live.data.RoomMsgHandler;
import com.base.live.model.MicStatusBean;
import com.base.live.model.SearchUserModel;
import com.base.live.model.SearchUserModel.Entry;
import com.base.player.base.PlayerCtrlPopWnd;
import com.base.util.SWToast;
import com.base.util.Tools;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.user.model.BaseResultSZ;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 连麦列表与用户搜索面板
 **/
public class MicSearchCtrl extends PlayerCtrlPopWnd {

    /**
     * Container of the queue screen; its visibility is swapped with mVParentSearch so that only
     * one screen is shown.
     */
    private View mVParentMic;
    private View mVParentSearch;
    private Button mVBtnMicOpenClose = null;
    private Button mVBtnInvite = null;
    private View mVSearchTo = null;
    private TextView mVTxtClear = null;
    private TextView mVTxtSearchResult = null;
    private EditText mVEdit = null;
    private View mVSearchBack = null;
    /**
     * Loading overlay. Its visibility serves as the busy flag: each click handler returns early
     * while it is visible, so the buttons here start one request at a time.
     */
    private View mVLoading = null;
    private View mVLoadingParent = null;
    private ListView mVLstMic = null;
    private ListView mVLstSearch = null;
    /**
     * Rows of the queue list. checkMicList replaces this reference with the handler's list, so row
     * indices are looked up again at click time rather than kept.
     */
    private List<UserInfo> mDataMic = new ArrayList<UserInfo>();
    /**
     * Rows of the search list; cleared before each search and replaced by the result list when a
     * search succeeds.
     */
    private List<Entry> mDataSearch = new ArrayList<Entry>();
    private DisplayImageOptions mDisplayImageOptions = null;
    private RoomMsgHandler mRoomMsgHandler = null;
    private Animation mAnimationLoading = null;
    /**
     * Pending invite timeouts, one per successful invite. Adding, removing and running them all
     * synchronize on this object.
     */
    private List<RunnableInviteTimeOut> mRunnables = new ArrayList<RunnableInviteTimeOut>();

    public MicSearchCtrl(View showParent, RoomMsgHandler roomMsgHandler) {
        // The width is the shorter screen side, so a 1080x1920 screen gives 1080 in either
        // orientation; the height comes from a fixed dimension resource.
        super(showParent, R.layout.liverecord_mic_search_list_vertical, R.style.baseplayer_anim_bottom, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Math.min(showParent.getContext().getResources().getDisplayMetrics().heightPixels,
                showParent.getContext().getResources().getDisplayMetrics().widthPixels), showParent.getResources().getDimensionPixelSize(R.dimen.liveroom_mic_list_height_vertical));
        // A fully transparent background, so the layout's own drawables define how the panel
        // looks.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setTouchable(true);
        View v = getContentView();
        this.mRoomMsgHandler = roomMsgHandler;

        mVParentMic = (View) v.findViewById(R.id.mic_list_parent);
        mVParentSearch = (View) v.findViewById(R.id.search_list_parent);

        mVBtnMicOpenClose = (Button) v.findViewById(R.id.mic_open);
        mVBtnInvite = (Button) v.findViewById(R.id.mic_invest);
        mVTxtClear = (TextView) v.findViewById(R.id.mic_list_clear);
        mVTxtSearchResult = (TextView) v.findViewById(R.id.search_result);
        mVLstMic = (ListView) v.findViewById(R.id.mic_list);

        mVEdit = (EditText) v.findViewById(R.id.edit);
        mVSearchTo = v.findViewById(R.id.search_to);
        mVSearchBack = v.findViewById(R.id.search_back);
        mVLoading = v.findViewById(R.id.loading);
        mVLoadingParent = v.findViewById(R.id.loading_parent);
        mVLstSearch = (ListView) v.findViewById(R.id.search_list);

        mVBtnMicOpenClose.setOnClickListener(mOnClickListener);
        mVSearchTo.setOnClickListener(mOnClickListener);
        mVSearchBack.setOnClickListener(mOnClickListener);
        mVBtnInvite.setOnClickListener(mOnClickListener);
        mVSearchTo.setOnClickListener(mOnClickListener);
        mVTxtClear.setOnClickListener(mOnClickListener);

        // One options object is shared by both adapters for every avatar they load.
        mDisplayImageOptions = MicSearchCtrl.getListOption();
        mVLstMic.setAdapter(mAdapterMic);
        mVLstSearch.setAdapter(mAdapterSearch);

        mAnimationLoading = AnimationUtils.loadAnimation(v.getContext(), R.anim.loading);
        // Sets the button label and the queue rows from the handler's current state before the
        // popup is first shown.
        checkMicOpen();
        checkMicList();

        // Focusable so that the search EditText can receive the soft keyboard.
        setFocusable(true);
        // hide input method
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissing the popup also closes the keyboard, even when the search screen was
                // left open.
                Tools.hideInputMethod(mVEdit);
            }
        });
    }

    /**
     * Posts the timeout on the toast handler with a 40000 ms delay (40 seconds) and keeps it in
     * mRunnables so a later cancel can remove it by user id.
     */
    private synchronized void addInviteRunnable(String name, long id) {
        RunnableInviteTimeOut r = new RunnableInviteTimeOut(name, id);
        mRunnables.add(r);
        SWToast.getToast().getHandler().postDelayed(r, 40000);
    }

    /**
     * Cancels every pending invite timeout, taking each one off both the handler queue and the
     * list, so none of them fires after this returns.
     */
    public synchronized void removeInviteRunnable() {
        while (mRunnables.size() > 0) {
            SWToast.getToast().getHandler().removeCallbacks(mRunnables.get(0));
            mRunnables.remove(0);
        }
    }

    /**
     * Removes only the first timeout whose id matches. If two invites to the same id are pending,
     * the second one still fires.
     */
    public synchronized void removeInviteRunnable(long id) {
        RunnableInviteTimeOut rev = null;
        for (RunnableInviteTimeOut r : mRunnables) {
            if (r.id == id) {
                rev = r;
                break;
            }
        }

        if (rev != null) {
            mRunnables.remove(rev);
            SWToast.getToast().getHandler().removeCallbacks(rev);
        }
    }

    /**
     * Fires when an invite goes unanswered for 40 seconds and rolls back the invited state for
     * that user id.
     */
    private class RunnableInviteTimeOut implements Runnable {
        public String name = "";
        public long id = 0;

        public RunnableInviteTimeOut(String name, long id) {
            this.name = name;
            this.id = id;
        }

        @Override
        public void run() {
            // Locks on the outer instance, the same monitor used by the add and remove methods, so
            // the list is not changed concurrently.
            synchronized (MicSearchCtrl.this) {
                mRunnables.remove(this);
            }
            // Only the id is set, so removeInviting has to match users by id for this rollback to
            // take effect.
            UserInfo userInfo = new UserInfo();
            userInfo.id = id + "";
            mRoomMsgHandler.removeInviting(userInfo);
            mAdapterMic.notifyDataSetChanged();
            mAdapterSearch.notifyDataSetChanged();
            if (!TextUtils.isEmpty(name)) {
                String text1 = name;
                String text2 = mVShowParent.getResources().getString(R.string.liveroom_invite_timeout);
                // With a name of length 3, the first span colours characters 0 to 3 in the timeout
                // colour and the second colours from 3 to 3 plus the message length in white.
                SpannableStringBuilder builder = new SpannableStringBuilder(text1 + text2);
                builder.setSpan(new ForegroundColorSpan(mVShowParent.getResources().getColor(R.color.mic_invite_timeout)), 0, text1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(Color.WHITE), text1.length(), text1.length() + text2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                SWToast.getToast().toast(builder, true);
            }
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ignores every tap while a request is in flight.
            if (mVLoadingParent.getVisibility() == View.VISIBLE) {
                return;
            }

            switch (v.getId()) {
                case R.id.mic_open:
                    // Flips the open flag before the request. The callbacks flip it back on
                    // failure, so the label briefly reflects the requested state.
                    mRoomMsgHandler.setMicOpen(!mRoomMsgHandler.isMicOpen());
                    showLoading();
                    if (mRoomMsgHandler.isMicOpen()) {
                        micListOpen(mRoomMsgHandler.getUserId());
                    }
                    else {
                        micListClose(mRoomMsgHandler.getUserId());
                    }
                    break;

                case R.id.mic_invest:
                    // Switches to the search screen and refreshes it so that its rows show the
                    // latest invite and connect states.
                    mVParentMic.setVisibility(View.GONE);
                    mVParentSearch.setVisibility(View.VISIBLE);
                    mAdapterSearch.notifyDataSetChanged();
                    break;

                case R.id.mic_list_clear:
                    // Nothing is sent when the queue is already empty.
                    if (mDataMic.size() > 0) {
                        showLoading();
                        micListClear(mRoomMsgHandler.getUserId());
                    }
                    break;

                case R.id.search_back:
                    Tools.hideInputMethod(mVEdit);
                    mVParentSearch.setVisibility(View.GONE);
                    mVParentMic.setVisibility(View.VISIBLE);
                    // Reloads the queue on return, because invites made while searching may have
                    // changed it.
                    checkMicList();
                    break;

                case R.id.search_to:
                    String key = mVEdit.getText().toString();
                    // An empty key sends no request and leaves the old results on screen.
                    if (!TextUtils.isEmpty(key)) {
                        Tools.hideInputMethod(mVEdit);
                        showLoading();
                        mVTxtSearchResult.setVisibility(View.GONE);
                        mVTxtSearchResult.setText("");
                        // Old results are cleared and the list is redrawn before the request, so
                        // stale rows do not remain visible while it loads.
                        mDataSearch.clear();
                        mAdapterSearch.notifyDataSetChanged();
                        searchUser(key);
                    }
                    break;
            }
        }

    };

    /**
     * The overlay stays up until a callback calls hideLoading; every request path here ends in one
     * of those calls except a micBreak success with a non-zero retcode.
     */
    private void showLoading() {
        mVLoadingParent.setVisibility(View.VISIBLE);
        mVLoading.startAnimation(mAnimationLoading);
    }

    private void hideLoading() {
        mVLoadingParent.setVisibility(View.GONE);
        mVLoading.clearAnimation();
    }

    /**
     * Re-enables the button and labels it with the opposite action: "close" while the queue is
     * open and "open" while it is closed.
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

    public void checkMicList() {
        // Takes the handler's list as the adapter's data and redraws; the adapter reads this field
        // directly.
        mDataMic = mRoomMsgHandler.getMicList();
        mAdapterMic.notifyDataSetChanged();

        // 通知ui刷新麦状态，便于改变activity是否锁定翻页等操作
        Intent intent = new Intent();
        boolean isMicNull = false;
        // The flag is set to true when the queue has at least one entry and stays false when it is
        // null or empty.
        if (mDataMic != null && mDataMic.size() > 0) {
            isMicNull = true;
        }
        intent.putExtra("IsMicNull", isMicNull);
        // Broadcasts the queue state on the default EventBus with the tag
        // e_message_live_mic_status, for subscribers outside this panel.
        EventBus.getDefault().post(new EventAction(intent, "e_message_live_mic_status"));
    }

    /**
     * Public hook that ends the loading state and redraws both lists from the handler's current
     * state.
     */
    public void micInviteDone(boolean bRet) {
        hideLoading();
        checkMicList();
        mAdapterSearch.notifyDataSetChanged();
    }

    @Override
    public synchronized void show() {
        // Redraws both lists before showing, since the handler's state may have changed while the
        // popup was hidden.
        mAdapterMic.notifyDataSetChanged();
        mAdapterSearch.notifyDataSetChanged();
        super.show();
    }

    private BaseAdapter mAdapterMic = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            if (convertView == null) {
                // Standard holder pattern: views are inflated and looked up once per recycled row,
                // and the holder is stored as the row's tag.
                convertView = LayoutInflater.from(mVLstMic.getContext()).inflate(R.layout.liverecord_mic_list_item_vertical, null);
                holder = new ItemHolder();
                holder.index = (TextView) convertView.findViewById(R.id.index);
                holder.head = (CircleImageView) convertView.findViewById(R.id.head);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.action = (TextView) convertView.findViewById(R.id.action);

                // The listener is attached once per row view. It reads the row position from the
                // action view's tag when clicked, so recycled views act on whatever row they
                // currently show.
                holder.action.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mVLoadingParent.getVisibility() == View.VISIBLE) {
                            return;
                        }

                        int index = -1;
                        if (v.getTag() != null) {
                            index = (Integer) v.getTag();
                        }
                        // The index is checked against the current list because the list may have
                        // been replaced since the row was bound.
                        if (-1 != index && index < mDataMic.size()) {
                            UserInfo userInfo = mDataMic.get(index);
                            clickPerson(userInfo);
                        }
                    }
                });
                convertView.setTag(holder);
            }
            else {
                holder = (ItemHolder) convertView.getTag();
            }

            if (position < mDataMic.size()) {
                UserInfo bean = mDataMic.get(position);
                holder.index.setText((position + 1) + "");
                // Records the position for the click listener; it is rebound on every getView
                // call.
                holder.action.setTag(position);

                // A connected user gets the disconnect label first, then an invited user the
                // cancel label; anyone else gets the accept label.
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
            return mDataMic.size();
        }
    };

    private BaseAdapter mAdapterSearch = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mVLstMic.getContext()).inflate(R.layout.liverecord_search_list_item_vertical, null);
                holder = new ItemHolder();
                holder.head = (CircleImageView) convertView.findViewById(R.id.head);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.overlay = convertView.findViewById(R.id.overlay);
                holder.action = (TextView) convertView.findViewById(R.id.action);
                holder.action.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mVLoadingParent.getVisibility() == View.VISIBLE) {
                            return;
                        }

                        int index = -1;
                        if (v.getTag() != null) {
                            index = (Integer) v.getTag();
                        }
                        if (-1 != index) {
                            Entry roomBean = mDataSearch.get(index);
                            // Acting on one's own account is refused by comparing the numeric
                            // entry id with the handler's user id.
                            if (roomBean.id == mRoomMsgHandler.getUserId()) {
                                SWToast.getToast().toast("不能对自己进行操作！", true);
                            }
                            else {
                                // Converts the search entry into a UserInfo so clickPerson and the
                                // handler's state checks can use the same type as the queue rows.
                                UserInfo userInfo = new UserInfo();
                                userInfo.nickname = roomBean.nickname;
                                userInfo.id = roomBean.id + "";
                                userInfo.photo = roomBean.photo;
                                clickPerson(userInfo);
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
                Entry roomBean = mDataSearch.get(position);
                // A UserInfo is built for each row so the handler can report this user's connect
                // and invite state.
                UserInfo userInfo = new UserInfo();
                userInfo.nickname = roomBean.nickname;
                userInfo.id = roomBean.id + "";
                userInfo.photo = roomBean.photo;

                holder.action.setTag(position);
                // Only entries with online equal to 1 look active and have a clickable action;
                // every other value greys out the row and shows the overlay.
                if (roomBean.online == 1) {
                    holder.name.setTextColor(0xFF333333);
                    holder.overlay.setVisibility(View.GONE);
                    holder.action.setTextColor(0xFFFF4777);
                    holder.action.setClickable(true);
                }
                else {
                    holder.name.setTextColor(0xFF999999);
                    holder.overlay.setVisibility(View.VISIBLE);
                    holder.action.setTextColor(0xFF999999);
                    holder.action.setClickable(false);
                }

                // Same precedence as the queue list, but the fallback label is invite instead of
                // accept.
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
            return mDataSearch.size();
        }
    };

    private class ItemHolder {
        CircleImageView head;
        TextView name;
        View overlay;
        TextView action;
        TextView index;
    }

    /**
     * Picks the request from the user's current state: disconnect if connected, cancel if invited,
     * otherwise invite with video. Long.valueOf throws NumberFormatException if the id is not
     * numeric.
     */
    private void clickPerson(UserInfo userInfo) {
        if (userInfo != null) {
            ToastActionStatus(userInfo);
            if (mRoomMsgHandler.isMicing(userInfo)) {
                micBreak(mRoomMsgHandler.getUserId(), Long.valueOf(userInfo.id), userInfo);
            }
            else if (mRoomMsgHandler.isInviting(userInfo)) {
                micInviteCancel(mRoomMsgHandler.getUserId(), Long.valueOf(userInfo.id), userInfo);
            }
            else {
                micInvite(mRoomMsgHandler.getUserId(), Long.valueOf(userInfo.id), true, userInfo);
            }
        }
    }

    /**
     * Shows the matching message and dismisses the popup before the request is sent, so the
     * callbacks later refresh lists that are no longer on screen.
     */
    private void ToastActionStatus(final UserInfo userInfo) {
        if (userInfo != null) {
            if (mRoomMsgHandler.isMicing(userInfo)) {
                SWToast.getToast().toast(mVLstMic.getContext().getString(R.string.liveroom_mic_disconnect_1, userInfo.nickname), false);
            }
            else if (mRoomMsgHandler.isInviting(userInfo)) {
                SWToast.getToast().toast(mVLstMic.getContext().getString(R.string.liveroom_mic_disconnect_2, userInfo.nickname), false);
            }
            else {
                SWToast.getToast().toast(mVLstMic.getContext().getString(R.string.liveroom_mic_disconnect_4, userInfo.nickname), false);
            }
            // Dismissing here also runs the dismiss listener, which hides the keyboard.
            dismiss();
        }
    }

    /**
     * Ends a live connection for userId. When the call succeeds the user is removed from the
     * connected set and the cancel request is chained, which also clears the invited state and its
     * timeout.
     */
    private void micBreak(final long anchorId, final long userId, final UserInfo userInfo) {
        LiveRoomUtil.micBreak(anchorId, userId, new VolleyRequest.IVolleyResListener<MicStatusBean>() {

            @Override
            public void onSuccess(MicStatusBean result) {
                if (result != null && result.retcode == 0) {
                    mRoomMsgHandler.removeMicing(userInfo);
                    // The cancel callback hides the overlay and refreshes the queue, so this
                    // success path does neither itself.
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
     * Withdraws an invite. Only when retcode is 0 are the invited mark and its timeout removed,
     * but the queue is refreshed and the overlay hidden in every case.
     */
    private void micInviteCancel(final long anchorId, final long userId, final UserInfo userInfo) {
        LiveRoomUtil.micInviteCancel(anchorId, userId, new VolleyRequest.IVolleyResListener<MicStatusBean>() {

            @Override
            public void onSuccess(MicStatusBean result) {
                if (result != null && result.retcode == 0) {
                    mRoomMsgHandler.removeInviting(userInfo);
                    // Stops the 40-second timeout so it does not later show an expired-invite
                    // message for an invite that was already cancelled.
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
     * Sends an invite; clickPerson always passes true for video. On success the user is marked
     * invited and a timeout is armed; any other result or a network error shows the failure toast.
     */
    private void micInvite(final long anchorId, final long userId, final boolean video, final UserInfo userInfo) {
        LiveRoomUtil.micInvite(anchorId, userId, video, new VolleyRequest.IVolleyResListener<MicStatusBean>() {

            @Override
            public void onSuccess(MicStatusBean result) {
                if (result != null && result.retcode == 0) {
                    mRoomMsgHandler.addInviting(userInfo);
                    // The nickname is stored so the timeout message can name the user; when it is
                    // empty the rollback still runs but no toast is shown.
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
     * Confirms the flip made in onClick. On a non-zero retcode the flag is flipped back, so the
     * handler again holds the state from before the tap.
     */
    private void micListOpen(final long id) {
        LiveRoomUtil.micListOpen(id, new VolleyRequest.IVolleyResListener<BaseResultSZ>() {

            @Override
            public void onSuccess(BaseResultSZ result) {
                if (result != null && result.retcode == 0) {
                    SWToast.getToast().toast(R.string.weilive_record_miclist_open_success, true);
                }
                else {
                    // Reverts the optimistic toggle made before the request.
                    mRoomMsgHandler.setMicOpen(!mRoomMsgHandler.isMicOpen());
                    SWToast.getToast().toast(R.string.weilive_record_miclist_open_fail, true);
                }
                checkMicOpen();
                hideLoading();
            }

            @Override
            public void onError() {
                // On a network error the flag is flipped back, and the button text is then
                // refreshed from it.
                mRoomMsgHandler.setMicOpen(!mRoomMsgHandler.isMicOpen());
                checkMicOpen();
                hideLoading();
            }

        });
    }

    /**
     * Mirror of micListOpen for closing the queue, with the same revert on any failure.
     */
    private void micListClose(final long id) {
        LiveRoomUtil.micListClose(id, new VolleyRequest.IVolleyResListener<BaseResultSZ>() {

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
     * Empties the queue on the server. On success the handler gets a fresh empty list and the
     * panel reloads from it; on failure the local list is left unchanged.
     */
    private void micListClear(final long id) {
        LiveRoomUtil.micListClear(id, new VolleyRequest.IVolleyResListener<BaseResultSZ>() {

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
     * Runs a user search for key. An empty result and a failed result each show a message in place
     * of the list, while a network error only hides the overlay.
     */
    private void searchUser(final String key) {
        LiveRoomUtil.searchUser(key, new VolleyRequest.IVolleyResListener<SearchUserModel>() {

            @Override
            public void onSuccess(SearchUserModel result) {
                if (result != null && result.retcode == 0) {
                    // A null result, a null list or a zero-length list are all treated as no
                    // match.
                    if (result.result == null || result.result.list == null || result.result.list.size() == 0) {
                        mVTxtSearchResult.setText(R.string.weilive_record_search_nodata);
                        mVTxtSearchResult.setVisibility(View.VISIBLE);
                        mVLstSearch.setVisibility(View.GONE);
                    }
                    else {
                        mVTxtSearchResult.setVisibility(View.GONE);
                        mVLstSearch.setVisibility(View.VISIBLE);
                        // Uses the response's list directly as the adapter data rather than
                        // copying it.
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
     * The same placeholder avatar is shown while loading, for an empty URI and on failure. Images
     * are cached in memory and on disk and decoded as RGB_565, which needs 2 bytes per pixel
     * instead of 4.
     */
    public static DisplayImageOptions getListOption() {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_my_touxiang).showImageForEmptyUri(R.drawable.ic_my_touxiang).showImageOnFail(R.drawable.ic_my_touxiang).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).resetViewBeforeLoading(false).build();
        return options;
    }
}
