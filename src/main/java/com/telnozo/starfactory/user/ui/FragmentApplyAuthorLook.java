/*
 * Reuses the parent class's apply-author form in read-only mode. initView disables every input and
 * hides the controls that only serve editing. initData then fills the fields from the application
 * in the arguments: personal or group fields by type, the three id images where a path exists, and
 * the "|"-joined photo paths as a grid. The status picks the button's text and whether it can be
 * pressed.
 */
package com.telnozo.starfactory.user.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.user.adapter.ApplyAuthorPhotoAdapter;
import com.telnozo.starfactory.user.model.ApplyAuthorModel;
import com.telnozo.starfactory.user.model.ApplyAuthorPhotoModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看主播申请: the application already sent (argument "ApplyAuthorModel"), shown in the form
 * read-only. Unless it was accepted, the button posts "e_message_user_again_apply" with the
 * application, and the host opens the form filled with it.
 */
public class FragmentApplyAuthorLook extends FragmentApplyAuthor {

    /**
     * Read from the arguments in initData; the button's listener posts this same object back.
     */
    private ApplyAuthorModel.Result applyAuthorModel;

    public static FragmentApplyAuthorLook newInstance() {
        return new FragmentApplyAuthorLook();
    }

    @Override
    protected void initView() {
        // Every control the user could change in the parent form. Disabling them keeps the answers
        // visible while stopping edits.
        View[] inputs = {et_apply_height, et_apply_phone, cb_apply_ispersonal, cb_apply_group,
                et_apply_specialty, et_apply_homepage, et_apply_group_name, et_apply_group_type,
                et_apply_group_homepage, et_apply_idcard, cb_apply_idstar_yes, cb_apply_idstar_no,
                et_apply_live_platform, et_apply_truename, et_apply_branch, tv_apply_photo};
        for (View input : inputs) {
            input.setEnabled(false);
        }
        // The address arrow, the three delete icons and the agreement box only serve editing, so
        // they are removed from the layout.
        iv_apply_addr_selcted.setVisibility(View.GONE);
        iv_apply_delete1.setVisibility(View.GONE);
        iv_apply_delete2.setVisibility(View.GONE);
        iv_apply_delete3.setVisibility(View.GONE);
        cb_apply_agree.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // Arguments can be absent; the model then stays null and the next check ends here.
        if (getArguments() != null) {
            applyAuthorModel = (ApplyAuthorModel.Result) getArguments().getSerializable("ApplyAuthorModel");
        }
        // With no application there is nothing to show or resend, so only the button is hidden and
        // the fields stay as the parent left them.
        if (applyAuthorModel == null) {
            bt_apply_commit.setVisibility(View.GONE);
            return;
        }
        ApplyAuthorModel.Result bean = applyAuthorModel;
        setEditTextValue(et_apply_height, bean.height);
        setTextValue(tv_apply_addr, bean.addr);
        setEditTextValue(et_apply_phone, bean.phone);
        // Only type 0 counts as personal; any other value, not just 1, shows the group block.
        boolean personal = bean.type == 0;
        cb_apply_ispersonal.setChecked(personal);
        cb_apply_group.setChecked(!personal);
        ll_apply_ispersonal.setVisibility(personal ? View.VISIBLE : View.GONE);
        ll_apply_group.setVisibility(personal ? View.GONE : View.VISIBLE);
        if (personal) {
            setEditTextValue(et_apply_specialty, bean.speciality);
            setEditTextValue(et_apply_homepage, bean.homepage);
        } else {
            // A group's homepage is read from the same homepage value as a person's, but shown in
            // the group's own field.
            setEditTextValue(et_apply_group_name, bean.corporationName);
            setEditTextValue(et_apply_group_type, bean.corporationType);
            setEditTextValue(et_apply_group_homepage, bean.homepage);
        }
        setEditTextValue(et_apply_idcard, bean.idCard);
        setIdImage(iv_apply_iccard1, bean.idImage1);
        setIdImage(iv_apply_iccard2, bean.idImage2);
        setIdImage(iv_apply_iccard3, bean.idImage3);
        // Only anchorBefore 1 counts as yes. Any other value checks "no" and hides the platform
        // row, though the platform field is still filled below.
        boolean before = bean.anchorBefore == 1;
        cb_apply_idstar_yes.setChecked(before);
        cb_apply_idstar_no.setChecked(!before);
        ll_apply_isstar.setVisibility(before ? View.VISIBLE : View.GONE);
        setEditTextValue(et_apply_live_platform, bean.platform);
        setEditTextValue(et_apply_truename, bean.realname);
        setEditTextValue(et_apply_branch, bean.department);

        // Saved photos come as one string of paths joined by "|", so "a.jpg|b.jpg" gives two
        // items. The pipe is escaped because split takes a regex. A null or empty string leaves
        // the grid empty.
        List<ApplyAuthorPhotoModel> photos = new ArrayList<ApplyAuthorPhotoModel>();
        if (!TextUtils.isEmpty(bean.photos)) {
            for (String path : bean.photos.split("\\|")) {
                ApplyAuthorPhotoModel photo = new ApplyAuthorPhotoModel();
                photo.path = path;
                photos.add(photo);
            }
        }
        // The upload area is swapped for the grid that shows the saved photos.
        ll_apply_photo.setVisibility(View.GONE);
        gv_apply_photo.setVisibility(View.VISIBLE);
        ApplyAuthorPhotoAdapter photoAdapter = new ApplyAuthorPhotoAdapter(mContext, 0);
        gv_apply_photo.setAdapter(photoAdapter);
        photoAdapter.addBottom(photos, true);

        // Status 1 means accepted: the button only shows that and is disabled. Status 2 means
        // refused. Any other value, including 0, reads as still under review, and both refused and
        // under review let the user apply again.
        if (bean.status == 1) {
            bt_apply_commit.setText("已通过");
            bt_apply_commit.setEnabled(false);
        } else {
            bt_apply_commit.setText(bean.status == 2 ? "未通过，重新申请" : "审核中，修改申请");
            bt_apply_commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent only carries the extra through the event; it is never started
                    // here.
                    Intent intent = new Intent();
                    intent.putExtra("ApplyAuthorModel", applyAuthorModel);
                    EventBus.getDefault().post(new EventAction(intent, "e_message_user_again_apply"));
                }
            });
        }
    }

    /**
     * Without a path the image view is disabled instead of loaded, so it keeps whatever the layout
     * shows.
     */
    private void setIdImage(ImageView iv, String path) {
        if (!TextUtils.isEmpty(path)) {
            setImageView(iv, path);
        } else {
            iv.setEnabled(false);
        }
    }
}
