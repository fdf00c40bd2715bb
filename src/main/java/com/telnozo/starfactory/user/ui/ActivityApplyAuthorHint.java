package com.telnozo.starfactory.user.ui;

import android.os.Bundle;
import android.view.View;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.ActivityBase;
import com.telnozo.starfactory.logic.JumpMethod;

/**
 * 申请主播提示: shown instead of the start-live screen to users who are not anchors (identity
 * below 99). It leads to the anchor application or closes.
 */
public class ActivityApplyAuthorHint extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_apply_author_hint);
        findViewById(R.id.iv_hint_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.bt_hint_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpMethod.jumpToActivityUserInfo(ActivityApplyAuthorHint.this, "申请成为签约主播",
                        ActivityUserInfoJump.PARAM_VALUE_APPLY_AUTHOR);
                finish();
            }
        });
    }
}
