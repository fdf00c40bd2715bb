package com.telnozo.starfactory.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telnozo.guangdong.lichi.R;

/**
 * Base of the app's fragments: keeps mContext (the host activity).
 */
public class FragmentBase extends Fragment {

    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /** True while the host activity is alive and this fragment is attached to it. */
    public boolean checkActivityIsFinish() {
        Activity activity = getActivity();
        return activity != null && !activity.isFinishing() && isAdded();
    }

    /** Opens a screen and keeps the host. */
    public void enterActivityWithoutFinish(Intent intent) {
        startActivity(intent);
        Activity activity = getActivity();
        if (activity != null) {
            activity.overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
        }
    }
}
