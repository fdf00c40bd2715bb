/*
 * Fills each row from the adapter's list of board summaries and reuses the row view and its holder
 * when the list recycles one. The three head images show the board's first three users in order. A
 * missing user leaves its image invisible, so the row keeps its layout. A click passes the row's
 * board type to the listener given at construction.
 */
package com.telnozo.starfactory.leaderboard;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.MyBaseAdapter;
import com.telnozo.starfactory.constants.Urls;

/**
 * 排行榜总览: one row per board with its name and the heads of its first three users. A row
 * reports the board's type to the listener, which opens the board.
 */
public class RankAdapter2 extends MyBaseAdapter<RankListModel.Data> {

    /**
     * May be null, and then clicks do nothing.
     */
    private RankClickListenr rankClickListenr;

    public RankAdapter2(Context context, RankClickListenr rankClickListenr) {
        super(context);
        this.rankClickListenr = rankClickListenr;
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent) {
        RankHolder holder;
        // The view lookups run once per inflated row and are kept in the view's tag for reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_rank_list2, parent, false);
            holder = new RankHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RankHolder) convertView.getTag();
        }
        final RankListModel.Data data = list.get(position);
        setText(holder.tv_rank_name, data.name);
        // Every head is set on each bind, because a recycled row may still show heads from the
        // board it showed before.
        for (int i = 0; i < holder.heads.length; i++) {
            // A null or short user list hides the remaining heads. Example: two users show heads 0
            // and 1 and hide head 2.
            if (data.list != null && i < data.list.size()) {
                RankListModel.Top top = data.list.get(i);
                holder.heads[i].setVisibility(View.VISIBLE);
                // An empty or null photo falls back to the BCS head URL built from the user's id.
                setHeaderImageURI(holder.heads[i],
                        TextUtils.isEmpty(top.photo) ? Urls.getBCSHeaderUrl(String.valueOf(top.id)) : top.photo);
            } else {
                // INVISIBLE rather than GONE keeps the other heads in their places.
                holder.heads[i].setVisibility(View.INVISIBLE);
            }
        }
        // A new listener on each bind captures this position's data, so a recycled view reports
        // the board it shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rankClickListenr != null) {
                    rankClickListenr.rankClick(data.type);
                }
            }
        });
        return convertView;
    }

    private static class RankHolder {
        private TextView tv_rank_name;
        /**
         * The fixed size of three sets how many heads the loop in getMyView fills.
         */
        private ImageView[] heads = new ImageView[3];

        RankHolder(View v) {
            tv_rank_name = (TextView) v.findViewById(R.id.tv_rank_name);
            heads[0] = (ImageView) v.findViewById(R.id.iv_rank_user1);
            heads[1] = (ImageView) v.findViewById(R.id.iv_rank_user2);
            heads[2] = (ImageView) v.findViewById(R.id.iv_rank_user3);
        }
    }

    /**
     * 排行榜点击
     */
    public interface RankClickListenr {
        void rankClick(int type);
    }
}
