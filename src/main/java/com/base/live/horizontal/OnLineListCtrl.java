/*
 * Shows the users in a live room as a horizontal row of round avatars in a GridView, sized so each
 * column holds one avatar. Tapping an avatar opens a user panel, built on the first tap and reused
 * after that. When the room's online count changes, checkOnlineCount decides whether to start a
 * background user-list fetch, and a volatile flag stops fetches from overlapping. setOnLineList
 * replaces the data and resizes the grid so its width fits the avatars exactly.
 */
package com.base.live.horizontal;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.base.live.MsgInputListener;
import com.base.live.data.LiveRoomUtil;
import com.base.live.data.ResUserList;
import com.base.live.data.RoomBean;
import com.base.live.data.RoomMsgHandler;
import com.base.util.SWToast;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: 在线人数列表
 */
public class OnLineListCtrl{
    private GridView mVGdOnLine = null;
    /**
     * The adapter reads this field on every call, because setOnLineList may swap in a whole new
     * list.
     */
    private List<RoomBean> mData = new ArrayList<RoomBean>();
    private DisplayImageOptions mDisplayImageOptions = null;
    private RoomMsgHandler mRoomMsgHandler = null;
    private UserCtrl mUserCtrl = null;
    /**
     * The avatar width in pixels is 28dp rounded to the nearest pixel; at density 2.0 that is
     * 56.5, truncated to 56.
     */
    private int mItemImgWidth = 0;
    private MsgInputListener mMsgInputListener = null;
    /**
     * Volatile because the worker thread writes it while checkOnlineCount reads it; it is true
     * while a fetch is running.
     */
    private volatile boolean mGettingOnlineList = false;
    private Activity mActivity = null;
    private boolean mIsAnchor = false;
    /**
     * Online count at the last check, used as the baseline for the 30-user threshold.
     */
    private int mOnLineCount = 0;
    private View mVShowParent = null;

    public OnLineListCtrl(Activity context, View vShowParent, GridView gd, RoomMsgHandler roomMsgHandler,
                          MsgInputListener msgInputListener, boolean isAnchor) {
        super();
        mActivity = context;
        mIsAnchor = isAnchor;
        mVShowParent = vShowParent;
        mVGdOnLine = gd;
        mRoomMsgHandler = roomMsgHandler;
        mMsgInputListener = msgInputListener;
        mDisplayImageOptions = getListOption();
        DisplayMetrics dm = mVGdOnLine.getResources().getDisplayMetrics();
        mItemImgWidth = (int) (28 * dm.density + 0.5f);
        // Field initializers run before the constructor body, so mAdapter is already set here.
        mVGdOnLine.setAdapter(mAdapter);
        mVGdOnLine.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3) {
                // Ignores taps on positions past the end of the list, for example after the list
                // has shrunk.
                if (pos < mData.size()) {
                    showUser(mData.get(pos));
                }
            }
        });
    }

    private void showUser(RoomBean roomBean) {
        if (mUserCtrl == null) {
            mUserCtrl = new UserCtrl(mActivity, mVShowParent, mRoomMsgHandler, mMsgInputListener, mIsAnchor, null);
        }
        mUserCtrl.show(roomBean);
    }

    private class ItemHolder {
        public CircleImageView head;
    }

    private BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int pos) {
            // Returns the position rather than the bean; the item views and the click listener
            // read mData directly.
            return pos;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int pos, View view, ViewGroup arg2) {
            ItemHolder item = null;
            // Recycled views keep their holder in the tag, so findViewById runs only when a view
            // is first inflated.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(mVGdOnLine.getContext());
                view = inflater.inflate(R.layout.liveroom_online_list_item, null);
                item = new ItemHolder();
                item.head = (CircleImageView) view.findViewById(R.id.head);
                view.setTag(item);
            }
            else {
                item = (ItemHolder) view.getTag();
            }
            if (pos < mData.size()) {
                RoomBean bean = mData.get(pos);
                ImageLoader.getInstance().displayImage(bean.head, item.head, mDisplayImageOptions);
            }
            return view;
        }
    };

    /**
     * The same avatar placeholder covers loading, empty URIs and failures. RGB_565 stores two
     * bytes per pixel instead of four, and images are cached in memory and on disk.
     */
    public static DisplayImageOptions getListOption() {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_my_touxiang)
                .showImageForEmptyUri(R.drawable.ic_my_touxiang).showImageOnFail(R.drawable.ic_my_touxiang)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).resetViewBeforeLoading(false).build();
        return options;
    }

    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs on the thread started by checkOnlineCount.
            mGettingOnlineList = true;
            ResUserList res = LiveRoomUtil.getOnLineUserList(mRoomMsgHandler.getRoomBean().id, 0, 100);
            if (res != null) {
                if (res.list != null) {
                    SWToast.getToast().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
            // Clears the flag so the next count change can start a new fetch.
            mGettingOnlineList = false;
        }
    };

    /**
     * With a baseline of 120, a count of 140 (difference 20) skips the fetch while 160 (difference
     * 40) fetches; below 100, every change fetches unless a fetch is already running.
     */
    private void checkOnlineCount() {
        // 人数少于100人时获取人员列表，100人以上时人数变化超过30人才更新
        if ((mRoomMsgHandler.getRoomBean().onlineCount >= 100 && Math.abs(mRoomMsgHandler.getRoomBean().onlineCount
                - mOnLineCount) <= 30) || mGettingOnlineList) {

        }
        else {
            // Set before the thread starts, so a second call that arrives before the thread runs
            // cannot start another fetch.
            mGettingOnlineList = true;
            new Thread(mRunnable).start();
        }
        // The baseline moves even when no fetch starts, so 120→140→160 never fetches, because each
        // step is 20.
        mOnLineCount = mRoomMsgHandler.getRoomBean().onlineCount;
    }

    /**
     * Uses the count held by the room bean, not the argument.
     */
    public void setOnlineCountChange(int mOnLineCount) {
        checkOnlineCount();
    }

    private void setOnLineList(List<RoomBean> lst, int count) {
        // A null list empties the current data; a non-null list is kept by reference rather than
        // copied.
        if (lst == null) {
            mData.clear();
        }
        else {
            mData = lst;
        }
        // Brings the room's stored count in line with the count passed in.
        if (mRoomMsgHandler.getRoomBean().onlineCount != count) {
            mRoomMsgHandler.setOnLineCount(count);
        }
        int num = mData.size();
        if (num != 0) {
            mVGdOnLine.setNumColumns(num);
            DisplayMetrics dm = mVGdOnLine.getResources().getDisplayMetrics();
            int space = (int) (7 * dm.density + 0.5f);
            mVGdOnLine.setHorizontalSpacing(space);
            // The cast requires the grid's parent to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mVGdOnLine.getLayoutParams();
            // n avatars plus n−1 gaps; at density 2 with 5 users the gap is 14 px, giving 56·5 +
            // 4·14 = 336 px.
            int w = mItemImgWidth * num + (num - 1) * space;
            params.width = w;
            mVGdOnLine.setLayoutParams(params);
        }
        else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mVGdOnLine.getLayoutParams();
            // With no users, the grid collapses to 10 px instead of keeping its old width.
            int w = 10;
            params.width = w;
            mVGdOnLine.setLayoutParams(params);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void refresh() {
        // Redraws the grid from the current mData without changing it.
        mAdapter.notifyDataSetChanged();
    }
}
