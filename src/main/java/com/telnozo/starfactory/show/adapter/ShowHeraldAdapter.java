/*
 * Binds herald (upcoming show) items into rows of the item_show_view_herald layout, reusing the
 * holder stored as the tag of recycled views. The row views are found once per inflated row. Each
 * bind sets a status label, the image, the title, an author line, a time text built from the
 * entry's utc value and a click listener. The rows come from the list and inflater provided by
 * MyBaseAdapter.
 */
package com.telnozo.starfactory.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.MyBaseAdapter;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.show.model.ShowhHeraldModel;
import com.telnozo.starfactory.utils.TextUtils;

public class ShowHeraldAdapter extends MyBaseAdapter<ShowhHeraldModel.ShowhHeraldBean> {


    /**
     * Kept so that string resources and detail navigation can use the context passed to the
     * constructor.
     */
    private Context context;

    public ShowHeraldAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent) {
        NomalHolder nomalHolder = null;
        // A new view is inflated only when there is no view to reuse. Otherwise the holder from
        // the tag is reused and no lookups are repeated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_show_view_herald, null);
            nomalHolder = new NomalHolder(convertView);
            convertView.setTag(nomalHolder);
        } else {
            nomalHolder = (NomalHolder) convertView.getTag();
        }
        final ShowhHeraldModel.ShowhHeraldBean entry = list.get(position);
        renderNomalView(entry, nomalHolder);
        return convertView;
    }


    /**
     * 渲染正常直播节目
     *
     * @param entry
     * @param trailerHolder
     */
    private void renderNomalView(final ShowhHeraldModel.ShowhHeraldBean entry, NomalHolder trailerHolder) {
        // The status label is set and made visible on every bind, so recycled rows never keep
        // another state.
        trailerHolder.tv_statu.setText(context.getString(R.string.st_hmm_text45));
        trailerHolder.tv_statu.setVisibility(View.VISIBLE);
        setImageURI(trailerHolder.iv_icon, entry.image);
        //设置标题
        setText(trailerHolder.tv_title, entry.title);
        //设置作者
        String s =  entry.nickname==null?"":entry.nickname;
        // A null nickname gives just "By ".
        setText(trailerHolder.tv_author, "By "+s);
        trailerHolder.ll_time.setVisibility(View.VISIBLE);
        // Only the first two parts of the result are joined. A null or shorter result clears
        // tv_time.
        String[] result = TextUtils.getShowLiveDistanceTimeArray2(entry.utc);
        if(result!=null&&result.length>1){
            trailerHolder.tv_time.setText(result[0]+result[1]);
        } else {
            trailerHolder.tv_time.setText("");
        }
        //跳转节目预告详情界面
        trailerHolder.rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpMethod.jumpToUserHeraldDetail2(context, entry, true);
            }
        });
    }

    /**
     * Holds one row's views, looked up once when the row is inflated.
     */
    private class NomalHolder {


        private TextView tv_author;
        private TextView tv_time;
        private TextView tv_title;
        private TextView tv_statu;

        private ImageView iv_icon;

        private LinearLayout ll_time;
        private RelativeLayout rl_item;

        public NomalHolder(View view) {
            tv_author = (TextView) view.findViewById(R.id.tv_author);
            ll_time = (LinearLayout) view.findViewById(R.id.ll_time);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_statu = (TextView) view.findViewById(R.id.tv_statu);
            iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);
        }
    }
}
