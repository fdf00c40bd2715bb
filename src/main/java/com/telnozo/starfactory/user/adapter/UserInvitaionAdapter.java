/*
 * Binds each invited user to a row through its own holder: name, join date and round avatar. The
 * whole row is the click area, and a click opens the homepage by the user's id.
 */
package com.telnozo.starfactory.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.MyBaseAdapter;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.user.model.InvitModel;
import com.telnozo.starfactory.utils.DateUtil;
import com.telnozo.starfactory.view.CircleImageView;

import java.util.List;

/**
 * 我的邀请: the users who registered with the user's invitation code, with the date they joined.
 * A row opens that user's homepage. Rows use the fans row layout without its button.
 */
public class UserInvitaionAdapter extends MyBaseAdapter<InvitModel.Model.Entry> {

    public UserInvitaionAdapter(Context context, List<InvitModel.Model.Entry> list) {
        super(context);
        setData(list);
    }

    /**
     * Replaces the rows; null empties the list.
     */
    public void setData(List<InvitModel.Model.Entry> data) {
        addBottom(data, true);
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent) {
        InviteHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_fans, parent, false);
            holder = new InviteHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (InviteHolder) convertView.getTag();
        }
        // Final so the click listener below can read this row's id.
        final InvitModel.Model.Entry bean = list.get(position);
        setText(holder.tv_fans_name, bean.nickname);
        // A utc of zero or less means no time, so the date text is left empty. A positive utc goes
        // to the formatter as it is, with no seconds-to-milliseconds step.
        setText(holder.tv_fans_info, bean.utc > 0 ? DateUtil.convertLongToSringDate(bean.utc) : "");
        setHeaderImageURI(holder.iv_fans_userprofile,
                bean.photo != null && bean.photo.length() > 0 ? bean.photo : Urls.getBCSHeaderUrl(String.valueOf(bean.id)));
        // Hidden on every bind, since reused views come from the same fans layout.
        holder.tv_fans_attention.setVisibility(View.GONE);
        holder.rl_fans_item_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is turned into text because the homepage jump takes a string.
                JumpMethod.jumpToPersonalHomepage(mContext, String.valueOf(bean.id));
            }
        });
        return convertView;
    }

    /**
     * Holds the row's views so a reused row skips the lookups.
     */
    private static class InviteHolder {
        private CircleImageView iv_fans_userprofile;
        private TextView tv_fans_name, tv_fans_info, tv_fans_attention;
        private RelativeLayout rl_fans_item_click;

        InviteHolder(View v) {
            iv_fans_userprofile = (CircleImageView) v.findViewById(R.id.iv_fans_userprofile);
            tv_fans_name = (TextView) v.findViewById(R.id.tv_fans_name);
            tv_fans_info = (TextView) v.findViewById(R.id.tv_fans_info);
            tv_fans_attention = (TextView) v.findViewById(R.id.tv_fans_attention);
            rl_fans_item_click = (RelativeLayout) v.findViewById(R.id.rl_fans_item_click);
        }
    }
}
