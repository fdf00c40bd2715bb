package com.telnozo.starfactory.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.telnozo.starfactory.listener.ReadGuideBackListener;
import com.telnozo.starfactory.v1.activity.room.OrientationType;
import com.telnozo.starfactory.v1.activity.room.guide.PreLiveRecordGuideDialog;
import com.telnozo.starfactory.v1.activity.room.guide.PreLiveRoomGuideDialog;
import com.telnozo.starfactory.v1.activity.room.guide.PreStartLiveGuideDialog;
import com.telnozo.starfactory.v1.activity.room.guide.ReadGuideDialog;
import com.telnozo.starfactory.v1.dialog.TipDialog;
import com.telnozo.starfactory.v1.dialog.TipDialogOneButton;

/** 各种提示框和引导框的创建与显示 */
public class DialogUtils {

    /** 无标题、两个按钮的提示框 */
    public static TipDialog showTipDialogNoTitle(Context context, String content, String leftText,
                                                 String rightText,
                                                 TipDialog.OnDialogBtnClickListener listener) {
        TipDialog dialog = new TipDialog(context, null, content, leftText, rightText, listener);
        dialog.show();
        return dialog;
    }

    /** 同上，按钮文字用给定的颜色资源 */
    public static TipDialog showTipDialogNoTitle(Context context, String content, String leftText,
                                                 String rightText, int leftColorRes, int rightColorRes,
                                                 TipDialog.OnDialogBtnClickListener listener) {
        TipDialog dialog = new TipDialog(context, null, content, leftText, rightText, listener);
        dialog.setBtnTextColor(leftColorRes, rightColorRes);
        dialog.show();
        return dialog;
    }

    /** 升级提示：带标题，返回键和点外面都不能关闭，只能点按钮 */
    public static TipDialog showUpdateDialog(Context context, String title, String content,
                                             String leftText, String rightText,
                                             TipDialog.OnDialogBtnClickListener listener) {
        TipDialog dialog = new TipDialog(context, title, content, leftText, rightText, listener);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /** 带标题、一个按钮、不可取消 */
    public static TipDialogOneButton showTipDialogOneButtonNoCancelable(Context context, String title,
                                                                       String content, String btnText,
                                                                       TipDialogOneButton.OnConfirmListener listener) {
        TipDialogOneButton dialog = new TipDialogOneButton(context, title, content, btnText, listener);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /** 无标题、一个按钮、不可取消 */
    public static TipDialogOneButton showTipDialogOneButtonNoTitleNoCancelable(Context context,
                                                                              String content, String btnText,
                                                                              TipDialogOneButton.OnConfirmListener listener) {
        return showTipDialogOneButtonNoCancelable(context, null, content, btnText, listener);
    }

    /** 观众直播间首次进入的引导 */
    public static PreLiveRoomGuideDialog showPreLiveRoomGuideDialog(Context context,
                                                                    OrientationType orientation,
                                                                    DialogInterface.OnDismissListener dismissListener) {
        PreLiveRoomGuideDialog dialog = new PreLiveRoomGuideDialog(context, orientation);
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
        return dialog;
    }

    /** 主播开播首次进入的引导 */
    public static PreLiveRecordGuideDialog showPreLiveRecordGuideDialog(Context context,
                                                                        OrientationType orientation,
                                                                        DialogInterface.OnDismissListener dismissListener) {
        PreLiveRecordGuideDialog dialog = new PreLiveRecordGuideDialog(context, orientation);
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
        return dialog;
    }

    /** 开播页首次进入的引导 */
    public static PreStartLiveGuideDialog showPreStartGuideDialog(Context context) {
        PreStartLiveGuideDialog dialog = new PreStartLiveGuideDialog(context);
        dialog.show();
        return dialog;
    }

    /** 阅读模式引导 */
    public static ReadGuideDialog showReadGuideDialog(Context context, OrientationType orientation,
                                                      ReadGuideBackListener listener) {
        ReadGuideDialog dialog = new ReadGuideDialog(context, orientation, listener);
        dialog.show();
        return dialog;
    }
}
