package com.telnozo.starfactory.leaderboard;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telnozo.starfactory.banner.ShowImageFragment;

/**
 * 排行榜轮播图: one image page per URL. With more than one image the pages repeat, since the
 * slide view maps the page back to its dot with a modulo.
 */
public class BannerPageAdapter extends FragmentStatePagerAdapter {

    private static final int LOOPS = 1000;

    private String[] imageUrls;

    public BannerPageAdapter(FragmentManager fm, String[] imageUrls) {
        super(fm);
        this.imageUrls = imageUrls;
    }

    @Override
    public Fragment getItem(int position) {
        return ShowImageFragment.newInstance(imageUrls[position % imageUrls.length], null);
    }

    @Override
    public int getCount() {
        if (imageUrls == null || imageUrls.length == 0) {
            return 0;
        }
        return imageUrls.length == 1 ? 1 : imageUrls.length * LOOPS;
    }
}
