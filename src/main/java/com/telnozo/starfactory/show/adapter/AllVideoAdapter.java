/*
 * Groups a user's video entries into sections by the friendly date text of each entry's utc time
 * and shows them as a sectioned list with one date header per section. The constructor and setData
 * rebuild pinnerList, a map from section index to that section's entries, which the count, header
 * and item methods then read. Each row is styled as live or replay by entry.status. In edit mode
 * each row shows a checkbox whose clicks flip the entry's isSelect flag, keep selectCount in step
 * and report the count to the right-button listener. The select-all and select-none methods reset
 * flags and count in bulk but leave refreshing the list to the caller.
 */
package com.telnozo.starfactory.show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.show.model.ShowModelBCS;
import com.telnozo.starfactory.user.adapter.CustomAdapter;
import com.telnozo.starfactory.utils.DateUtil;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.utils.TextUtils;
import com.telnozo.starfactory.view.pinnerdheaderview.SectionedBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 功     能：个人中心-我的视频-全部Adapter
 */
public class AllVideoAdapter extends SectionedBaseAdapter {

    private static final String TAG = CustomAdapter.class.getSimpleName();

    private Context mContext;

    /**
     * When true, rows show checkboxes and row taps no longer open the video; it is changed through
     * setEdit, which also refreshes the list.
     */
    private boolean isEdit;
    /**
     * A running count of checked entries, not derived from the isSelect flags when read. Checkbox
     * clicks add or subtract one, setSelectList and setNoSelectList recompute it, and
     * setSelectCount overwrites it.
     */
    private int selectCount;

    private MyVideoAdapter.RigthButtonListenr rigthButtonListenr;//修改右上角按键文本
    /**
     * Keys run 0..n-1 in section order, as built by convertListToMap. Each value holds the entries
     * that share one date title, and the header text comes from the first of them.
     */
    private HashMap<Integer, List<ShowModelBCS.Model.Entry>> pinnerList;

    public AllVideoAdapter(Context mContext, List<ShowModelBCS.Model.Entry> list, MyVideoAdapter.RigthButtonListenr rigthButtonListenr) {
        this.mContext = mContext;
        this.rigthButtonListenr = rigthButtonListenr;
        convertListToMap(list);
    }

    /**
     * 同步数据
     */
    public void setData(List<ShowModelBCS.Model.Entry> list) {
        if (pinnerList == null) {
            pinnerList = new HashMap<>();
        }
        // A null list empties every section; a non-null empty list also ends up with no sections,
        // because convertListToMap clears the map first.
        if (list == null) {
            pinnerList.clear();
        } else {
            // 转换数据源
            convertListToMap(list);
        }
        notifyDataSetChanged();
    }

    /*
     * 转换listview需要的Map格式
     */
    private void convertListToMap(List<ShowModelBCS.Model.Entry> list) {
        if (pinnerList == null) {
            pinnerList = new HashMap<>();
        }
        pinnerList.clear();

        // 对数据进行处理转换成合适的数据
        if (list != null && list.size() > 0) {
            // Section keys follow the order in which titles first appear: titles A,A,B give
            // category entries for A and B under keys 0 and 1. Each section then collects every
            // entry in the whole list with its title, so a title that comes back after another
            // (A,B,A) gets a second section repeating all its entries.
            List<ShowModelBCS.Model.Entry> results = getCategoryList(list);
            int size = results.size();
            for (int i = 0; i < size; i++) {
                pinnerList.put(i, getChildList(results.get(i), list));
            }
        }
    }

    /**
     * 获取该时间所有的子数据
     */
    private List<ShowModelBCS.Model.Entry> getChildList(ShowModelBCS.Model.Entry entry1, List<ShowModelBCS.Model.Entry> list) {
        List<ShowModelBCS.Model.Entry> results = new ArrayList<>();
        int size = list.size();
        // Entries are matched by the formatted date string, not by raw utc, so any times that
        // format to the same friendly text share a section. The category entry always matches
        // itself, so no section is empty.
        String oldTitle = DateUtil.friendlyDate(entry1.utc);
        for (int i = 0; i < size; i++) {
            ShowModelBCS.Model.Entry entry2 = list.get(i);
            String newTitle = DateUtil.friendlyDate(entry2.utc);
            if (newTitle.equals(oldTitle)) {
                results.add(entry2);
            }
        }
        return results;
    }

    /**
     * 处理过滤出唯一的Title
     */
    private List<ShowModelBCS.Model.Entry> getCategoryList(List<ShowModelBCS.Model.Entry> list) {
        List<ShowModelBCS.Model.Entry> results = new ArrayList<>();
        int size = list.size();
        String oldTitle = "";
        for (int i = 0; i < size; i++) {
            ShowModelBCS.Model.Entry entry = list.get(i);
            String newTitle = DateUtil.friendlyDate(entry.utc);
            // Only a change from the previous entry's title starts a new section, so the caller's
            // list order decides the grouping, and the first entry of each run represents the
            // section.
            if (!oldTitle.equals(newTitle)) {
                results.add(entry);
            }
            oldTitle = newTitle;
        }
        return results;
    }

    /**
     * Caches the view lookups for one inflated row; it is stored as the row's tag so a recycled
     * row skips findViewById.
     */
    private class ViewHolder {
        private TextView tv_title;
        private TextView tv_author;
        private TextView tv_show_status;
        private ImageView iv_icon;
        private CheckBox cb_video_delete;
        private TextView tv_online_number;
        private LinearLayout ll_item;
        private TextView tv_good_number;
        private TextView tv_wach_number;

        public ViewHolder(View convertView) {
            tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            tv_author = (TextView) convertView.findViewById(R.id.tv_author);
            tv_show_status = (TextView) convertView.findViewById(R.id.tv_show_status);
            iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            cb_video_delete = (CheckBox) convertView.findViewById(R.id.cb_video_delete);
            tv_online_number = (TextView) convertView.findViewById(R.id.tv_online_number);
            ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            tv_good_number = (TextView) convertView.findViewById(R.id.tv_good_number);
            tv_wach_number = (TextView) convertView.findViewById(R.id.tv_wach_number);
        }
    }

    /**
     * getItemView reads entries from pinnerList directly rather than through getItem or getItemId.
     */
    @Override
    public Object getItem(int section, int position) {
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        return pinnerList == null ? 0 : pinnerList.size();
    }

    @Override
    public int getCountForSection(int section) {
        // Returns 0 when the map is null or empty, or has no list under this section index.
        return pinnerList != null && pinnerList.size() > 0 && pinnerList.get(section) != null ? pinnerList.get(section).size() : 0;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            /**
             * 装载listview每一个item的布局
             */
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_all_video, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Assumes section and position are within the counts reported above; a stale index makes
        // get throw.
        List<ShowModelBCS.Model.Entry> list = pinnerList.get(section);
        final ShowModelBCS.Model.Entry entry = list.get(position);
        if (entry != null) {
            renderView(entry, holder);
        }
        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        LinearLayout layout;
        if (convertView == null) {
            LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflator.inflate(R.layout.listview_item_header, null);
        } else {
            layout = (LinearLayout) convertView;
        }

        // Reads the section's first entry, which needs every section to be non-empty;
        // convertListToMap ensures this because each section contains at least its own category
        // entry.
        ShowModelBCS.Model.Entry entry = pinnerList.get(section).get(0);

        ((TextView) layout.findViewById(R.id.header)).setText(DateUtil.friendlyDate(entry.utc));
        return layout;
    }

    private void renderView(final ShowModelBCS.Model.Entry entry, final ViewHolder holder) {
        ImageLoader.getInstance().displayImage(entry.image, holder.iv_icon, Options.getListOption());
        holder.tv_author.setText("By " + entry.anchorName);
        holder.tv_good_number.setText(TextUtils.getNumberFormat(entry.goodCount));
        // A new listener is set on each bind so a recycled row opens the entry it now shows.
        // Status 1 opens the live detail, any other status opens the record detail, and in edit
        // mode a tap does nothing.
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEdit) {
                    if (entry.status == 1) {
                        JumpMethod.jumpToUserLiveDetail(mContext, entry);
                    } else {
                        JumpMethod.jumpToRecordDetail(mContext, entry);
                    }
                }
            }
        });

        // Both branches set the visibility of both counters because rows are recycled; setting
        // only one would leave the other status's counter showing from an earlier entry.
        if (entry.status == 1) {
            //直播中
            holder.tv_online_number.setText(TextUtils.getNumberFormat(entry.onlineCount));
            holder.tv_online_number.setVisibility(View.VISIBLE);
            holder.tv_wach_number.setVisibility(View.GONE);
            holder.tv_show_status.setText(mContext.getString(R.string.st_hmm_text4264));
            holder.tv_show_status.setBackgroundResource(R.drawable.bg_shape_video_live);
            holder.tv_show_status.setTextColor(mContext.getResources().getColor(R.color.tv_color32));
            // An empty or null title falls back to the anchor name plus a fixed suffix.
            if (android.text.TextUtils.isEmpty(entry.title)) {
                holder.tv_title.setText(entry.anchorName + "的直播间");
            } else {
                holder.tv_title.setText(entry.title);
            }
        } else {
            //回放
            holder.tv_wach_number.setText(TextUtils.getNumberFormat(entry.watchCount));
            holder.tv_wach_number.setVisibility(View.VISIBLE);
            holder.tv_online_number.setVisibility(View.GONE);
            holder.tv_show_status.setText(mContext.getString(R.string.st_hmm_text4265));
            holder.tv_show_status.setBackgroundResource(R.drawable.bg_shape_video_record);
            holder.tv_show_status.setTextColor(mContext.getResources().getColor(R.color.tv_color31));
            if (android.text.TextUtils.isEmpty(entry.title)) {
                holder.tv_title.setText(entry.anchorName + "的回放");
            } else {
                holder.tv_title.setText(entry.title);
            }
        }
        // The checked state is reset from entry.isSelect on every bind so that a recycled checkbox
        // doesn't keep another entry's tick.
        if (isEdit) {
            holder.cb_video_delete.setVisibility(View.VISIBLE);
            holder.cb_video_delete.setChecked(entry.isSelect);
        } else {
            holder.cb_video_delete.setVisibility(View.GONE);
        }
        // By the time onClick runs, the checkbox has already toggled, so isChecked is the new
        // state. Checking with 2 selected gives 3 and unchecking gives 1; the count is sent as
        // text, for example "3".
        holder.cb_video_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != view && null != entry) {
                    CheckBox checkBox = (CheckBox) view;
                    entry.isSelect = checkBox.isChecked();
                    if (checkBox.isChecked()) {
                        selectCount++;
                    } else {
                        selectCount--;
                    }
                    if(rigthButtonListenr != null)
                        rigthButtonListenr.setRigthButtonValue(selectCount + "");
                }
            }
        });
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * The refresh re-binds rows so that checkboxes appear or disappear and row taps switch
     * behaviour.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
        notifyDataSetChanged();
    }

    public int getSelectCount() {
        return selectCount;
    }

    /**
     * Only overwrites the counter; it doesn't touch any isSelect flag or notify the listener.
     */
    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }

    /*
     * 获取选中的视频
     */
    public List<ShowModelBCS.Model.Entry> getSelectVideo() {
        // Walks every section and collects the flagged entries in the HashMap's key iteration
        // order, which Java doesn't promise to be section order. Returns an empty list, not null,
        // when nothing is selected.
        List<ShowModelBCS.Model.Entry> selectList = new ArrayList<>();
        if (pinnerList != null && pinnerList.size() > 0) {
            Iterator<Integer> iter = pinnerList.keySet().iterator();
            while (iter.hasNext()) {
                int key = iter.next();
                List<ShowModelBCS.Model.Entry> list = pinnerList.get(key);
                for (ShowModelBCS.Model.Entry bean : list) {
                    if (bean.isSelect) {
                        selectList.add(bean);
                    }
                }
            }
        }
        return selectList;
    }

    /**
     * 全不选,selectCount = 0
     */
    public void setNoSelectList() {
        // Clears isSelect on every entry. Neither this method nor setSelectList calls
        // notifyDataSetChanged or the right-button listener, so the caller must refresh both to
        // show the change.
        if (pinnerList != null && pinnerList.size() > 0) {
            Iterator<Integer> iter = pinnerList.keySet().iterator();
            while (iter.hasNext()) {
                int key = iter.next();
                List<ShowModelBCS.Model.Entry> list = pinnerList.get(key);
                if (list != null && list.size() > 0) {
                    for (ShowModelBCS.Model.Entry bean : list) {
                        bean.isSelect = false;
                    }
                    selectCount = 0;
                }
            }
        }
    }

    /**
     * 全选:selectCount = list.size();
     */
    public void setSelectList() {
        // The total is built by adding each section's size: sections of 3 and 2 entries give a
        // selectCount of 5.
        selectCount = 0;
        if (pinnerList != null && pinnerList.size() > 0) {
            Iterator<Integer> iter = pinnerList.keySet().iterator();
            while (iter.hasNext()) {
                int key = iter.next();
                List<ShowModelBCS.Model.Entry> list = pinnerList.get(key);
                if (list != null && list.size() > 0) {
                    for (ShowModelBCS.Model.Entry bean : list) {
                        bean.isSelect = true;
                    }
                    selectCount += list.size();
                }
            }
        }
    }

}
