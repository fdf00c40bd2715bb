/*
 * Collects an application form and submits it through UserUtilVolley.applyAnchor. The form holds a
 * personal or group profile, contact details, an ID number, three identity-card images, gallery
 * photos and a prior streaming platform. initData decides between a new application and editing an
 * existing record passed as the "ApplyAuthorModel" argument, and in the edit case prefills the
 * views through setData. Images come from a bottom chooser that starts the gallery or the camera
 * (the camera result is then cropped), and onActivityResult routes each file into an ID-card slot
 * or the photo grid according to photoType and imageType, which upload sets. On commit, checkForm
 * validates in a fixed order; then ID cards and photos are uploaded one at a time, each success
 * callback starting the next, and only after the last one does applyAnchorTask send the form with
 * the returned URLs.
 */
package com.telnozo.starfactory.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.aliyun.AliUploadListener;
import com.telnozo.starfactory.aliyun.AliUploadLogic;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.listener.IChoosePopClickSectionListener;
import com.telnozo.starfactory.logic.InitParam;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.user.adapter.ApplyAuthorPhotoAdapter;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.ApplyAuthorModel;
import com.telnozo.starfactory.user.model.ApplyAuthorPhotoModel;
import com.telnozo.starfactory.user.model.BaseResultSZ;
import com.telnozo.starfactory.utils.AppUtils;
import com.telnozo.starfactory.utils.BitmapUtils;
import com.telnozo.starfactory.utils.FileUtils;
import com.telnozo.starfactory.utils.T;
import com.telnozo.starfactory.view.ProgressHUD;
import com.telnozo.starfactory.view.ShowChoosePopWindowFromBottom;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Also serves as the photo adapter's listener, so delete and update taps in the grid arrive at
 * photoDelete and photoUpdate.
 */
public class FragmentApplyAuthorForm extends FragmentApplyAuthor implements ApplyAuthorPhotoAdapter.ApplyAuthorPhotoListener {

    /**
     * Request codes for camera capture, gallery pick and crop; they must stay distinct because
     * onActivityResult tells the three results apart only by this code.
     */
    private static final int REQUESTCODE_PAI_IMAGE = 1514;
    private static final int USER_REQUEST_CODE_PICK_IMAGE = 1513;
    private static final int USER_REQUEST_CODE_CROP_IMAGE = 1515;

    private ApplyAuthorPhotoAdapter applyAuthorPhotoAdapter;

    /**
     * Grid contents in display order. Entries with local == 1 were added on this device and still
     * need uploading; the others carry paths from the server's photos string. Indices must match
     * the adapter's, since photoDelete removes the same position from both.
     */
    private List<ApplyAuthorPhotoModel> applyAuthorPhotoModels;

    /**
     * Camera file URI kept across the crop round trip: set when the camera returns and read again
     * when the crop result arrives, because the crop writes its output back into the same file.
     */
    private Uri uri;
    /**
     * Maps ID-card slot 0, 1 or 2 to an image path: a local file once picked or shot, or the
     * stored URL when prefilled in edit mode. checkForm requires all three keys to be present.
     */
    private Map<Integer, String> iconPaths;

    private ShowChoosePopWindowFromBottom choosePopWindowFromBottom;
    private int screenWidth;

    /**
     * Path of the file the camera is asked to write into; set in getPicFromCamera and read when
     * REQUESTCODE_PAI_IMAGE returns.
     */
    private String mTmpFilePath;

    // 图片显示（认证和照片，认证=0，图片=1）
    private int photoType;
    // 图片位置
    private int imageType;

    /**
     * URLs of the three ID-card images as the server knows them. They are filled from the edited
     * record and compared against iconPaths to find changed slots. Each upload's returned URL
     * overwrites the matching one, and applyAnchorTask finally sends all three.
     */
    private String imageIdCart1;
    private String imageIdCart2;
    private String imageIdCart3;

    /**
     * Builds the fragment without arguments, so initData finds no model and the form opens empty
     * for a new application.
     */
    public static FragmentApplyAuthorForm newInstance(){
        FragmentApplyAuthorForm fragment = new FragmentApplyAuthorForm();
        return fragment;
    }
    /**
     * Record being edited, or null for a new application; this null check picks the branch in
     * commit, in both upload callbacks and in getPhotos.
     */
    private ApplyAuthorModel.Result applyAuthorModel;

    @Override
    protected void initData() {

        // The collections and the adapter are created before setData runs, because setImage writes
        // into iconPaths and setPhoto fills the photo list and the adapter.
        iconPaths = new HashMap<>();
        applyAuthorPhotoModels = new ArrayList<>();
        applyAuthorPhotoAdapter = new ApplyAuthorPhotoAdapter(mContext, 1);
        applyAuthorPhotoAdapter.setApplyAuthorPhotoListener(this);
        gv_apply_photo.setAdapter(applyAuthorPhotoAdapter);

        // 判断是提交还是修改资料
        if (null != getArguments()) {
            applyAuthorModel = (ApplyAuthorModel.Result) getArguments().getSerializable("ApplyAuthorModel");
        }
        if (null != applyAuthorModel) {
            setData(applyAuthorModel);
        }
    }

    /**
     * 修改资料的信息显示
     */
    protected void setData(ApplyAuthorModel.Result bean) {
        // Copies each field into its view. ID-card slots also record their stored path in
        // iconPaths and imageIdCart, so an unchanged image passes checkForm and is not uploaded
        // again.
        setEditTextValue(et_apply_height, bean.height);
        setTextValue(tv_apply_addr, bean.addr);
        setEditTextValue(et_apply_phone, bean.phone);

        setPersonalOrGroup(bean);
        setEditTextValue(et_apply_idcard, bean.idCard);

        // The slot number passed here is the iconPaths key, matching the 0, 1 and 2 used by the
        // click handler and the upload order.
        setImage(bean.idImage1, iv_apply_iccard1, iv_apply_delete1, 0);
        imageIdCart1 = bean.idImage1;

        setImage(bean.idImage2, iv_apply_iccard2, iv_apply_delete2, 1);
        imageIdCart2 = bean.idImage2;

        setImage(bean.idImage3, iv_apply_iccard3, iv_apply_delete3, 2);
        imageIdCart3 = bean.idImage3;

        // anchorBefore 1 shows and fills the platform section and checks "yes"; any other value
        // checks "no" and hides it, leaving one box of the pair checked as checkForm expects.
        if (1 == bean.anchorBefore) {
            ll_apply_isstar.setVisibility(View.VISIBLE);
            setEditTextValue(et_apply_live_platform, bean.platform);
            cb_apply_idstar_no.setChecked(false);
            cb_apply_idstar_yes.setChecked(true);
        } else {
            ll_apply_isstar.setVisibility(View.GONE);
            cb_apply_idstar_no.setChecked(true);
            cb_apply_idstar_yes.setChecked(false);
        }

        setEditTextValue(et_apply_truename, bean.realname);
        setEditTextValue(et_apply_branch, bean.department);

        setPhoto(bean);
    }

    /**
     * Shows either a stored image or the empty add state. With a non-empty path the image is
     * disabled, so tapping it does not reopen the chooser until the delete button clears the slot.
     * An empty or null path leaves iconPaths untouched for that slot.
     */
    private void setImage(String path, ImageView iv, ImageView dv, int type) {
        if (!TextUtils.isEmpty(path)) {
            setImageView(iv, path);
            dv.setVisibility(View.VISIBLE);
            iv.setEnabled(false);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iconPaths.put(type, path);
        } else {
            iv.setEnabled(true);
            iv.setImageResource(R.drawable.ic_info_imageadd);
            dv.setVisibility(View.GONE);
            iv.setScaleType(ImageView.ScaleType.CENTER);
        }
    }

    /**
     * 修改资料的照片显示
     */
    private void setPhoto(ApplyAuthorModel.Result bean) {
        // Splits the server's photos string on the pipe character, the same separator getPhotos
        // joins with; for example "a|b" gives two entries with paths a and b. This code does not
        // set local on them, and only entries with local == 1 are uploaded on commit. The adapter
        // is refreshed even when the string is empty.
        ll_apply_photo.setVisibility(View.GONE);
        gv_apply_photo.setVisibility(View.VISIBLE);
        String photos = bean.photos;
        if (!TextUtils.isEmpty(photos)) {
            String[] ps = photos.split("\\|");
            for (int i = 0; i < ps.length; i++) {
                ApplyAuthorPhotoModel object = new ApplyAuthorPhotoModel();
                object.path = ps[i];
                applyAuthorPhotoModels.add(object);
            }
        }
        applyAuthorPhotoAdapter.addBottom(applyAuthorPhotoModels, true);
    }

    /**
     * 个人或组织
     */
    private void setPersonalOrGroup(ApplyAuthorModel.Result bean) {
        // type 0 means personal and any other value is shown as a group, matching the "0" or "1"
        // that applyAnchorTask sends.
        if (bean.type == 0) {
            ll_apply_ispersonal.setVisibility(View.VISIBLE);
            ll_apply_group.setVisibility(View.GONE);
            setEditTextValue(et_apply_specialty, bean.speciality);
            setEditTextValue(et_apply_homepage, bean.homepage);
            cb_apply_group.setChecked(false);
            cb_apply_ispersonal.setChecked(true);
        } else {
            ll_apply_ispersonal.setVisibility(View.GONE);
            ll_apply_group.setVisibility(View.VISIBLE);
            setEditTextValue(et_apply_group_name, bean.corporationName);
            setEditTextValue(et_apply_group_type, bean.corporationType);
            setEditTextValue(et_apply_group_homepage, bean.homepage);
            cb_apply_ispersonal.setChecked(false);
            cb_apply_group.setChecked(true);
        }
    }

    @Override
    protected void initView() {
        // Wires every interactive view to the single clickListener below; the address row and the
        // agreement link are looked up here because they are not kept as fields.
        RelativeLayout rl_apply_addr_selcted = (RelativeLayout) v.findViewById(R.id.rl_apply_addr_selcted);
        rl_apply_addr_selcted.setOnClickListener(clickListener);
        cb_apply_ispersonal.setOnClickListener(clickListener);
        cb_apply_group.setOnClickListener(clickListener);
        iv_apply_iccard1.setOnClickListener(clickListener);
        iv_apply_iccard2.setOnClickListener(clickListener);
        iv_apply_iccard3.setOnClickListener(clickListener);
        iv_apply_delete1.setOnClickListener(clickListener);
        iv_apply_delete2.setOnClickListener(clickListener);
        iv_apply_delete3.setOnClickListener(clickListener);
        cb_apply_idstar_yes.setOnClickListener(clickListener);
        cb_apply_idstar_no.setOnClickListener(clickListener);
        tv_apply_photo.setOnClickListener(clickListener);
        bt_apply_commit.setOnClickListener(clickListener);

        TextView tv_apply_deal = (TextView) v.findViewById(R.id.tv_apply_deal);
        tv_apply_deal.setOnClickListener(clickListener);
    }

    /**
     * Each checkbox pair is handled like a radio group: a tap checks the tapped box, unchecks its
     * partner and shows only the matching section, so checkForm and applyAnchorTask see one
     * choice. The ID-card images open the chooser for slots 0 to 2, and slot 3 means a gallery
     * photo.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_apply_addr_selcted:
                    addr();
                    break;
                case R.id.cb_apply_ispersonal:
                    cb_apply_group.setChecked(false);
                    cb_apply_ispersonal.setChecked(true);
                    ll_apply_ispersonal.setVisibility(View.VISIBLE);
                    ll_apply_group.setVisibility(View.GONE);
                    break;
                case R.id.cb_apply_group:
                    cb_apply_ispersonal.setChecked(false);
                    cb_apply_group.setChecked(true);
                    ll_apply_group.setVisibility(View.VISIBLE);
                    ll_apply_ispersonal.setVisibility(View.GONE);
                    break;
                case R.id.iv_apply_iccard1:
                    upload(0);
                    break;
                case R.id.iv_apply_delete1:
                    deleteIdCradImage(0);
                    break;
                case R.id.iv_apply_iccard2:
                    upload(1);
                    break;
                case R.id.iv_apply_delete2:
                    deleteIdCradImage(1);
                    break;
                case R.id.iv_apply_iccard3:
                    upload(2);
                    break;
                case R.id.iv_apply_delete3:
                    deleteIdCradImage(2);
                    break;
                case R.id.cb_apply_idstar_yes:
                    cb_apply_idstar_no.setChecked(false);
                    cb_apply_idstar_yes.setChecked(true);
                    ll_apply_isstar.setVisibility(View.VISIBLE);
                    break;
                case R.id.cb_apply_idstar_no:
                    cb_apply_idstar_yes.setChecked(false);
                    cb_apply_idstar_no.setChecked(true);
                    ll_apply_isstar.setVisibility(View.GONE);
                    break;
                case R.id.tv_apply_photo:
                    // The size is checked before adding, so with 6 photos a tap still opens the
                    // chooser and the list can reach 7; at 7 the tap does nothing.
                    if (applyAuthorPhotoModels.size() <= 6) {
                        upload(3);
                    }
                    break;
                case R.id.bt_apply_commit:
                    commit();
                    break;
                case R.id.tv_apply_deal:
                    // Opens the agreement page, whose address is read from the init parameter
                    // "anchoragreement".
                    JumpMethod.jumpToFeedBack(mContext, InitParam.getInstance().loadInitParamsValue("anchoragreement"), getString(R.string.st_hmm_text4300), true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Upload state shared between commit and the callbacks. progressHUD stays up until the final
     * request or a failure. index is reused by both upload chains and reset to 0 before the photo
     * chain. imagePhotoList gathers the returned photo URLs in upload order.
     */
    private ProgressHUD progressHUD;
    private List<ApplyAuthorPhotoModel> uploadPhotoList;
    private Map<Integer, String> idCardList;
    private int index;
    private List<String> imagePhotoList;
    /**
     * In edit mode, curKey is the slot being uploaded and key0 to key2 mark changed slots, with -1
     * meaning unchanged; updataIdCardImage sets them and getNexkey reads them.
     */
    private int curKey = -1;
    private int key0 = -1;
    private int key1 = -1;
    private int key2 = -1;

    /**
     * Starts the upload chain after validation; the request itself is sent later by
     * applyAnchorTask, reached from the last success callback or directly when nothing needs
     * uploading. A new application uploads all three ID-card images and then every photo. An edit
     * uploads only the changed slots and the locally added photos.
     */
    private void commit() {
        if (checkForm()) {
            progressHUD = ProgressHUD.show(mContext, "", true, true, null);
            imagePhotoList = new ArrayList<String>();
            if (applyAuthorModel != null) {
                idCardList = updataIdCardImage();
                uploadPhotoList = updataPhotoImage();
            } else {
                // A new application uploads iconPaths itself; checkForm has already required keys
                // 0, 1 and 2, so the map is never empty on this path and slots are read by index 0
                // to 2.
                idCardList = iconPaths;
            }
            if (idCardList != null && idCardList.size() > 0) {
                index = 0;
                if (applyAuthorModel != null) {
                    // curKey is set to -1 first so that getNexkey returns the lowest changed slot.
                    curKey = -1;
                    curKey = getNexkey();
                    uploadImage(idCardList.get(curKey));
                } else {
                    uploadImage(idCardList.get(index));
                }
            } else {
                if (applyAuthorModel != null) {
                    // When no ID card changed, the photo uploads start at once; when nothing at
                    // all is new, the form is sent straight away.
                    if (uploadPhotoList != null && uploadPhotoList.size() > 0) {
                        index = 0;
                        uploadImage2(uploadPhotoList.get(index).path);
                    } else {
                        applyAnchorTask();
                    }
                }
            }
        }
    }

    /**
     * Returns the first changed slot above curKey, checked in the order 0, 1, 2, or -1 when none
     * is left. Example: with key0 = -1, key1 = 1 and key2 = 2, calls made with curKey -1, then 1,
     * then 2 return 1, 2 and -1.
     */
    private int getNexkey() {
        int i = -1;
        if (key0 != -1 && key0 > curKey){
            i = key0;
        }else if (key1 != -1 && key1 > curKey){
            i = key1;
        }else if (key2 != -1 && key2 > curKey){
            i = key2;
        }
        return i;
    }

    /**
     * A slot counts as changed when its current path differs from the stored URL. A prefilled slot
     * holds that same URL and is skipped; a slot that was deleted and re-picked holds a local path
     * and is included. For example, replacing only slot 1 gives {1: path} and key1 = 1.
     */
    private Map<Integer, String> updataIdCardImage() {
        Map<Integer, String> idCardList = new HashMap<>();
        if (iconPaths.get(0) != null && !iconPaths.get(0).equals(imageIdCart1)) {
            idCardList.put(0, iconPaths.get(0));
            key0 = 0;
        }
        if (iconPaths.get(1) != null && !iconPaths.get(1).equals(imageIdCart2)) {
            idCardList.put(1, iconPaths.get(1));
            key1 = 1;
        }
        if (iconPaths.get(2) != null && !iconPaths.get(2).equals(imageIdCart3)) {
            idCardList.put(2, iconPaths.get(2));
            key2 = 2;
        }

        return idCardList;
    }

    /**
     * Picks the photos added on this device (local == 1); getOldPhotoImage returns the rest, and
     * getPhotos joins both groups.
     */
    private List<ApplyAuthorPhotoModel> updataPhotoImage() {
        List<ApplyAuthorPhotoModel> photoList = new ArrayList<>();
        for (ApplyAuthorPhotoModel bean : applyAuthorPhotoModels) {
            if (bean.local == 1) {
                photoList.add(bean);
            }
        }
        return photoList;
    }

    /**
     * Checks fields in a fixed order, stops at the first problem and shows its message. Returns
     * true only when all of these hold: every required field is filled, the phone passes
     * AppUtils.isMobile and the ID number passes checkIdCard. All three ID-card slots must be set,
     * one box of each checkbox pair ticked, at least one photo present and the agreement box
     * checked. Section fields are checked only for the chosen option; for example, group name,
     * type and homepage are required only when the group box is ticked.
     */
    private boolean checkForm() {
        boolean goon = false;

        String production = getEditText(et_apply_truename);
        if (isNull(production)) {
            T.showShort(mContext, getString(R.string.st_hmm_text4213));
        } else {
            String height = getEditText(et_apply_height);
            if (isNull(height)) {
                T.showShort(mContext, getString(R.string.st_hmm_text4233));
            } else {
                String phone = getEditText(et_apply_phone);
                if (isNull(phone)) {
                    T.showShort(mContext, getString(R.string.st_hmm_text4208));
                } else {
                    if (!AppUtils.isMobile(phone)) {
                        T.showShort(mContext, getString(R.string.st_hmm_text4292));
                    } else {
                        String productionLink = getEditText(et_apply_branch);
                        if (isNull(productionLink)) {
                            T.showShort(mContext, getString(R.string.st_hmm_text4214));
                        } else {
                            String addr = tv_apply_addr.getText().toString();
                            if (isNull(addr)) {
                                T.showShort(mContext, getString(R.string.st_hmm_text4207));
                            } else if (!cb_apply_ispersonal.isChecked() && !cb_apply_group.isChecked()) {
                                T.showShort(mContext, getString(R.string.st_hmm_text4234));
                            } else {
                                if (cb_apply_ispersonal.isChecked()) {
                                    String speciality = et_apply_specialty.getText().toString();
                                    if (isNull(speciality)) {
                                        T.showShort(mContext, getString(R.string.st_hmm_text4218));
                                        return goon;
                                    }
                                    String homepage = et_apply_homepage.getText().toString();
                                    if (isNull(homepage)) {
                                        T.showShort(mContext, getString(R.string.st_hmm_text4219));
                                        return goon;
                                    }
                                } else if (cb_apply_group.isChecked()) {
                                    String corporationName = et_apply_group_name.getText().toString();
                                    if (isNull(corporationName)) {
                                        T.showShort(mContext, getString(R.string.st_hmm_text4220));
                                        return goon;
                                    }
                                    String corporationType = et_apply_group_type.getText().toString();
                                    if (isNull(corporationType)) {
                                        T.showShort(mContext, getString(R.string.st_hmm_text4221));
                                        return goon;
                                    }
                                    String homepage = et_apply_group_homepage.getText().toString();
                                    if (isNull(homepage)) {
                                        T.showShort(mContext, getString(R.string.st_hmm_text4222));
                                        return goon;
                                    }
                                }
                                String idCard = getEditText(et_apply_idcard);
                                if (isNull(idCard)) {
                                    T.showShort(mContext, getString(R.string.st_hmm_text4209));
                                } else {
                                    if (!com.telnozo.starfactory.utils.TextUtils.checkIdCard(idCard)) {
                                        T.showShort(mContext, getString(R.string.st_hmm_text4238));
                                    } else {
                                        // Only presence in iconPaths counts here, whether the
                                        // value is a local file or a stored URL.
                                        if (iconPaths.get(0) == null) {
                                            T.showShort(mContext, getString(R.string.st_hmm_text4235));
                                        } else if (iconPaths.get(1) == null) {
                                            T.showShort(mContext, getString(R.string.st_hmm_text4236));
                                        } else if (iconPaths.get(2) == null) {
                                            T.showShort(mContext, getString(R.string.st_hmm_text4237));
                                        } else {
                                            if (!cb_apply_idstar_yes.isChecked() && !cb_apply_idstar_no.isChecked()) {
                                                T.showShort(mContext, getString(R.string.st_hmm_text4247));
                                            } else {
                                                if (cb_apply_idstar_yes.isChecked()) {
                                                    String platform = et_apply_live_platform.getText().toString();
                                                    if (isNull(platform)) {
                                                        T.showShort(mContext, getString(R.string.st_hmm_text4227));
                                                        return goon;
                                                    }
                                                }
                                                if (applyAuthorPhotoModels == null || applyAuthorPhotoModels.size() <= 0) {
                                                    T.showShort(mContext, getString(R.string.st_hmm_text4215));
                                                } else {
                                                    if (!cb_apply_agree.isChecked()) {
                                                        T.showShort(mContext, "请同意" + getString(R.string.st_hmm_text4300));
                                                    } else {
                                                        goon = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }

        return goon;
    }

    /**
     * Uploads one ID-card image under a key built from the user id, "/image/", a random UUID and
     * ".png", and on success moves the chain on. The success work is posted to the UI thread, and
     * it is skipped when the host activity is gone or finishing, which stops the chain there.
     */
    private void uploadImage(String iconPath) {
        String m = UserManager.getInstance().getUserInfo().id + "";

        String objectKey = m + "/image/" + UUID.randomUUID().toString() + ".png";
        AliUploadLogic aliUploadLogic = new AliUploadLogic(mContext, objectKey, iconPath, new AliUploadListener() {

            @Override
            public void onProgress(long currentSize, long totalSize) {
            }

            @Override
            public void onUploadSuccess(final String url) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            String aliImageUrl = url;

                            // In edit mode, the returned URL replaces the stored URL of curKey's
                            // slot, and getNexkey then picks the next changed slot. When it
                            // returns -1, the photo chain starts, or the form is sent if no photo
                            // is new.
                            if (applyAuthorModel != null) {

                                switch (curKey) {
                                    case 0:

                                        imageIdCart1 = aliImageUrl;
                                        break;
                                    case 1:

                                        imageIdCart2 = aliImageUrl;
                                        break;
                                    case 2:

                                        imageIdCart3 = aliImageUrl;
                                        break;
                                    default:
                                        break;
                                }
                                curKey = getNexkey();

                                if (curKey == -1){
                                    index = 0;
                                    if (uploadPhotoList != null && uploadPhotoList.size() > 0) {
                                        index = 0;
                                        uploadImage2(uploadPhotoList.get(index).path);
                                    } else {
                                        applyAnchorTask();
                                    }
                                }else {
                                    uploadImage(idCardList.get(curKey));
                                }

                            } else {

                                // For a new application, slots are uploaded in the order 0, 1, 2,
                                // with index used as the key. After slot 2 (max), index restarts
                                // at 0 and the first photo upload begins; checkForm required at
                                // least one photo at commit, so get(0) has an entry.
                                if (index == 0) {
                                    imageIdCart1 = aliImageUrl;
                                } else if (index == 1) {
                                    imageIdCart2 = aliImageUrl;
                                } else if (index == 2) {
                                    imageIdCart3 = aliImageUrl;
                                }

                                int max = 2;
                                if (index == max) {
                                    index = 0;
                                    uploadImage2(applyAuthorPhotoModels.get(index).path);
                                } else {
                                    index++;
                                    uploadImage(idCardList.get(index));
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onUploadFailed(String failedMessage) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (progressHUD != null) {
                        progressHUD.dismiss();
                    }
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(mContext, getString(R.string.st_network_error), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        aliUploadLogic.startUpload();
    }

    /**
     * Uploads one gallery photo with the same key scheme and appends the returned URL to
     * imagePhotoList. It then increments index and uploads the next photo from uploadPhotoList in
     * edit mode, or from applyAuthorPhotoModels for a new application, and sends the form once
     * index reaches the list size. Example with 2 photos: index 0 is uploaded and becomes 1, the
     * next upload makes it 2, and applyAnchorTask runs.
     */
    private void uploadImage2(String iconPath) {
        String m = UserManager.getInstance().getUserInfo().id + "";

        String objectKey = m + "/image/" + UUID.randomUUID().toString() + ".png";

        AliUploadLogic aliUploadLogic = new AliUploadLogic(mContext, objectKey, iconPath, new AliUploadListener() {

            @Override
            public void onProgress(long currentSize, long totalSize) {
            }

            @Override
            public void onUploadSuccess(final String url) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            index++;
                            imagePhotoList.add(url);

                            if (applyAuthorModel != null) {
                                if (index < uploadPhotoList.size()) {
                                    uploadImage2(uploadPhotoList.get(index).path);
                                } else {
                                    applyAnchorTask();
                                }
                            } else {
                                if (index < applyAuthorPhotoModels.size()) {
                                    uploadImage2(applyAuthorPhotoModels.get(index).path);
                                } else {
                                    applyAnchorTask();
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onUploadFailed(String failedMessage) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (progressHUD != null) {
                        progressHUD.dismiss();
                    }
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(mContext, getString(R.string.st_network_error), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        aliUploadLogic.startUpload();
    }

    /**
     * 申请达人提交
     */
    private void applyAnchorTask() {
        // Reads the form again at send time and posts it with the three ID-card URLs and the
        // joined photo URLs. Fields of the unchosen section, and the platform when "no" is ticked,
        // are sent as empty strings. type is "0" for personal and "1" for group, and anchorBefore
        // is "1" or "0".
        String height = getEditText(et_apply_height);
        String addr = tv_apply_addr.getText().toString();
        String phone = getEditText(et_apply_phone);
        String type = "";
        String speciality = "";
        String corporationName = "";
        String corporationType = "";
        String homepage = "";
        String idCard = getEditText(et_apply_idcard);
        String platform = "";
        String realname = getEditText(et_apply_truename);
        String branch = getEditText(et_apply_branch);
        String photos = getPhotos();

        if (cb_apply_ispersonal.isChecked()) {
            type = "0";
            speciality = et_apply_specialty.getText().toString();
            homepage = et_apply_homepage.getText().toString();
        } else if (cb_apply_group.isChecked()) {
            type = "1";
            corporationName = et_apply_group_name.getText().toString();
            corporationType = et_apply_group_type.getText().toString();
            homepage = et_apply_group_homepage.getText().toString();
        }

        String anchorBefore = "";
        if (cb_apply_idstar_yes.isChecked()) {
            anchorBefore = "1";
            platform = et_apply_live_platform.getText().toString();
        } else {
            anchorBefore = "0";
        }

        UserUtilVolley.applyAnchor(height, addr, phone, type, speciality, corporationName, corporationType,
                homepage, idCard, imageIdCart1, imageIdCart2, imageIdCart3, anchorBefore, platform, realname, branch, photos, mContext, new VolleyRequest.IVolleyResListener<BaseResultSZ>() {

                    @Override
                    public void onSuccess(BaseResultSZ result) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            if (progressHUD != null) {
                                progressHUD.dismiss();
                            }
                            if (result != null) {
                                if (result.retcode == 0) {
                                    T.showShort(mContext, getString(R.string.st_hmm_text4232));
                                    getActivity().finish();
                                } else if (result.retcode == -1) {
                                    T.showShort(mContext, getString(R.string.st_hmm_text4230));
                                } else if (result.retcode == -2) {
                                    T.showShort(mContext, getString(R.string.st_hmm_text4231));
                                }

                            } else {
                                T.showShort(mContext, getString(R.string.st_hmm_text4229));
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        if (progressHUD != null) {
                            progressHUD.dismiss();
                        }
                    }
                });
    }

    /**
     * Returns "" for a missing view, so the later trim in isNull never receives null.
     */
    private String getEditText(EditText editText) {
        return null != editText ? editText.getText().toString() : "";
    }

    /**
     * 成功照片地址将加入|
     */
    private String getPhotos() {
        // Joins the new photo URLs first and then, in edit mode, the kept server paths, each
        // followed by "|", and finally cuts the trailing separator. For example, new ["a","b"] and
        // kept ["c"] give "a|b|c", and no photos at all give "".
        String result = "";
        if (imagePhotoList != null && imagePhotoList.size() > 0) {
            for (String alipath : imagePhotoList) {
                result += alipath + "|";
            }
        }

        if (applyAuthorModel != null) {
            List<ApplyAuthorPhotoModel> oldList = getOldPhotoImage();
            for (ApplyAuthorPhotoModel alipath : oldList) {
                result += alipath.path + "|";
            }
        }

        if (!TextUtils.isEmpty(result)) {
            result = result.substring(0, result.length() - 1);
        }

        return result;
    }

    /**
     * Entries not marked local == 1, that is those loaded from the server string, whose paths are
     * sent back unchanged.
     */
    private List<ApplyAuthorPhotoModel> getOldPhotoImage() {
        List<ApplyAuthorPhotoModel> photoList = new ArrayList<>();
        for (ApplyAuthorPhotoModel bean : applyAuthorPhotoModels) {
            if (bean.local != 1) {
                photoList.add(bean);
            }
        }
        return photoList;
    }

    /**
     * Treats whitespace-only text as empty; callers pass getText().toString() results, which are
     * not null.
     */
    private boolean isNull(String value) {
        return "".equals(value.trim());
    }

    /**
     * 申请身份证明
     */
    private void upload(int type) {
        // Remembers the target so onActivityResult can route the image: types 0 to 2 are ID-card
        // slots (photoType 0) and type 3 is a gallery photo (photoType 1).
        imageType = type;
        if (type == 3) {
            photoType = 1;
        } else {
            photoType = 0;
        }

        // The chooser is built once and reused. Its listener only starts the album (position 0) or
        // the camera (position 1), so the target recorded above must already be set when show is
        // called.
        if (choosePopWindowFromBottom == null) {
            String data[] = {getString(R.string.st_hmm_text45_1), getString(R.string.st_hmm_text45_2)};
            choosePopWindowFromBottom = new ShowChoosePopWindowFromBottom(mContext, data, new IChoosePopClickSectionListener() {

                @Override
                public void onClickListener(int position) {
                    switch (position) {
                        case 0:
                            getImageFromAlbum();
                            break;
                        case 1:
                            getPicFromCamera();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        choosePopWindowFromBottom.show();
    }

    /**
     * 从相册选择图片
     */
    protected void getImageFromAlbum() {
        // Gallery pick; the result arrives with USER_REQUEST_CODE_PICK_IMAGE and is used without
        // cropping.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, USER_REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * 从照相机获取图片
     */
    public void getPicFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The camera writes into a timestamped .jpg under external storage, and missing parent
        // folders are created first. The path is kept in mTmpFilePath because the camera result is
        // read from that path, not from the returned intent.
        mTmpFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "LiZhiMi/imgpai/" + DateFormat.format("yyyyMMdd_HHmmss", System.currentTimeMillis()) + ".jpg";
        if (!new File(mTmpFilePath).getParentFile().exists()) {
            new File(mTmpFilePath).getParentFile().mkdirs();
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mTmpFilePath)));
        startActivityForResult(intent, REQUESTCODE_PAI_IMAGE);
    }

    /**
     * Opens the address picker at the province level; the chosen address comes back through
     * onEventMainThread, not through onActivityResult.
     */
    private void addr() {
        Intent intent = new Intent(mContext, ActivityAddress.class);
        intent.putExtra("type", "province");
        intent.putExtra("Flag", 1);
        enterActivityWithoutFinish(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initScreen needs the host activity, which is available once onCreate runs. The EventBus
        // registration here is paired with unregister in onDestroy, so events stop arriving after
        // the fragment is destroyed.
        initScreen();
        EventBus.getDefault().register(this);
    }

    private void initScreen() {
        WindowManager manager = getActivity().getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        // Width in pixels, used in onActivityResult to size picked images.
        screenWidth = outMetrics.widthPixels;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only the "e_message_user_select_address" tag is handled; its "Address" extra fills the
     * address text that checkForm requires.
     */
    public void onEventMainThread(EventAction actiontag) {
        if ("e_message_user_select_address".equalsIgnoreCase(actiontag.getMessageTag())) {
            String address = actiontag.getIntent().getStringExtra("Address");
            tv_apply_addr.setText(address);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored. A camera result sends the captured file to crop, which
        // writes back into the same URI. A crop result decodes the cropped image, saves it as a
        // new PNG under a random name and uses that copy. A pick result resolves the content URI
        // to a file path and decodes it at a reduced size; errors there are printed and the image
        // is dropped.
        if (Activity.RESULT_OK == resultCode) {
            if (REQUESTCODE_PAI_IMAGE == requestCode) {
                uri = Uri.fromFile(new File(mTmpFilePath));
                cropImage(uri);
            } else if (USER_REQUEST_CODE_CROP_IMAGE == requestCode) {
                if (uri != null) {
                    Bitmap bmap = FileUtils.decodeUriAsBitmap(uri, mContext);
                    String iconPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LiZhiMi/imgpai/" + UUID.randomUUID().toString() + ".png";
                    FileUtils.saveImage(bmap, iconPath);
                    setIdCradImage(iconPath, bmap);
                }
            } else if (USER_REQUEST_CODE_PICK_IMAGE == requestCode) {
                uri = data.getData();
                try {
                    String iconPath = FileUtils.getRealFilePath(mContext, uri);
                    // The target size passes screenWidth / 3 and 80 through dp2px; for example, a
                    // screenWidth of 1080 gives 360 before conversion.
                    Bitmap bmap = BitmapUtils.bmpFromFile(iconPath, AppUtils.dp2px(mContext, screenWidth / 3), AppUtils.dp2px(mContext, 80));
                    setIdCradImage(iconPath, bmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears the slot, so checkForm reports it missing until a new image is chosen for it.
     */
    private void deleteIdCradImage(int type) {
        iconPaths.remove(type);
        if (type == 0) {
            setCradImage(iv_apply_iccard1, iv_apply_delete1, true, null);
        } else if (type == 1) {
            setCradImage(iv_apply_iccard2, iv_apply_delete2, true, null);
        } else if (type == 2) {
            setCradImage(iv_apply_iccard3, iv_apply_delete3, true, null);
        }
    }

    /**
     * ID-card images go into iconPaths under imageType and are shown in the matching slot; gallery
     * photos are appended to the grid instead.
     */
    private void setIdCradImage(String iconPath, Bitmap bmap) {
        if (photoType == 0) {
            iconPaths.put(imageType, iconPath);
            if (imageType == 0) {
                setCradImage(iv_apply_iccard1, iv_apply_delete1, false, bmap);
            } else if (imageType == 1) {
                setCradImage(iv_apply_iccard2, iv_apply_delete2, false, bmap);
            } else if (imageType == 2) {
                setCradImage(iv_apply_iccard3, iv_apply_delete3, false, bmap);
            }
        } else {
            setPhotoImage(iconPath);
        }
    }

    /**
     * New photos are marked local = 1 so that updataPhotoImage picks them for upload in edit mode;
     * the whole list is passed to addBottom again.
     */
    private void setPhotoImage(String iconPath) {
        ll_apply_photo.setVisibility(View.GONE);
        gv_apply_photo.setVisibility(View.VISIBLE);

        ApplyAuthorPhotoModel bean = new ApplyAuthorPhotoModel();
        bean.path = iconPath;
        bean.local = 1;

        applyAuthorPhotoModels.add(bean);
        applyAuthorPhotoAdapter.addBottom(applyAuthorPhotoModels, true);
    }

    /**
     * 设置身份证图片
     */
    private void setCradImage(ImageView imageView, ImageView deleteImageView, boolean delete, Bitmap bmap) {
        // The delete state re-enables the image so a tap opens the chooser; the filled state
        // disables it until delete is tapped.
        if (delete) {
            imageView.setEnabled(true);
            imageView.setImageResource(R.drawable.ic_my_info_add);
            deleteImageView.setVisibility(View.GONE);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        } else {
            deleteImageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bmap);
            imageView.setEnabled(false);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * 裁剪
     */
    public void cropImage(Uri uri) {
        // Asks a crop activity for a 3:2 selection, output at 200 by 160 as PNG. The output is
        // written to the given URI rather than returned as data, which is why the crop branch of
        // onActivityResult reads from uri.
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");

        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 2);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 160);
        intent.putExtra("return-data", false);

        // 将切图内容保存到图片地址里面
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString()); // 输出图片格式
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, USER_REQUEST_CODE_CROP_IMAGE);
    }

    @Override
    public void photoDelete(int index) {
        // The list and the adapter drop the same position, which keeps them aligned for later
        // deletions.
        applyAuthorPhotoModels.remove(index);
        applyAuthorPhotoAdapter.removeItem(index);
    }

    @Override
    public void photoUpdate(int index) {
        // Opens the chooser for a gallery photo; the result is appended as a new entry, and the
        // photo at index stays in place.
        upload(3);
    }

}
