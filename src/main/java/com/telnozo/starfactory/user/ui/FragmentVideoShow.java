/*
 * Hosts a pager of video lists under a title bar whose back button finishes the activity and whose
 * right button is forwarded to the current tab. There is one tab unless
 * FieldControlled.isShowMore() is true, which makes two. The inner adapter creates FragmentMyVideo
 * at position 0 and FragmentAllVideo otherwise, handing both this fragment, and records each
 * child's RigthButtonClickListener as it is created. Page changes update curIndex, reset the right
 * button's text and call refreshStatus on that page's listener, and child pages can change the
 * button's text through setRigthButtonValue.
 */
package com.telnozo.starfactory.user.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.live.FieldControlled;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.show.adapter.MyVideoAdapter;
import com.viewpagerindicator.TabPageIndicator;

public class FragmentVideoShow extends FragmentBase implements
        MyVideoAdapter.RigthButtonListenr {
    private static final String TAG = FragmentVideoShow.class.getSimpleName();

    private TabPageIndicator tabIndicator;
    private ViewPager pager;
    private View v;
    private TabPagerAdapter tabPagerAdapter;
    /**
     * Supplies both tab titles and tab count; it must be final before the adapter is attached,
     * which initViews does by replacing it before creating the adapter.
     */
    private String[] showTypes = { "我的视频" };
    /**
     * Filled by TabPagerAdapter.getItem for position 0 and for the other page; while a page has
     * not been created its field stays null and clicks or page changes for it do nothing.
     */
    private RigthButtonClickListener rigthButtonClickListener, rigthButtonClickListener2;

    /**
     * Starts at 0, matching the indicator's initial item, so the right button goes to the first
     * page before any swipe.
     */
    private int curIndex;
    private TextView tv_right_item1;

    public static FragmentVideoShow newInstance() {

        FragmentVideoShow fragment = new FragmentVideoShow();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // The view and its title and pager wiring are built once and reused when the view is
        // recreated.
        if (v == null) {
            v = inflater.inflate(R.layout.layout_user_video_shows, container,
                    false);
            initTitle(v);
            initViews(v);

        }
        // The cached view may still be attached to its previous container and a view can have only
        // one parent, so it is detached first.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
    }

    private void initTitle(View root) {
        TextView tv_back = (TextView) root.findViewById(R.id.tv_back); // 左边返回按钮
        tv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        tv_right_item1 = (TextView) root.findViewById(R.id.tv_right_item1); // 右边按钮
        tv_right_item1.setText(getString(R.string.st_hmm_text4267));
        tv_right_item1.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Page 0 goes to the first listener and any other index to the second.
                if (curIndex == 0) {
                    if (rigthButtonClickListener != null) {
                        rigthButtonClickListener.rightClick();
                    }
                } else {
                    if (rigthButtonClickListener2 != null) {
                        rigthButtonClickListener2.rightClick();
                    }
                }
            }
        });

    }

    private void initViews(View root) {
        tabIndicator = (TabPageIndicator) root.findViewById(R.id.indicator);
        if (FieldControlled.isShowMore()) {
            showTypes = new String[] { "我的视频", "全部视频" };
        }

        tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        pager = (ViewPager) root.findViewById(R.id.pager);
        pager.setAdapter(tabPagerAdapter);
        // Keeping three pages on either side alive covers both tabs, so neither page is destroyed
        // by swiping and its recorded listener stays current.
        pager.setOffscreenPageLimit(3);
        tabIndicator.setViewPager(pager);
        tabIndicator.setCurrentItem(0);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                curIndex = position;
                // Resets the button to its default text on every page switch, undoing any text a
                // page set through setRigthButtonValue.
                tv_right_item1.setText(getString(R.string.st_hmm_text4267));
                if (position == 0) {
                    if (rigthButtonClickListener != null) {
                        rigthButtonClickListener.refreshStatus();
                    }
                } else {
                    if (rigthButtonClickListener2 != null) {
                        rigthButtonClickListener2.refreshStatus();
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // Relies on tab views built by setViewPager above: the indicator's first child holds the
        // tabs and its first child is the only tab; null checks skip styling if they are absent.
        if (!FieldControlled.isShowMore()) { // 只有一个标签时去掉选中样式
            LinearLayout tabContainer = (LinearLayout) tabIndicator
                    .getChildAt(0);
            if (tabContainer != null) {
                TextView tabMy = (TextView) tabContainer.getChildAt(0);
                if (tabMy != null) {
                    tabMy.setBackgroundResource(R.drawable.transparent);
                    tabMy.setTextColor(getResources().getColor(R.color.black));
                }
            }
        }

    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call creates a fresh child fragment and overwrites the matching listener field,
            // so the fields follow the newest instance.
            FragmentBase fragment;
            if (position == 0) {
                FragmentMyVideo fragmentMyVideo = FragmentMyVideo
                        .newInstance(FragmentVideoShow.this);
                fragment = fragmentMyVideo;
                rigthButtonClickListener = fragmentMyVideo.getRigthButtonClickListener();
            } else {
                FragmentAllVideo fragmentAllVideo = FragmentAllVideo.newInstance(FragmentVideoShow.this);
                fragment = fragmentAllVideo;
                rigthButtonClickListener2 = fragmentAllVideo.getRigthButtonClickListener();
            }
            return fragment;

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position stays below getCount, which is showTypes.length, so the index is in range.
            return showTypes[position];
        }

        @Override
        public int getCount() {
            return showTypes == null ? 0 : showTypes.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged call drop and recreate all pages
            // through getItem.
            return POSITION_NONE;
        }

    }

    /**
     * 设置右边按钮
     * 
     */
    @Override
    public void setRigthButtonValue(String val) {
        // Child pages may call this before the title bar exists; the text is then ignored.
        if (tv_right_item1 != null) {
            tv_right_item1.setText(val);
        }
    }
}
