/*
 * Shows each share target as an icon and a platform name in a share pop-up, using the inflater and
 * list inherited from MyBaseAdapter. Rows are recycled through a holder kept in the view tag, and
 * getShareBean lets callers fetch the target at a clicked position.
 */
package com.telnozo.starfactory.umeng;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.MyBaseAdapter;

public class ShareAdapter extends MyBaseAdapter<ShareModel> {

    public ShareAdapter(Context context) {
        super(context);
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent) {
        ShareHolder shareHolder = null;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.pop_share_item, null);
            shareHolder = new ShareHolder(convertView);
            convertView.setTag(shareHolder);
        }else {
            shareHolder = (ShareHolder) convertView.getTag();
        }
        // The model is read after the holder is resolved, so new and recycled rows alike are
        // refilled with this position's icon and name.
        ShareModel shareModel = list.get(position);
        shareHolder.umeng_socialize_shareboard_image.setImageResource(shareModel.share_img);
        shareHolder.umeng_socialize_shareboard_pltform_name.setText(shareModel.share_name);

        return convertView;
    }


    public ShareModel getShareBean(int position){
        // Returns null only when no list is set; a position outside the list still throws from
        // List.get.
        if(list!=null){
            return list.get(position);
        }
        return null;
    }

    /*
     * 封装控件
     */
    private class ShareHolder{
        private ImageView umeng_socialize_shareboard_image;
        private TextView umeng_socialize_shareboard_pltform_name;

        public ShareHolder(View convertView){
            umeng_socialize_shareboard_image = (ImageView) convertView
                    .findViewById(R.id.umeng_socialize_shareboard_image);
            umeng_socialize_shareboard_pltform_name = (TextView) convertView.findViewById(R.id.umeng_socialize_shareboard_pltform_name);
        }

    }

}
