/*
 * Binds a list of RankContributeBean entries to list rows of two layouts: positions 0 to 2 use a
 * medal layout and every later position uses a numbered layout. getMyView inflates or reuses the
 * holder that matches the row's view type, then hands off to setRankMedal or setRankRanking. Both
 * setters fill the nickname, avatar and amount, and show follow styling from myfocus. Both also
 * make the row open the person's homepage through JumpMethod and pass taps on the attention text
 * to the OnRankAttentionClickListener given to the constructor. The adapter only shows follow
 * state; it never changes it.
 */
package com.telnozo.starfactory.leaderboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.MyBaseAdapter;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.utils.TextUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 打赏榜适配器
 */
public class RankContributeDeatilAdapter extends MyBaseAdapter<RankContributeModel.RankContributeBean> {
    /**
     * Kept so the setters can look up strings and colours, and so row clicks can start the
     * homepage jump.
     */
    private Context context;
    private static final int MEDAL = 0;
    private static final int RANKING = 1;
    private final int typeSize = 2;
    private int rankType = MEDAL;

    /**
     * Set once in the constructor and appended to every avatar URL. All rows of one adapter
     * therefore request the same URL for a given user, while a newly built adapter requests
     * different URLs.
     */
    private long timestamp;
    private OnRankAttentionClickListener attentionClickListener;


    /**
     * The listener may be null; both click handlers check it when the tap happens, not here.
     */
    public RankContributeDeatilAdapter(Context context,
                                         OnRankAttentionClickListener attentionClickListener) {
        super(context);
        this.context = context;
        this.attentionClickListener = attentionClickListener;
        timestamp = System.currentTimeMillis();
    }

    /**
     * Because getViewTypeCount reports 2 types, the list only hands back a convertView made for
     * the same type. That is what lets the tag be cast straight to the holder class chosen by the
     * branch.
     */
    @Override
    public View getMyView(int position, View convertView, ViewGroup parent) {
        final RankMedalHolder rankMedalHolder;
        final RankRankingHolder rankRankingHolder;

        if(getItemViewType(position) == MEDAL) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_rank_detail_medal, null);
                rankMedalHolder = new RankMedalHolder(convertView);
                convertView.setTag(rankMedalHolder);
            } else {
                rankMedalHolder = (RankMedalHolder) convertView.getTag();
            }
            // Both holders are final locals, so the branch that does not use one must still assign
            // it, here to null.
            rankRankingHolder = null;
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_rank_detail_ranking, null);
                rankRankingHolder = new RankRankingHolder(convertView);
                convertView.setTag(rankRankingHolder);
            } else{
                rankRankingHolder = (RankRankingHolder) convertView.getTag();
            }
            rankMedalHolder = null;
        }
        // The position must lie inside the list, since get is called without a bounds check.
        final RankContributeModel.RankContributeBean bean = list.get(position);

        if (getItemViewType(position) == MEDAL) {
            setRankMedal(rankMedalHolder, bean, position);
        }else{
            setRankRanking(rankRankingHolder, bean, position);
        }
        return convertView;
    }

    private void setRankMedal(RankMedalHolder rankMedalHolder,
                              final RankContributeModel.RankContributeBean bean, int position) {
        setText(rankMedalHolder.tv_rank_name, bean.rd_nickname);
        // This placeholder is replaced further down by the converted rd_money value.
        setText(rankMedalHolder.tv_rank_zan, "0");
        // The avatar URL is built from rd_uid, with "&timestamp=" plus the adapter's creation time
        // added to it.
        ImageLoader.getInstance().displayImage(Urls.getBCSHeaderUrl(String.valueOf(bean.rd_uid)) + "&timestamp=" + timestamp,
                rankMedalHolder.iv_rank_userprofile,
                Options.getChartHeaderOptions());

        // Medal rows only occur at positions 0, 1 and 2, so exactly one of these branches sets the
        // medal image on each of them.
        if (position == 0) {
            rankMedalHolder.iv_rank_medal.setImageResource(R.drawable.ic_jinpai);
        } else if (position == 1) {
            rankMedalHolder.iv_rank_medal.setImageResource(R.drawable.ic_yinpai);
        } else if (position == 2) {
            rankMedalHolder.iv_rank_medal.setImageResource(R.drawable.ic_tongpai);
        }
        // Medal rows pass rd_money through convertToDouble and then convertToInteger, while
        // ranking rows show rd_money as given.
        rankMedalHolder.tv_rank_zan.setText(TextUtils.convertToInteger(TextUtils.convertToDouble(bean.rd_money)));

        // Opens the homepage of the contributor whose bean was bound, captured as a final
        // parameter.
        rankMedalHolder.rl_rank_item1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JumpMethod.jumpToPersonalHomepage(context, bean.rd_uid);
            }
        });

        rankMedalHolder.tv_rank_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (attentionClickListener != null) {
                    attentionClickListener.attentionClick(bean);
                }
            }
        });
        // Only a myfocus of exactly 1 gets the transparent style; 0 or any other value gets the
        // bg_shape_fans background.
        if (bean.myfocus==1) {
            rankMedalHolder.tv_rank_attention.setText(context.getString(R.string.st_hmm_text4070));
            rankMedalHolder.tv_rank_attention.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            rankMedalHolder.tv_rank_attention.setTextColor(context.getResources().getColor(R.color.c_text_input1));
        } else {
            rankMedalHolder.tv_rank_attention.setText(context.getString(R.string.st_hmm_text4288));
            rankMedalHolder.tv_rank_attention.setBackgroundResource(R.drawable.bg_shape_fans);
            rankMedalHolder.tv_rank_attention.setTextColor(context.getResources().getColor(R.color.tv_color29));
        }
    }

    /**
     * Fills a numbered row with the same name, avatar, click and follow logic as setRankMedal,
     * plus the rank text.
     */
    private void setRankRanking(RankRankingHolder rankingHolder, final RankContributeModel.RankContributeBean bean, int position) {
        setText(rankingHolder.tv_rank_name, bean.rd_nickname);
        setText(rankingHolder.tv_rank_zan, "0");
        ImageLoader.getInstance().displayImage(Urls.getBCSHeaderUrl(String.valueOf(bean.rd_uid)) + "&timestamp=" + timestamp,
                rankingHolder.iv_rank_userprofile,
                Options.getChartHeaderOptions());
        // Converts the zero-based position to a one-based rank, so the first numbered row
        // (position 3) shows "4".
        setText(rankingHolder.tv_rank_ranking, String.valueOf(position + 1));
        // Overwrites the "0" set above with the unconverted amount string.
        setText(rankingHolder.tv_rank_zan, bean.rd_money);
        rankingHolder.rl_rank_item2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JumpMethod.jumpToPersonalHomepage(context, bean.rd_uid);
            }
        });
        rankingHolder.tv_rank_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (attentionClickListener != null) {
                    attentionClickListener.attentionClick(bean);
                }
            }
        });
        if (bean.myfocus==1) {
            rankingHolder.tv_rank_attention.setText(context.getString(R.string.st_hmm_text4070));
            rankingHolder.tv_rank_attention.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            rankingHolder.tv_rank_attention.setTextColor(context.getResources().getColor(R.color.c_text_input1));
        }else{
            rankingHolder.tv_rank_attention.setText(context.getString(R.string.st_hmm_text4288));
            rankingHolder.tv_rank_attention.setBackgroundResource(R.drawable.bg_shape_fans);
            rankingHolder.tv_rank_attention.setTextColor(context.getResources().getColor(R.color.tv_color29));
        }
    }

    /**
     * 前三名使用奖牌样式，其余使用名次样式
     */
    @Override
    public int getItemViewType(int position) {
        // With a limit of 3, positions 0, 1 and 2 return MEDAL and position 3 onward returns
        // RANKING.
        if (position < 3)
            return MEDAL;
        return RANKING;
    }

    /**
     * Must match the two values getItemViewType can return, so that recycling keeps medal and
     * numbered views apart.
     */
    @Override
    public int getViewTypeCount() {
        return typeSize;
    }


    /**
     * Holds the four views that both row layouts share, so each setter can fill them the same way.
     */
    private class RankHolder {
        public ImageView iv_rank_userprofile;
        public TextView tv_rank_name;
        public TextView tv_rank_zan;
        public TextView tv_rank_attention;

        public RankHolder(View convertView) {
            iv_rank_userprofile = (ImageView) convertView.findViewById(R.id.iv_rank_userprofile);
            tv_rank_name = (TextView) convertView.findViewById(R.id.tv_rank_name);
            tv_rank_zan = (TextView) convertView.findViewById(R.id.tv_rank_zan);
            tv_rank_attention = (TextView) convertView.findViewById(R.id.tv_rank_attention);
        }
    }

    /**
     * Adds the rank text and the clickable row container that only item_rank_detail_ranking has.
     */
    private class RankRankingHolder extends RankHolder {
        private TextView tv_rank_ranking;
        private RelativeLayout rl_rank_item2;

        public RankRankingHolder(View convertView) {
            super(convertView);
            tv_rank_ranking = (TextView) convertView.findViewById(R.id.tv_rank_ranking);
            rl_rank_item2 = (RelativeLayout) convertView.findViewById(R.id.rl_rank_item2);
        }
    }

    /**
     * Adds the medal image and the clickable row container that only item_rank_detail_medal has.
     */
    private class RankMedalHolder extends RankHolder {
        private ImageView iv_rank_medal;
        private RelativeLayout rl_rank_item1;

        public RankMedalHolder(View convertView) {
            super(convertView);
            iv_rank_medal = (ImageView) convertView.findViewById(R.id.iv_rank_medal);
            rl_rank_item1 = (RelativeLayout) convertView.findViewById(R.id.rl_rank_item1);
        }
    }

    /**
     * 关注点击的监听器
     */
    public interface OnRankAttentionClickListener {
        /**
         * 关注的点击监听
         */
        void attentionClick(RankContributeModel.RankContributeBean bean);

    }

}
