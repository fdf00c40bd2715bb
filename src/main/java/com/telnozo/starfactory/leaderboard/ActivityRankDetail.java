/*
 * Hosts a ranking detail screen: it reads the "RankType" intent extra and puts the matching
 * ranking fragment into the fl_container layout.
 */
package com.telnozo.starfactory.leaderboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.SwipeBackActivityBase;

/**
 * [排行榜详情页面]
 *
 */
public class ActivityRankDetail extends SwipeBackActivityBase implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private int one;
	private int rankType;//排行榜类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_rank_detail);
		// A missing extra yields 0, which matches no case in loadRankType, so the container then
		// stays empty.
		rankType = getIntent().getIntExtra("RankType",0);
		initViews();
		init();
	}
	
	private void initViews() {
		loadRankType();
	}
	private void loadRankType() {
		// The bundle goes only to the live-ranking fragments (types 2, 3 and 4), which read
		// "RankType" to pick their header, bottom-bar fields and request; type 1 gets a fragment
		// with no arguments.
		Bundle bundle = new Bundle();
		bundle.putInt("RankType", rankType);
		switch (rankType) {
		case 1:
			FragmentRankDetail fragmentRankDetail =FragmentRankDetail.newInstance();
			navigateTo(fragmentRankDetail);
			break;
			
		case 2:
			FragmentLiveRankDetail fragmentheatRankDetail =FragmentLiveRankDetail.newInstance();
			fragmentheatRankDetail.setArguments(bundle);
			navigateTo(fragmentheatRankDetail);
			break;
		case 3:
			FragmentLiveRankDetail fragmentLiveRankDetail =FragmentLiveRankDetail.newInstance();
			fragmentLiveRankDetail.setArguments(bundle);
			navigateTo(fragmentLiveRankDetail);
			break;
		case 4:
			FragmentLiveRankDetail fragmentheatPopulaityDetail =FragmentLiveRankDetail.newInstance();
			fragmentheatPopulaityDetail.setArguments(bundle);
			navigateTo(fragmentheatPopulaityDetail);
			break;

		default:
			break;
		}
		
	}
	private void navigateTo(Fragment newFragment) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		// replace drops any fragment already in fl_container before adding the new one;
		// commitAllowingStateLoss lets the commit run even after the activity state is saved,
		// though the change can be lost if the activity is later restored.
		ft.replace(R.id.fl_container, newFragment);
		// Commit the transaction
		ft.commitAllowingStateLoss();
	}
	@Override
	public void onClick(View v) {
		// Only tv_back is handled here, and it closes the screen.
		switch(v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			default:
				break;
		}

	}


	private void init() {
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	@Override
	public void onPageSelected(int arg0) {
	}
	private void resetTextView() {
	}

}
