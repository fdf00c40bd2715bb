/*
 * Binds RankLiveBean entries into the same two row layouts, with positions 0 to 2 shown as medal
 * rows and later positions as numbered rows. The rankType passed to the constructor picks which
 * bean fields fill the name and count, and which icon sits left of the count: 3 uses roomName and
 * watchCount, 2 uses anchorName and goodCount, and 4 uses anchorName and fansCount. Each row hides
 * its attention text when the bean id equals UserManager's current user id, and styles that text
 * from relation. Tapping the row opens the person's homepage, and attention taps go to the
 * OnRankAttentionClickListener.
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
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.utils.TextUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Description: 排行榜Adapter
 */
public class RankDeatilAdapter extends MyBaseAdapter<RankLiveModel.RankLiveBean> {
    /**
     * Used for resource lookups in the setters and as the start point for the homepage jump.
     */
    private Context context;

    private static final int MEDAL = 0;
    private static final int RANKING = 1;
    private final int typeSize = 2;
    /**
     * The MEDAL default is always replaced by the constructor argument. Here it is compared with
     * 2, 3 and 4, not with the view-type constants.
     */
    private int rankType = MEDAL;

    /**
     * Captured at construction and appended to each avatar URL. Rows of one adapter share the URL
     * for a user, while a rebuilt adapter asks for new URLs.
     */
    private long timestamp;


    /**
     * The list is given to the base class here rather than being set afterwards.
     */
    public RankDeatilAdapter(Context mContext, int rankType,
                             RankDeatilAdapter.OnRankAttentionClickListener attentionClickListener, List<RankLiveModel.RankLiveBean> list) {
        super(mContext, list);
        this.rankType = rankType;
        this.context = mContext;
        this.attentionClickListener = attentionClickListener;
        timestamp = System.currentTimeMillis();
    }

    /**
     * Declared after the constructor but without an initializer, so the value the constructor
     * assigns stays in place.
     */
    private OnRankAttentionClickListener attentionClickListener;

    /**
     * 关注点击的监听器
     */
    public interface OnRankAttentionClickListener {
        /**
         * 关注的点击监听
         */
        void attentionClick(RankLiveModel.RankLiveBean bean);

    }

    /**
     * The holder cast for a reused view relies on the list recycling views only within the same
     * view type out of the two reported.
     */
    @Override
    public View getMyView(int position, View convertView, ViewGroup parent) {
        final RankMedalHolder rankMedalHolder;
        final RankRankingHolder rankRankingHolder;

        if (getItemViewType(position) == MEDAL) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_rank_detail_medal, null);
                rankMedalHolder = new RankMedalHolder(convertView);
                convertView.setTag(rankMedalHolder);
            } else {
                rankMedalHolder = (RankMedalHolder) convertView.getTag();
            }
            // Final locals need a value on every path, so the holder not used by this type is set
            // to null.
            rankRankingHolder = null;
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_rank_detail_ranking, null);
                rankRankingHolder = new RankRankingHolder(convertView);
                convertView.setTag(rankRankingHolder);
            } else {
                rankRankingHolder = (RankRankingHolder) convertView.getTag();
            }
            rankMedalHolder = null;
        }

        // The position must be inside the list, since get is called without a check.
        final RankLiveModel.RankLiveBean bean = list.get(position);
        if (getItemViewType(position) == MEDAL) {
            setRankMedal(rankMedalHolder, bean, position);
        } else {
            setRankRanking(rankRankingHolder, bean, position);
        }
        return convertView;
    }

    /**
     * Fills a medal row. Its name, count and icon depend on rankType, and its avatar, follow
     * button and clicks are keyed by bean.id.
     */
    private void setRankMedal(RankMedalHolder rankMedalHolder,
                              final RankLiveModel.RankLiveBean bean, int position) {
        ImageLoader.getInstance().displayImage(Urls.getBCSHeaderUrl(String.valueOf(bean.id)) + "&timestamp=" + timestamp, rankMedalHolder.iv_rank_userprofile,
                Options.getChartHeaderOptions());
        // Medal rows only exist at positions 0 to 2, so exactly one of these drawables is applied
        // to each.
        if (position == 0) {
            rankMedalHolder.iv_rank_medal.setImageResource(R.drawable.ic_jinpai);
        } else if (position == 1) {
            rankMedalHolder.iv_rank_medal.setImageResource(R.drawable.ic_yinpai);
        } else if (position == 2) {
            rankMedalHolder.iv_rank_medal.setImageResource(R.drawable.ic_tongpai);
        }
        // For a rankType other than 2, 3 or 4, none of these branches run, and the name, count and
        // icon are left as they were.
        if (rankType == 3) {
            setText(rankMedalHolder.tv_rank_name, bean.roomName);
            setText(rankMedalHolder.tv_rank_zan, TextUtils.getNumberFormat(bean.watchCount));
            // Puts the icon on the left of the count text at its intrinsic size and clears the
            // other three sides.
            rankMedalHolder.tv_rank_zan.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_xiangqing_eye_hui), null, null, null);
        } else if (rankType == 2) {
            setText(rankMedalHolder.tv_rank_name, bean.anchorName);
            setText(rankMedalHolder.tv_rank_zan, TextUtils.getNumberFormat(bean.goodCount));
            rankMedalHolder.tv_rank_zan.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_zhuboredubang_hui), null, null, null);
        } else if (rankType == 4) {
            setText(rankMedalHolder.tv_rank_name, bean.anchorName);
            setText(rankMedalHolder.tv_rank_zan, TextUtils.getNumberFormat(bean.fansCount));
            rankMedalHolder.tv_rank_zan.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_zhuborenqibang_hui), null, null, null);
        }
        // Compares the bean id with the logged-in user's id, so people do not see a follow button
        // on their own row.
        if (bean.id == UserManager.getInstance().getUserId()) {
            rankMedalHolder.tv_rank_attention.setVisibility(View.GONE);
        } else {
            rankMedalHolder.tv_rank_attention.setVisibility(View.VISIBLE);
        }
        // Relation values 2 and 3 share the transparent style; every other value, including 0,
        // gets the bg_shape_fans style.
        if (bean.relation == 2 || bean.relation == 3) {
            rankMedalHolder.tv_rank_attention.setText(context.getString(R.string.st_hmm_text4070));
            rankMedalHolder.tv_rank_attention.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            rankMedalHolder.tv_rank_attention.setTextColor(context.getResources().getColor(R.color.c_text_input1));
        } else {
            rankMedalHolder.tv_rank_attention.setText(context.getString(R.string.st_hmm_text4288));
            rankMedalHolder.tv_rank_attention.setBackgroundResource(R.drawable.bg_shape_fans);
            rankMedalHolder.tv_rank_attention.setTextColor(context.getResources().getColor(R.color.tv_color29));
        }
        rankMedalHolder.rl_rank_item1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The numeric id is turned into a string by concatenating it with an empty string
                // before the jump.
                JumpMethod.jumpToPersonalHomepage(context, bean.id + "");
            }
        });
        rankMedalHolder.tv_rank_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The null check happens at tap time, so a missing listener makes the tap do
                // nothing.
                if (attentionClickListener != null) {
                    attentionClickListener.attentionClick(bean);
                }
            }
        });
    }

    /**
     * Mirrors setRankMedal for numbered rows and adds the one-based rank text.
     */
    private void setRankRanking(RankRankingHolder rankingHolder, final RankLiveModel.RankLiveBean bean, int position) {
        ImageLoader.getInstance().displayImage(Urls.getBCSHeaderUrl(String.valueOf(bean.id)) + "&timestamp=" + timestamp, rankingHolder.iv_rank_userprofile,
                Options.getChartHeaderOptions());
        // Position 3 is the first numbered row and shows "4".
        setText(rankingHolder.tv_rank_ranking, String.valueOf(position + 1));
        // Uses the same rankType mapping as setRankMedal, so both row styles show the same kind of
        // count.
        if (rankType == 3) {
            setText(rankingHolder.tv_rank_name, bean.roomName);
            setText(rankingHolder.tv_rank_zan, TextUtils.getNumberFormat(bean.watchCount));
            rankingHolder.tv_rank_zan.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_xiangqing_eye_hui), null, null, null);
        } else if (rankType == 2) {
            setText(rankingHolder.tv_rank_name, bean.anchorName);
            setText(rankingHolder.tv_rank_zan, TextUtils.getNumberFormat(bean.goodCount));
            rankingHolder.tv_rank_zan.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_zhuboredubang_hui), null, null, null);
        } else if (rankType == 4) {
            setText(rankingHolder.tv_rank_name, bean.anchorName);
            setText(rankingHolder.tv_rank_zan, TextUtils.getNumberFormat(bean.fansCount));
            rankingHolder.tv_rank_zan.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_zhuborenqibang_hui), null, null, null);
        }
        // Hidden for the current user; the VISIBLE branch is needed because a reused view may have
        // been hidden before.
        if (bean.id == UserManager.getInstance().getUserId()) {
            rankingHolder.tv_rank_attention.setVisibility(View.GONE);
        } else {
            rankingHolder.tv_rank_attention.setVisibility(View.VISIBLE);
        }
        // The follow style is chosen from relation in the same way as for medal rows.
        if (bean.relation == 2 || bean.relation == 3) {
            rankingHolder.tv_rank_attention.setText(context.getString(R.string.st_hmm_text4070));
            rankingHolder.tv_rank_attention.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            rankingHolder.tv_rank_attention.setTextColor(context.getResources().getColor(R.color.c_text_input1));
        } else {
            rankingHolder.tv_rank_attention.setText(context.getString(R.string.st_hmm_text4288));
            rankingHolder.tv_rank_attention.setBackgroundResource(R.drawable.bg_shape_fans);
            rankingHolder.tv_rank_attention.setTextColor(context.getResources().getColor(R.color.tv_color29));
        }
        rankingHolder.rl_rank_item2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the homepage of the bean bound to this row, captured as a final parameter.
                JumpMethod.jumpToPersonalHomepage(context, bean.id + "");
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
    }


    /**
     * 前三名使用奖牌样式，其余使用名次样式
     */
    @Override
    public int getItemViewType(int position) {
        // With a limit of 3, positions 0 to 2 return MEDAL and position 3 onward returns RANKING.
        if (position < 3)
            return MEDAL;
        return RANKING;
    }

    /**
     * Reports the two view types, so medal and numbered row views are recycled separately.
     */
    @Override
    public int getViewTypeCount() {
        return typeSize;
    }


    /**
     * Holds the avatar, name, count and attention views that both row layouts contain.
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
     * Adds the rank text and the row container that are only found in item_rank_detail_ranking.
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
     * Adds the medal image and the row container that are only found in item_rank_detail_medal.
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

}
