/*
 * A dialog that asks how many items to share. show(int) sets the upper bound, displays it, clears
 * the input and caps the input length at the bound's digit count. The share button checks the
 * entry and, if it is valid, passes a count from 1 to the bound to the listener and then closes.
 * Calling the inherited show() leaves the bound from the last show(int), which starts at 0.
 */
package com.telnozo.starfactory.user.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.listener.OnMovieShareListener;
import com.telnozo.starfactory.utils.T;

public class DialogShareMovie extends Dialog implements View.OnClickListener {
	private Context context;

	private EditText et_movie_share_num;
	private TextView tv_movie_may_share_num;
	private Button btn_movie_share;
	private Button btn_movie_close;
	private OnMovieShareListener onMovieShareListener;
	/**
	 * Upper bound for a share, set only by show(int). While it is 0, every positive entry counts
	 * as over the bound and is rejected.
	 */
	private int maxShareNum;

	public DialogShareMovie(Context context) {
		super(context, R.style.DialogStyle);
		this.context = context;
		setContentView(R.layout.dialog_movie_share);
		this.setCanceledOnTouchOutside(true);
		init();
	}

	private void init() {
		et_movie_share_num = (EditText) findViewById(R.id.et_movie_share_num);
		tv_movie_may_share_num = (TextView) findViewById(R.id.tv_movie_may_share_num);
		btn_movie_share = (Button) findViewById(R.id.btn_movie_share);
		btn_movie_share.setOnClickListener(this);
		btn_movie_close = (Button) findViewById(R.id.btn_movie_close);
		btn_movie_close.setOnClickListener(this);
	}

	public void show(int shareNum) {
		super.show();
		this.maxShareNum = shareNum;
		if (tv_movie_may_share_num != null) {
			String num = String.valueOf(shareNum);
			tv_movie_may_share_num.setText(num);
			if (et_movie_share_num != null) {
				et_movie_share_num.setText("");
				// The length cap only limits digits, not value. With a bound of 250, up to 3
				// characters are allowed, so 999 can be typed and is then rejected in share().
				InputFilter[] filters = { new InputFilter.LengthFilter(num.length()) };
				et_movie_share_num.setFilters(filters);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_movie_close:
			dismiss();
			break;
		case R.id.btn_movie_share:
			share();
			break;
		}
	}

	private void share() {
		String num = et_movie_share_num.getText().toString();
		// The checks run in order: empty, then above the bound, then zero or negative. Only an
		// entry that passes all three reaches the listener.
		if ("".equals(num)) {
			T.show(context, context.getResources().getString(R.string.st_hmm_text4043));
		} else {
			int shareCount = Integer.parseInt(num);
			if (shareCount > maxShareNum) {
				T.show(context, context.getResources().getString(R.string.st_hmm_text4044));
			} else if (shareCount <= 0) {
				T.show(context, context.getResources().getString(R.string.st_hmm_text4162));
			} else {
				// The listener is optional. The dialog closes after a valid entry whether or not
				// one is set.
				if (onMovieShareListener != null) {
					onMovieShareListener.onShareClick(shareCount);
				}
				dismiss();
			}
		}
	}

	public OnMovieShareListener getOnMovieShareListener() {
		return onMovieShareListener;
	}

	public void setOnMovieShareListener(OnMovieShareListener onMovieShareListener) {
		this.onMovieShareListener = onMovieShareListener;
	}

}
