/*
 * Binds a list of capital entries to rows showing an image, a name and a status badge, and opens a
 * web detail page when a row is tapped. The list comes from the constructor and is then replaced
 * by setData or extended by setMoreData, each of which refreshes the attached view. getCount
 * reports zero while no list is held. getView reuses recycled rows through a holder kept in the
 * row's tag, and renderFaxingQView fills that holder from the entry at the requested position.
 */
package com.telnozo.starfactory.square;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.chip.model.CapitalEntry;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.utils.Options;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SquareCaptalListAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater inflater;
    /**
     * Holds the list object taken from the CapitalEntry itself, so setMoreData appends into that
     * same list; it stays null until a non-null entry with a list arrives.
     */
    List<CapitalEntry.Entry> entries;
    public SquareCaptalListAdapter(Context mContext, CapitalEntry capitalEntry) {
        super();
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
        if(null == capitalEntry){
            entries = null;
        }else{
            this.entries = capitalEntry.list;
        }
    }

    /**
     * Appends to the current list, starting one if there is none yet. Null or empty input is
     * ignored and triggers no refresh.
     */
    public void setMoreData(CapitalEntry capitalEntry){
        if (null != capitalEntry && capitalEntry.list != null && capitalEntry.list.size() > 0){
            if (null == entries) {
                entries = new ArrayList<CapitalEntry.Entry>();
            }
            entries.addAll(capitalEntry.list);
            notifyDataSetChanged();
        }
    }

    public void setData(CapitalEntry capitalEntry){
        // Null, list-less or empty input leaves the current rows in place, so this cannot clear
        // the adapter; a valid list replaces the old one by reference.
        if (null != capitalEntry && capitalEntry.list != null && capitalEntry.list.size() > 0){
            this.entries = capitalEntry.list;
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        return null == entries?0:entries.size();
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

        // 显示item
        CapitalEntry.Entry entry = entries.get(i);
        FaxingQHolder faxingqiHolder = null;
        // A null view means no recycled row is available, so the layout is inflated once and its
        // child views are looked up and cached in a holder; recycled rows skip the lookups and
        // take the holder back from their tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_ziben_list1, null);
            faxingqiHolder = new FaxingQHolder();
            faxingqiHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            faxingqiHolder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            faxingqiHolder.rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);
            faxingqiHolder.tv_statu = (TextView) view.findViewById(R.id.tv_statu);
            view.setTag(faxingqiHolder);
        } else {
            faxingqiHolder = (FaxingQHolder) view.getTag();
        }
        renderFaxingQView(entry, faxingqiHolder);
        return view;
    }

    private void renderFaxingQView(final CapitalEntry.Entry entry, FaxingQHolder faxingqHolder) {

        ImageLoader.getInstance().displayImage(entry.ac_img, faxingqHolder.iv_icon, Options.getShowNewListOption());
        faxingqHolder.tv_title.setText(entry.ac_name);


        // A new listener is set on every bind so that a recycled row opens the entry it now shows,
        // not the one it showed before; the id is passed as text, e.g. 42 becomes "42".
        faxingqHolder.rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpMethod.jumpToCapitalWebDetail1(mContext,entry.url,entry.ac_name,String.valueOf(entry.ac_id));
            }
        });


        // Status 0 and status 1 each get their own text and background; any other value, e.g. 2 or
        // -1, falls to the default text and background.
        switch (entry.ac_status){
            case 0:
                faxingqHolder.tv_statu.setText(mContext.getString(R.string.st_hmm_text40));
                faxingqHolder.tv_statu.setBackgroundResource(R.drawable.shape_zhuzi_list_statu_jiaoyiqi);
                break;
            case 1://发行期
                faxingqHolder.tv_statu.setText(mContext.getString(R.string.st_hmm_text41));
                faxingqHolder.tv_statu.setBackgroundResource(R.drawable.shape_zhuzi_list_statu_faxingqi);
                break;
            default://停牌
                faxingqHolder.tv_statu.setText(mContext.getString(R.string.st_hmm_text42));
                faxingqHolder.tv_statu.setBackgroundResource(R.drawable.shape_zhuzi_list_statu_tingpaiqi);
                break;
        }
    }

    static class FaxingQHolder {
        TextView tv_title;
        ImageView iv_icon;
        RelativeLayout rl_item;
        TextView tv_statu;
    }

}
