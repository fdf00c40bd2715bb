/*
 * Shows a user's profile by placing one of two fragments in the R.id.fragment container, chosen by
 * the intent extras "isMe", "userid" and "userResult". The title bar's back button closes the
 * screen, and the right-hand label opens the user-info screen in its apply-author mode. A nested
 * AsyncTask queries an anchor application status off the main thread and shows a toast when the
 * result says an application is already pending.
 */
package com.telnozo.starfactory.user.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.SwipeBackActivityBase;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.show.model.BaseResult;
import com.telnozo.starfactory.user.logic.TradingHallUtils;
import com.telnozo.starfactory.user.model.UserInfo;

/**
 * 个人资料页面
 */
public class ActivityPersonalData extends SwipeBackActivityBase
{
	private UserInfo userResult;
	private TextView tv_raight;
	private boolean isMe;
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_persondata);

		// Must run before the branch below, which sets tv_raight's visibility.
		initTitle();

		Intent intent = getIntent();
		userid = intent.getStringExtra("userid");
		isMe = intent.getBooleanExtra("isMe", false);
		userResult = (UserInfo) intent.getSerializableExtra("userResult");

		FragmentManager fragmentManager = getSupportFragmentManager(); // v4包的方法
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		// 通过Fragment显示
		if (userResult != null)
		{
			if (isMe)
			{
				if (userResult.identity != 100)
				{
					tv_raight.setVisibility(View.GONE);

				} else {
					tv_raight.setVisibility(View.GONE);

				}
				// Both fragments receive the user id and this activity.
				Fragment fragmentPersonDataMe = new FragmentPersonDataMe(userid,
						this);
				fragmentTransaction.replace(R.id.fragment,
						fragmentPersonDataMe);
			} else
			{
				tv_raight.setVisibility(View.GONE);

				Fragment fragmentPersonDataHe = new FragmentPersonDataHe(userid,
						this);
				fragmentTransaction.replace(R.id.fragment,
						fragmentPersonDataHe);
			}
		}
		fragmentTransaction.commit();

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	private void initTitle()
	{
		tv_raight = (TextView) findViewById(R.id.tv_raight);
		ImageButton ib_menu = (ImageButton) findViewById(R.id.ib_menu);
		tv_raight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Passes the label's current text together with the apply-author mode constant.
				JumpMethod.jumpToActivityUserInfo(ActivityPersonalData.this, tv_raight.getText().toString(),
						ActivityUserInfoJump.PARAM_VALUE_APPLY_AUTHOR);
			}
		});
		ib_menu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivityPersonalData.this.finish();
			}
		});
	}


	/**
	 * Call execute with the user id as the first parameter; the query runs in doInBackground.
	 */
	class GetApplyAnchorStatusAys extends AsyncTask<String, Void, BaseResult> {
		@Override
		protected BaseResult doInBackground(String... params)
		{
			BaseResult result = TradingHallUtils.GetApplyAnchorStatus(params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(BaseResult result)
		{
			super.onPostExecute(result);
			// The toast appears only when code is 200 and data equals "1"; any other result shows
			// nothing.
			if(result.code == 200){
				if(result.data.equals("1")){
					Toast.makeText(getApplication(), "您已提交申请，请等待工作人员与您联系！", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

}
