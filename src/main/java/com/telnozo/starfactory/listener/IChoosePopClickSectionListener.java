/*
 * Single callback that receives the index of the tapped choice.
 */
package com.telnozo.starfactory.listener;

/** 底部选择弹窗的点击回调 */
public interface IChoosePopClickSectionListener {
    public void onClickListener(int position);
}
