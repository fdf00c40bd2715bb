/*
 * Shows a user's video entries as a sectioned list with one header per friendly date. The incoming
 * flat list is regrouped into a map from section index to that section's entries. The sectioned
 * base class then asks for section counts, headers and rows from that map. An edit mode shows a
 * checkbox on each row and blocks navigation, and a running selection count is pushed to the
 * listener after each checkbox click. The bulk select and clear methods rewrite each entry's flag
 * and the count together.
 */
package com.telnozo.starfactory.show.adapter;

import android.content.Context;
import android.text.TextUtils;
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
import com.telnozo.starfactory.view.pinnerdheaderview.SectionedBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MyVideoAdapter extends SectionedBaseAdapter {

    private static final String TAG = CustomAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * When true, rows show their delete checkbox and row clicks do nothing.
     */
    private boolean isEdit;
    /**
     * Kept in step by hand with the entries' isSelect flags: checkbox clicks add or subtract one,
     * and the bulk methods recompute it.
     */
    private int selectCount;

    /**
     * Keys run 0..n-1 in the order sections were found, so a section index from the base class
     * maps straight to a key.
     */
    private HashMap<Integer, List<ShowModelBCS.Model.Entry>> pinnerList;
    private RigthButtonListenr rigthButtonListenr;

    public MyVideoAdapter(Context context, List<ShowModelBCS.Model.Entry> lists, RigthButtonListenr listener) {
        mContext = context;
        this.rigthButtonListenr = listener;
        convertListToMap(lists);
    }

    /**
     * A null list clears every section instead of keeping old data; either way the view is
     * refreshed.
     */
    public void setData(List<ShowModelBCS.Model.Entry> lists) {
        if (lists == null) {
            if (pinnerList == null) {
                pinnerList = new HashMap<Integer, List<ShowModelBCS.Model.Entry>>();
            }
            pinnerList.clear();
        } else {
            convertListToMap(lists);
        }

        notifyDataSetChanged();
    }

    /**
     * For dates A, A, B the categories are entries 0 and 2, giving {0:[e0,e1], 1:[e2]}. An empty
     * or null list leaves the map empty.
     */
    private void convertListToMap(List<ShowModelBCS.Model.Entry> lists) {
        if (pinnerList == null) {
            pinnerList = new HashMap<Integer, List<ShowModelBCS.Model.Entry>>();
        }
        pinnerList.clear();
        if (lists != null && lists.size() > 0) {
            List<ShowModelBCS.Model.Entry> categorys = getCategoryList(lists);
            int length = categorys.size();
            for (int i = 0; i < length; i++) {
                pinnerList.put(i, getChildList(categorys.get(i), lists));
            }
        }
    }

    /**
     * Keeps the first entry of each run of equal friendly dates. It compares only with the entry
     * just before, so a new section starts whenever the date differs from its predecessor. The
     * empty start value makes the first entry always count as a new section.
     */
    private List<ShowModelBCS.Model.Entry> getCategoryList(List<ShowModelBCS.Model.Entry> lists) {
        List<ShowModelBCS.Model.Entry> datas = new ArrayList<ShowModelBCS.Model.Entry>();

        String lastDate = "";
        int length = lists.size();
        for (int i = 0; i < length; i++) {
            ShowModelBCS.Model.Entry bean = lists.get(i);
            String nowDate = DateUtil.friendlyDate(bean.utc);
            if (!lastDate.equals(nowDate)) {
                datas.add(bean);
            }
            lastDate = nowDate;
        }
        return datas;
    }

    /**
     * Scans the whole list, not just the run that started at bean, and collects every entry whose
     * friendly date equals bean's. The list therefore always holds at least bean itself.
     */
    private List<ShowModelBCS.Model.Entry> getChildList(ShowModelBCS.Model.Entry bean, List<ShowModelBCS.Model.Entry> lists) {
        List<ShowModelBCS.Model.Entry> childs = new ArrayList<ShowModelBCS.Model.Entry>();
        int length = lists.size();
        String lastDate = DateUtil.friendlyDate(bean.utc);
        for (int i = 0; i < length; i++) {
            ShowModelBCS.Model.Entry temp = lists.get(i);
            String nowDate = DateUtil.friendlyDate(temp.utc);
            if (nowDate.equals(lastDate)) {
                childs.add(temp);
            }
        }
        return childs;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_my_video, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Assumes the section and position come from getSectionCount and getCountForSection, so
        // both lookups are in range.
        final List<ShowModelBCS.Model.Entry> childs = pinnerList.get(section);
        final ShowModelBCS.Model.Entry bean = childs.get(position);

        if (bean != null) {
            renderView(bean, viewHolder);
        }

        return convertView;
    }

    /**
     * Returns no item and a zero id for every row; rows are looked up only through pinnerList.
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

        return (pinnerList == null) ? 0 : pinnerList.size();
    }

    @Override
    public int getCountForSection(int section) {
        int size = 0;
        // A missing section or an empty map counts as zero rows rather than throwing.
        if (pinnerList != null && pinnerList.size() > 0 && pinnerList.get(section) != null) {
            size = pinnerList.get(section).size();
        }
        return size;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        LinearLayout layout = null;
        if (convertView == null) {
            // The recycled header view is reused only as a LinearLayout, matching what this method
            // inflates.
            LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflator.inflate(R.layout.listview_item_header, null);
        } else {
            layout = (LinearLayout) convertView;
        }

        ((TextView) layout.findViewById(R.id.header)).setText(DateUtil.friendlyDate(pinnerList.get(section).get(0).utc));

        return layout;
    }


    /**
     * Caches the row's child views so a recycled row skips repeated findViewById calls.
     */
    private class ViewHolder {
        private TextView tv_author;
        private ImageView iv_icon;
        private CheckBox cb_video_delete;
        private TextView tv_online_number;
        private LinearLayout ll_item;
        private TextView tv_good_number;

        public ViewHolder(View convertView) {
            tv_author = (TextView) convertView.findViewById(R.id.tv_author);
            iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            cb_video_delete = (CheckBox) convertView.findViewById(R.id.cb_video_delete);
            tv_online_number = (TextView) convertView.findViewById(R.id.tv_online_number);
            ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            tv_good_number = (TextView) convertView.findViewById(R.id.tv_good_number);
        }
    }

    /**
     * Both click listeners are set on every render, not only at inflation. A recycled row
     * therefore acts on the entry it now shows, not the one it was built for.
     */
    private void renderView(final ShowModelBCS.Model.Entry bean, ViewHolder holder) {

        ImageLoader.getInstance().displayImage(bean.image, holder.iv_icon, Options.getListOption());

        // An empty or null title falls back to the anchor name with a fixed suffix.
        if (TextUtils.isEmpty(bean.title)) {
            holder.tv_author.setText(bean.anchorName + "的回放");
        } else {
            holder.tv_author.setText(bean.title);
        }

        holder.tv_online_number.setText(com.telnozo.starfactory.utils.TextUtils.getNumberFormat(bean.watchCount));
        holder.tv_good_number.setText(com.telnozo.starfactory.utils.TextUtils.getNumberFormat(bean.goodCount));
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEdit) {
                    // 跳转到直播或者回放
                    if (bean.status == 1) {
                        JumpMethod.jumpToUserLiveDetail(mContext, bean);
                    } else {
                        JumpMethod.jumpToRecordDetail(mContext, bean);
                    }
                }
            }
        });

        if (isEdit) {
            holder.cb_video_delete.setVisibility(View.VISIBLE);
            // Setting the checked state from the entry is needed on recycled rows, which otherwise
            // keep the previous entry's tick.
            holder.cb_video_delete.setChecked(bean.isSelect);
        } else {
            holder.cb_video_delete.setVisibility(View.GONE);
        }
        holder.cb_video_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v != null && bean != null) {
                    CheckBox cb = (CheckBox) v;
                    bean.isSelect = cb.isChecked();
                    if (cb.isChecked()) {
                        selectCount++;
                    } else {
                        selectCount--;
                    }
                    if (rigthButtonListenr != null) {
                        rigthButtonListenr.setRigthButtonValue(selectCount + "");
                    }
                }
            }
        });

    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Refreshing the list is what makes visible rows show or hide their checkboxes.
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    public int getSelectCount() {
        return selectCount;
    }

    /**
     * Changes only the counter; entry flags and the listener are not touched.
     */
    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }

    /**
     * Collects flagged entries in the map's key iteration order, which HashMap does not promise to
     * be section order.
     */
    public List<ShowModelBCS.Model.Entry> getSelectVideo() {
        List<ShowModelBCS.Model.Entry> selectList = new ArrayList<ShowModelBCS.Model.Entry>();
        if (pinnerList != null && pinnerList.size() > 0) {
            Iterator iter = pinnerList.keySet().iterator();
            while (iter.hasNext()) {
                int key = (Integer) iter.next();
                List<ShowModelBCS.Model.Entry> child = pinnerList.get(key);
                for (ShowModelBCS.Model.Entry data : child) {
                    if (data.isSelect) {
                        selectList.add(data);
                    }
                }
            }
        }
        return selectList;
    }

    /**
     * Clears every flag. The count is reset only if some section has entries; the view is not
     * refreshed and the listener is not told.
     */
    public void setNoSelectList() {
        if (pinnerList != null && pinnerList.size() > 0) {
            Iterator iter = pinnerList.keySet().iterator();
            while (iter.hasNext()) {
                int key = (Integer) iter.next();
                List<ShowModelBCS.Model.Entry> child = pinnerList.get(key);
                if (child != null && child.size() > 0) {
                    for (ShowModelBCS.Model.Entry data : child) {
                        data.isSelect = false;
                    }
                    selectCount = 0;
                }
            }
        }
    }

    /**
     * Flags every entry and sets the count to the total number of entries, so two sections of 3
     * and 2 give 5. The caller must refresh the view and the listener.
     */
    public void setSelectList() {
        selectCount = 0;
        if (pinnerList != null && pinnerList.size() > 0) {
            Iterator iter = pinnerList.keySet().iterator();
            while (iter.hasNext()) {
                int key = (Integer) iter.next();
                List<ShowModelBCS.Model.Entry> child = pinnerList.get(key);
                if (child != null && child.size() > 0) {
                    for (ShowModelBCS.Model.Entry data : child) {
                        data.isSelect = true;
                    }
                    selectCount += child.size();
                }
            }
        }
    }

    /**
     * Receives the current selection count as text after each checkbox click.
     */
    public interface RigthButtonListenr {
        public void setRigthButtonValue(String value);
    }
}
