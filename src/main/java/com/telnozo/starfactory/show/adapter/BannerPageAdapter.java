package com.telnozo.starfactory.show.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telnozo.starfactory.banner.ShowImageFragment;
import com.telnozo.starfactory.show.model.RecommendModel;

import java.util.List;

/**
 * 轮播图适配器: one {@link ShowImageFragment} per banner (image1, link in remark). With more than
 * one banner the pages repeat, so the header's slide timer can keep moving forward; the header
 * maps the page back to its dot with a modulo.
 */
public class BannerPageAdapter extends FragmentStatePagerAdapter {

    private static final int LOOPS = 1000;

    private List<RecommendModel.RecommendBean> list;

    public BannerPageAdapter(FragmentManager fm, List<RecommendModel.RecommendBean> list) {
        super(fm);
        this.list = list;
    }

    public boolean isBannerListEmpty() {
        return list == null || list.isEmpty();
    }

    @Override
    public Fragment getItem(int position) {
        RecommendModel.RecommendBean bean = list.get(position % list.size());
        return ShowImageFragment.newInstance(bean.image1, bean.remark);
    }

    @Override
    public int getCount() {
        if (isBannerListEmpty()) {
            return 0;
        }
        return list.size() == 1 ? 1 : list.size() * LOOPS;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
