/*
 * Holds a FragmentChips and a FragmentInject in one container and uses a radio group to switch
 * which one is visible. The root view is inflated once and cached in v; each later onCreateView
 * detaches that same hierarchy from its old parent and returns it. initViews adds both children
 * once, then checks the first radio button, and that check triggers replaceContainer to show one
 * child and hide the other. onResume passes the resume on to FragmentChips.
 */
package com.telnozo.starfactory.chip.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;

/**
 * 
 * @说明：所有众筹/注入
 */
public class FragmentAllChips extends FragmentBase {

	private static final String TAG = FragmentAllChips.class.getSimpleName();

	private View v;

	private FragmentChips fragmentChips;
	private FragmentInject fragmentInject;

	/**
	 * The content argument is not stored; each call returns a fresh instance with no arguments.
	 */
	public static FragmentAllChips newInstance(String content) {
		FragmentAllChips fragment = new FragmentAllChips();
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
		// The layout and the child fragments are created only on the first call, so they are not
		// duplicated when the view is recreated.
		if (v == null) {
			v = inflater.inflate(R.layout.layout_all_chips, container, false);
			initTitle(v);
			initViews(v);
		}

		// A view can have only one parent, so the cached view is removed from its previous parent
		// before it is returned again.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	private void initTitle(View rootView) {

		ImageButton ib_user = (ImageButton) rootView.findViewById(R.id.ib_user);
		ib_user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	private void initViews(View rootView) {

		RadioGroup rg_groups = (RadioGroup) rootView
				.findViewById(R.id.rg_groups);
		rg_groups
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						replaceContainer(checkedId);
					}
				});

		// Both children go into rt_container in a single transaction. fragmentChips is added last,
		// so it sits on top until a hide is applied.
		fragmentChips = FragmentChips.newInstance("");
		fragmentInject = FragmentInject.newInstance("");
		FragmentManager manager = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(R.id.rt_container, fragmentInject);
		ft.add(R.id.rt_container, fragmentChips);
		// commitAllowingStateLoss also commits after the activity's state has been saved, but the
		// change may then be lost if the activity is restored.
		ft.commitAllowingStateLoss();
		// The listener is set before this check, so checking rt_zhongchou runs replaceContainer at
		// once and hides fragmentInject.
		rg_groups.check(R.id.rt_zhongchou);
	}

	private void replaceContainer(int checkedId) {

		FragmentManager manager = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		// Any other id commits an empty transaction, which leaves visibility unchanged.
		switch (checkedId) {
		case R.id.rt_zhongchou:
			ft.show(fragmentChips);
			ft.hide(fragmentInject);
			break;
		case R.id.rt_zhuzi:
			ft.show(fragmentInject);
			ft.hide(fragmentChips);
			break;
		default:
			break;
		}
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onResume() {
		super.onResume();
		// fragmentChips is null until the first onCreateView has built the children.
		if (fragmentChips != null) {
			fragmentChips.onresume();
		}
	}
}
