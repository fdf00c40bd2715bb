/*
 * Hosts a single fragment in fl_content, chosen by the int extra PARAM_TYPE_CONTENT. The chat and
 * stranger cases forward the serializable PARAM_BEAN extra to their fragment under the key
 * "entry". The notice case keeps the fragment's OnNoticeReadStatusListener, so a "mark all read"
 * tap in the title bar can be passed to it. The title text comes from PARAM_TYPE_TITLE.
 */
package com.telnozo.starfactory.notice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.base.live.data.MsgBeanChat;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.SwipeBackActivityBase;
import com.telnozo.starfactory.utils.AppUtil;

public class ActivityNoticeMore extends SwipeBackActivityBase {
	
	public static final String TAG = ActivityNoticeMore.class.getSimpleName();
	
	public static final String PARAM_TYPE_CONTENT = "PARAM_TYPE_CONTENT";
	public static final String PARAM_TYPE_TITLE = "PARAM_TYPE_TITLE";
	public static final String PARAM_BEAN = "PARAM_BEAN";
	
	public static final int PARAM_VALUE_CHART = 1;
	public static final int PARAM_VALUE_STRANGER = 2;
	public static final int PARAM_VALUE_NOTICE = 3;
	
	private String title;
	private OnNoticeReadStatusListener onNoticeReadStatusListener;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_notice_more);
		title = getIntent().getStringExtra(PARAM_TYPE_TITLE);
		// The default 0 matches no case, so a missing extra leaves the content area empty.
		int params = getIntent().getIntExtra(PARAM_TYPE_CONTENT, 0);
		initViews();
		checkContent(params);
	}

	private void checkContent(int params) {
		switch (params) {
		case PARAM_VALUE_CHART:
			// If the extra is absent the cast yields null and the fragment receives a null
			// "entry".
			MsgBeanChat beanChat = (MsgBeanChat) getIntent().getSerializableExtra(PARAM_BEAN);
			Bundle bundle = new Bundle();
			bundle.putSerializable("entry", beanChat);
			FragmentChart f = FragmentChart.newInstance();
			f.setArguments(bundle);
			navgationTo(f);
			break;
		case PARAM_VALUE_STRANGER:
			beanChat = (MsgBeanChat) getIntent().getSerializableExtra(PARAM_BEAN);
			bundle = new Bundle();
			bundle.putSerializable("entry", beanChat);
			FragmentStrangerNotice fs = FragmentStrangerNotice.newInstance();
			fs.setArguments(bundle);
			navgationTo(fs);
			break;
		case PARAM_VALUE_NOTICE:
			FragmentNoticeList fList = FragmentNoticeList.newInstance();
			// Captured before the transaction commits so the title-bar action can reach the list
			// once it is shown; it stays null for the other two cases.
			onNoticeReadStatusListener = fList.getNoticeReadStatusListener();
			navgationTo(fList);
			break;
		default:
			break;
			
		}
	}

	private void initTitle() {
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// The raw extra is passed through AppUtil.getDecoderString before being displayed.
		tv_title.setText(AppUtil.getDecoderString(title));
		
	}
	
	private void initNoticeListTitle() {
		TextView tv_right_item1 = (TextView) findViewById(R.id.tv_right_item1);
		tv_right_item1.setVisibility(View.VISIBLE);
		tv_right_item1.setText(getString(R.string.st_hmm_text4261));
		tv_right_item1.setTextColor(getResources().getColor(R.color.c_text_input1));
		tv_right_item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a notice list, the listener is null and the tap does nothing.
				if (onNoticeReadStatusListener != null) {
					onNoticeReadStatusListener.readAll();
				}
			}
		});
	}

	private void initViews() {
		
	}
	
	private void navgationTo(Fragment fragment){
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		// replace removes whatever fragment already occupies fl_content, so only one content
		// fragment is present at a time.
		fragmentTransaction.replace(R.id.fl_content, fragment);
		// commit is applied asynchronously on the main thread, not before this method returns.
		fragmentTransaction.commit();
	}
	
	/**
	 * 全部标记为已读的回调
	 *
	 */
	public interface OnNoticeReadStatusListener {
		/**
		 * Called when the user asks to mark every notice in the list as read.
		 */
		void readAll();
	}
}
