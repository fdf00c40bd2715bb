package com.base.live;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.telnozo.starfactory.logic.JumpMethod;

/**
 * 聊天里可点击的用户名，点击后打开该用户的信息卡
 */
public class Clickable extends ClickableSpan {
    private long userId;
    private String name;

    public Clickable(long userId, String name) {
        this.userId = userId;
        this.name = name;
    }

    @Override
    public void onClick(View widget) {
        JumpMethod.showUserCtrl(userId, name == null ? "" : name.trim());
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The colour comes from the ForegroundColorSpan set over the same range; no underline.
        ds.setUnderlineText(false);
    }
}
