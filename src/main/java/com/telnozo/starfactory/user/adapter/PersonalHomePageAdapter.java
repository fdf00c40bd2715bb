/*
 * Shows users' profile attributes as list rows. setUserInfo collects UserInfo objects into a list
 * that is created on first use, and getCount and getItem read that list. getView fills each
 * recycled row through setValue, which turns the raw fields into age, address, sex and
 * self-introduction text, with fallbacks for missing values. setUserInfo does not notify the list,
 * so callers must call notifyDataSetChanged afterwards for new rows to appear.
 */
package com.telnozo.starfactory.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.utils.AppUtil;
import com.telnozo.starfactory.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户属性界面
 */
public class PersonalHomePageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    //适配器将要用到的数据
    private List<UserInfo> entries;

    /**
     * entries stays null until the first setUserInfo call, and getCount and getItem treat null as
     * an empty list.
     */
    public PersonalHomePageAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return entries == null ? 0 : entries.size();
    }

    @Override
    public Object getItem(int i) {
        return entries != null ? entries.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Appends rather than replaces. Each non-null call adds one more row, the same object passed
     * twice is added twice, and null is ignored.
     */
    public void setUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            if (entries == null) {
                entries = new ArrayList<>();
            }
            entries.add(userInfo);
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextHolder textHolder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_user_personal_page, null);

            textHolder = new TextHolder();
            textHolder.tv_personal_age = (TextView) view.findViewById(R.id.tv_personal_age);
            textHolder.tv_personal_addres = (TextView) view.findViewById(R.id.tv_personal_addres);
            textHolder.tv_personal_desc = (TextView) view.findViewById(R.id.tv_personal_desc);
            textHolder.tv_personal_sex = (TextView) view.findViewById(R.id.tv_personal_sex);
            view.setTag(textHolder);

        } else {
            textHolder = (TextHolder) view.getTag();

        }
        // entries is non-null here because the list only asks for positions below getCount, which
        // is 0 while entries is null.
        UserInfo userInfo = entries.get(i);
        setValue(textHolder, userInfo);
        return view;
    }

    /**
     * 赋值
     *
     * @param userInfo
     */
    private void setValue(TextHolder textHolder, UserInfo userInfo) {
        //年龄
        String age = DateUtil.calculateDatePoor(userInfo.birthday);
        // Age comes from the birthday through DateUtil.calculateDatePoor. An empty result and "0"
        // both fall back to a fixed resource string instead of showing a zero age.
        if (!"".equals(age) && !"0".equals(age)) {
            textHolder.tv_personal_age.setText(age + mContext.getString(R.string.st_hmm_text4139));
        } else {
            textHolder.tv_personal_age.setText(mContext.getString(R.string.st_hmm_text4294));
        }
        //地址
        if (TextUtils.isEmpty(userInfo.addr) || userInfo.addr.contains("请选择")) {
            // A blank address, or one that still contains the "请选择" placeholder, counts as unset
            // and shows a fixed resource string.
            textHolder.tv_personal_addres.setText(mContext.getString(R.string.st_hmm_text4179));
        } else {
            textHolder.tv_personal_addres.setText(userInfo.addr);
        }
        //性别
        textHolder.tv_personal_sex.setText(userInfo.sex == 1 ? "男" : "女");
        //个人介绍
        String descripion = AppUtil.getDecoderString(
                userInfo.description);
        // The description is decoded first. Only its trimmed form is tested, so whitespace-only
        // text takes the fallback while non-blank text keeps its own spacing.
        if (!android.text.TextUtils.isEmpty(descripion.trim())) {
            // Line-feed symbols are converted before the cut to 300, so the limit applies to the
            // converted text.
            descripion = com.telnozo.starfactory.utils.TextUtils.converlineFeedSymbol(descripion);
            descripion = com.telnozo.starfactory.utils.TextUtils.subString(descripion, 300);
            textHolder.tv_personal_desc.setText(descripion);
        } else {
            textHolder.tv_personal_desc.setText("TA还没自我介绍");
        }
    }

    /**
     * Static, so it holds no reference to the adapter. There is one per inflated row, kept in the
     * view's tag.
     */
    private static class TextHolder {
        private TextView tv_personal_age;
        private TextView tv_personal_addres;
        private TextView tv_personal_sex;
        private TextView tv_personal_desc;
    }
}
