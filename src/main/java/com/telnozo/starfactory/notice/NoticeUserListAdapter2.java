/*
 * Shows the sessions given by setData, one row per MsgBeanChat. Taps and long presses go to the
 * NoticeItemOnclickListener passed to the constructor, which in this package is the owning
 * fragment. Click handlers are set again on every getView, so a recycled row acts on the bean now
 * at its position. getData returns a copy, so callers can change the rows only through setData.
 */
package com.telnozo.starfactory.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.live.data.MsgBeanChat;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.listener.NoticeItemOnclickListener;
import com.telnozo.starfactory.utils.AppUtil;
import com.telnozo.starfactory.utils.DateUtil;
import com.telnozo.starfactory.utils.Options;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信会话列表: one row per chat partner with the last message. The row with userId
 * {@link #STRANGER_ID} stands for all stranger sessions and opens the stranger list.
 */
public class NoticeUserListAdapter2 extends BaseAdapter {

    /** userId of the synthetic "陌生人消息" row */
    public static final long STRANGER_ID = -100;

    private LayoutInflater inflater;
    private NoticeItemOnclickListener listener;
    /**
     * The rows shown; only setData replaces them.
     */
    private List<MsgBeanChat> list = new ArrayList<MsgBeanChat>();

    public NoticeUserListAdapter2(Context context, NoticeItemOnclickListener listener) {
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Replaces every row. A null list empties the list.
     */
    public void setData(List<MsgBeanChat> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    public List<MsgBeanChat> getData() {
        // Returns a copy, so changes to the result do not reach the adapter until they are passed
        // back through setData.
        return new ArrayList<MsgBeanChat>(list);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_notice_user, parent, false);
            holder = new UserHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UserHolder) convertView.getTag();
        }
        final MsgBeanChat bean = list.get(position);
        holder.tv_notice_name.setText(AppUtil.getDecoderString(bean.nickname));
        // The stranger row has no last message, so its content and time are cleared; otherwise a
        // recycled row would show leftover text.
        if (bean.userId == STRANGER_ID) {
            holder.iv_notice_head.setImageResource(R.drawable.ic_my_touxiang);
            holder.tv_notice_content.setText("");
            holder.tv_notice_time.setText("");
        } else {
            // A null or empty head falls back to the URL built from the userId, the same one the
            // chat screen uses.
            String head = bean.head == null || bean.head.length() == 0
                    ? Urls.getBCSHeaderUrl(String.valueOf(bean.userId)) : bean.head;
            ImageLoader.getInstance().displayImage(head, holder.iv_notice_head, Options.getNoticeChartHeaderOptions());
            holder.tv_notice_content.setText(AppUtil.getDecoderString(bean.content));
            // A utcMs of zero or less shows no time.
            holder.tv_notice_time.setText(bean.utcMs > 0 ? DateUtil.friendlyDate(bean.utcMs) : "");
        }
        // A new listener on each bind captures the bean now at this position, not the one the
        // recycled view showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // The stranger row opens the stranger list; every other row opens its chat.
                if (bean.userId == STRANGER_ID) {
                    listener.itemOnclickFromStranger(bean);
                } else {
                    listener.itemOnclickFromChart(bean);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unhandled, so the stranger summary row can
                // never be deleted. Returning true consumes it, so no tap follows the long press.
                if (listener == null || bean.userId == STRANGER_ID) {
                    return false;
                }
                listener.longClickItem(bean);
                return true;
            }
        });
        return convertView;
    }

    /**
     * Caches the row's views for reuse through the view's tag.
     */
    private static class UserHolder {
        private ImageView iv_notice_head;
        private TextView tv_notice_name, tv_notice_content, tv_notice_time;

        UserHolder(View v) {
            iv_notice_head = (ImageView) v.findViewById(R.id.iv_notice_head);
            tv_notice_name = (TextView) v.findViewById(R.id.tv_notice_name);
            tv_notice_content = (TextView) v.findViewById(R.id.tv_notice_content);
            tv_notice_time = (TextView) v.findViewById(R.id.tv_notice_time);
        }
    }
}
