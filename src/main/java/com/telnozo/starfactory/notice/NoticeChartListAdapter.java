/*
 * Keeps one chat's messages in its own list. The screen fills that list with setData, adds older
 * pages at the top and new messages at the bottom, and each change notifies the ListView. getView
 * picks the side by comparing the message's userId with the signed-in user's id, and it builds the
 * avatar URL from that same userId on both sides. Pages must come in oldest-first order, because
 * the time-line rule compares each row only with the row above it.
 */
package com.telnozo.starfactory.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.live.data.MsgBeanChat;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.utils.AppUtil;
import com.telnozo.starfactory.utils.DateUtil;
import com.telnozo.starfactory.utils.Options;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信聊天列表: oldest message first. Messages sent by the signed-in user sit on the right, the
 * partner's on the left. A time line is shown above a message that comes more than five minutes
 * after the one before it.
 */
public class NoticeChartListAdapter extends BaseAdapter {

    /**
     * Five minutes in milliseconds, which is 300000, compared against differences of utcMs.
     */
    private static final long TIME_GAP = 5 * 60 * 1000L;

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Every add copies the elements into this list, so a caller can reuse its own list later
     * without changing the rows.
     */
    private List<MsgBeanChat> list = new ArrayList<MsgBeanChat>();

    public NoticeChartListAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces every row. A null list empties the chat.
     */
    public void setData(List<MsgBeanChat> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Puts an older page above the rows shown.
     */
    public void addTopData(List<MsgBeanChat> data) {
        if (data != null && data.size() > 0) {
            // Inserting at index 0 keeps the page's own order ahead of the old first row. That old
            // first row loses its time line if its gap to the page's last message is five minutes
            // or less.
            list.addAll(0, data);
            notifyDataSetChanged();
        }
    }

    public void addBottomDataWithSingleMessage(MsgBeanChat bean) {
        if (bean != null) {
            // A null bean is skipped. Nothing checks for duplicates, so adding the same message
            // twice shows two rows.
            list.add(bean);
            notifyDataSetChanged();
        }
    }

    public void addBottomDataWithMessages(List<MsgBeanChat> data) {
        if (data != null && data.size() > 0) {
            list.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MsgBeanChat getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever addTopData inserts rows above.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChartHolder holder;
        // A recycled view keeps its holder in the tag, so findViewById runs only once per inflated
        // row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_notice_chart, parent, false);
            holder = new ChartHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChartHolder) convertView.getTag();
        }
        MsgBeanChat bean = list.get(position);

        // The first row always shows a time. For example, messages at 10:00:00 and 10:05:00 differ
        // by exactly 300000 ms, which is not more than TIME_GAP, so the second gets no time line;
        // a message at 10:05:01 would get one.
        if (position == 0 || bean.utcMs - list.get(position - 1).utcMs > TIME_GAP) {
            holder.tv_chart_time.setVisibility(View.VISIBLE);
            holder.tv_chart_time.setText(DateUtil.convertLongToSringDate(bean.utcMs));
        } else {
            holder.tv_chart_time.setVisibility(View.GONE);
        }

        // Content is decoded before display, the same way the session list decodes it.
        String content = AppUtil.getDecoderString(bean.content);
        String head = Urls.getBCSHeaderUrl(String.valueOf(bean.userId));
        // Both branches set the visibility of both layouts. This is needed because a recycled row
        // may last have been drawn for the other side.
        if (bean.userId == UserManager.getInstance().getUserId()) {
            holder.ll_chart_left.setVisibility(View.GONE);
            holder.ll_chart_right.setVisibility(View.VISIBLE);
            holder.tv_chart_right_content.setText(content);
            ImageLoader.getInstance().displayImage(head, holder.iv_chart_right_head,
                    Options.getNoticeChartHeaderOptions());
        } else {
            holder.ll_chart_right.setVisibility(View.GONE);
            holder.ll_chart_left.setVisibility(View.VISIBLE);
            holder.tv_chart_left_content.setText(content);
            ImageLoader.getInstance().displayImage(head, holder.iv_chart_left_head,
                    Options.getNoticeChartHeaderOptions());
        }
        return convertView;
    }

    private static class ChartHolder {
        private TextView tv_chart_time;
        private LinearLayout ll_chart_left, ll_chart_right;
        private ImageView iv_chart_left_head, iv_chart_right_head;
        private TextView tv_chart_left_content, tv_chart_right_content;

        ChartHolder(View v) {
            tv_chart_time = (TextView) v.findViewById(R.id.tv_chart_time);
            ll_chart_left = (LinearLayout) v.findViewById(R.id.ll_chart_left);
            ll_chart_right = (LinearLayout) v.findViewById(R.id.ll_chart_right);
            iv_chart_left_head = (ImageView) v.findViewById(R.id.iv_chart_left_head);
            iv_chart_right_head = (ImageView) v.findViewById(R.id.iv_chart_right_head);
            tv_chart_left_content = (TextView) v.findViewById(R.id.tv_chart_left_content);
            tv_chart_right_content = (TextView) v.findViewById(R.id.tv_chart_right_content);
        }
    }
}
