/*
 * Runs the setup screen shown before a live broadcast. The user picks a cover (from the album or
 * the camera, then cropped), a title, a zone, the orientation, chat permission, location and at
 * most one share target, with a camera preview behind the form. onCreate loads the anchor's server
 * detail, which fills in the cover and title and then loads the zone list. The start button checks
 * for a cover and then either shares first, resuming the flow in onResume, or runs
 * preparedStartLive → startLiveVerify → startLive → optional upload → startLiveTask →
 * beginEnterLiveRoom, which opens ActivityLiveRecord and finishes. The camera preview lives on a
 * HandlerThread that is built in each onResume and quit in onPause.
 */
package com.telnozo.starfactory.user.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.live.data.RoomBean;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.aliyun.AliUploadListener;
import com.telnozo.starfactory.aliyun.AliUploadLogic;
import com.telnozo.starfactory.chip.model.CapitalEntry;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.listener.IChoosePopClickSectionListener;
import com.telnozo.starfactory.location.IGetLocationCompletedListener;
import com.telnozo.starfactory.location.LocalLocationManager;
import com.telnozo.starfactory.logic.InitParam;
import com.telnozo.starfactory.logic.ModelUtils;
import com.telnozo.starfactory.show.model.ShowDetailModelBCS;
import com.telnozo.starfactory.show.model.ShowModelBCS;
import com.telnozo.starfactory.umeng.ShareLogic;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.BaseResultSZ;
import com.telnozo.starfactory.utils.DialogUtils;
import com.telnozo.starfactory.utils.FileUtils;
import com.telnozo.starfactory.utils.PreferenceHelper;
import com.telnozo.starfactory.v1.activity.room.ActivityLiveRecord;
import com.telnozo.starfactory.v1.activity.room.OrientationType;
import com.telnozo.starfactory.v1.common.toast.DMG;
import com.telnozo.starfactory.view.CameraPreview;
import com.telnozo.starfactory.view.ProgressHUD;
import com.telnozo.starfactory.view.ShowCapitalPopWindowFromBottom;
import com.telnozo.starfactory.view.ShowChoosePopWindowFromBottom;
import com.telnozo.starfactory.view.imagepick.ImgBean;
import com.telnozo.starfactory.view.imagepick.PhotoListDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Activity that collects the live-room settings and, when they are accepted, hands them to
 * ActivityLiveRecord.
 */
public class ActivityStartLive extends FragmentActivity implements View.OnClickListener {

    /**
     * The two values talkType takes, sent to the live room as shutup_param. 0 is paired with the
     * st_hmm_text4345 label and 1 with st_hmm_text4346.
     */
    public static final int LIVE_TALK = 0;
    public static final int LIVE_NOTALK = 1;

    private static final String TAG = ActivityStartLive.class.getSimpleName();

    private ProgressHUD progressHUD;

    /**
     * Index into datas. 0 is the leading placeholder entry, and any i > 0 stands for
     * capitalEntries[i - 1].
     */
    private int selectIndex = 0;
    /**
     * Labels for the zone picker: datas[0] is a fixed placeholder and the rest are ac_name values.
     * It stays null until the zone list loads with at least one entry.
     */
    private String[] datas;
    private TextView tv_capital;
    private List<CapitalEntry.Entry> capitalEntries;
    /**
     * Set by mediaShare before the share screen opens. onResume clears it and continues the start
     * flow, so the broadcast begins after the user comes back from sharing.
     */
    private boolean isShared = false;
    /**
     * Holds the five share boxes in the order initViews adds them. checkShareStatus walks this
     * list to keep at most one box checked.
     */
    private List<CheckBox> shareCheckBoxes = new ArrayList<>(5);

    private ImageView iv_cover_image;
    private TextView tv_position;
    private EditText et_live_name;

    private CheckBox iv_share_qq;
    private CheckBox iv_share_qzone;
    private CheckBox iv_share_we_chart_friends;
    private CheckBox iv_share_we_chart;
    private CheckBox iv_share_sina;
    private ImageView iv_close_live;
    private ImageView iv_arrow;
    private ImageView iv_startlive_screen;
    private ImageView iv_startlive_msg;

    /**
     * The user's own anchor detail from the server. beginEnterLiveRoom does nothing while it is
     * null, and it also supplies the zone preselection and the default title.
     */
    private ShowModelBCS.Model.Entry authorDetailEntry;

    private FrameLayout fl_container;

    /**
     * 保存拍摄图片地址的临时文件路径
     */
    private String mTmpFilePath;

    /**
     * Request code for the camera capture. Its result is sent straight to the crop.
     */
    private final static int REQUESTCODE_PAI_IMAGE = 1514;

    /**
     * Request code whose result is read as a content Uri and then cropped.
     */
    private final static int USER_REQUEST_CODE_PICK_IMAGE = 1513;

    /**
     * Request code of every crop. Its result makes the fixed crop file the new iconPath.
     */
    private final static int USER_REQUEST_CODE_CROP_IMAGE = 2515;


    /**
     * 封面Path
     */
    private String iconPath;
    /**
     * Holds "city-district" from the location callback and stays null until that callback fires.
     */
    private String address;
    private ShareLogic shareLogic;
    /**
     * Remote cover URL. It comes either from the server detail or from a finished upload, and it
     * is cleared when a new local crop arrives.
     */
    private String aliImageUrl;


    private CameraPreview cameraPreview;
    /**
     * Passed to each new CameraPreview. It is flipped on switch, refreshed from the preview in
     * onPause, and sent to the live room as orientation_camera_param.
     */
    private boolean isFrontCamera = true;

    private TextView tv_orientation;
    private String[] orientationStrings;
    private TextView tv_startlive_msg;
    /**
     * 0 means portrait and 1 means landscape. It is read from the preference in initViews and
     * chooses the orientation extra in beginEnterLiveRoom.
     */
    private int screenStatuIndex;
    private int talkType;
    /**
     * Starts true. It is toggled by the location icon or text and decides whether startLiveTask
     * sends an address.
     */
    private boolean useLocation=true;
    private LocalLocationManager localLocationManager;


    /**
     * A new thread and handler replace these in every onResume. The handler's message 0, sent from
     * onPause, quits the thread.
     */
    private HandlerThread mCameraRenderThread;
    private Handler mCameraRenderHandler;

    /**
     * True only when the activity is rebuilt from saved state. It then stops fillData from
     * overwriting the restored cover and title.
     */
    private boolean isRotate=false;

    /**
     * Used as a context and cast to Activity inside callbacks, which works only because it is this
     * activity.
     */
    protected Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId also sets the requested orientation, so the orientation preference takes
        // effect before the layout is inflated.
        setContentView(getLayoutId());
        initViews();
        // Must follow initViews, because the location callback writes into tv_position.
        initLocation();
        if (savedInstanceState != null) {
            isRotate=savedInstanceState.getBoolean("isRotate",false);
        }
        // Asynchronous call. The cover, title and zone list fill in when the response arrives.
        loadAnchorDetail();
        checkIsFirst();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reached when the user comes back from a share started by checkShouldShare. The flag is
        // cleared first so a later resume does not start the broadcast again.
        if (isShared) {
            isShared = false;
            preparedStartLive();
        }
        // Builds a fresh render thread and preview on every resume, paired with the message 0 that
        // onPause sends.
        preparedCamere();

    }

    @Override
    public void finish() {
        super.finish();
        // Plays the slide-down animation on every finish, including the one after opening the live
        // room.
        overridePendingTransition(R.anim.fragment_slide_bottom_enter, R.anim.fragment_slide_bottom_exit);
    }

    private void initLocation() {
        localLocationManager = new LocalLocationManager(mContext, new IGetLocationCompletedListener() {
            @Override
            public void onLocationCompleted(double lat, double lot, String add, String province, String city, String district) {
                // For example, city "A" and district "B" give "A-B". The text is shown even when
                // useLocation is off; only the color and icon change.
                address = city + "-" + district;
                tv_position.setText(address);
            }
        });


    }



    private void initViews() {
        tv_position = (TextView) findViewById(R.id.tv_position);
        tv_position.setOnClickListener(this);
        ImageView tv_close = (ImageView) findViewById(R.id.tv_close);
        tv_close.setOnClickListener(this);
        RelativeLayout rl_choose_image = (RelativeLayout) findViewById(R.id.rl_choose_image);
        rl_choose_image.setOnClickListener(this);
        et_live_name = (EditText) findViewById(R.id.et_live_name);
        LinearLayout ll_choose_capital = (LinearLayout) findViewById(R.id.ll_choose_capital);
        ll_choose_capital.setOnClickListener(this);

        LinearLayout ll_startlive_msg = (LinearLayout) findViewById(R.id.ll_startlive_msg);
        ll_startlive_msg.setOnClickListener(this);
        tv_capital = (TextView) findViewById(R.id.tv_capital);
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
        iv_share_qq = (CheckBox) findViewById(R.id.iv_share_qq);
        // Only the WEIXIN_CIRCLE box starts checked, so by default a start shares there first.
        iv_share_qq.setChecked(false);
        iv_share_qq.setOnClickListener(this);
        shareCheckBoxes.add(iv_share_qq);
        iv_share_qzone = (CheckBox) findViewById(R.id.iv_share_qzone);
        iv_share_qzone.setChecked(false);
        iv_share_qzone.setOnClickListener(this);
        shareCheckBoxes.add(iv_share_qzone);
        iv_share_we_chart_friends = (CheckBox) findViewById(R.id.iv_share_we_chart_friends);
        iv_share_we_chart_friends.setChecked(true);
        iv_share_we_chart_friends.setOnClickListener(this);
        shareCheckBoxes.add(iv_share_we_chart_friends);
        iv_share_we_chart = (CheckBox) findViewById(R.id.iv_share_we_chart);
        iv_share_we_chart.setChecked(false);
        iv_share_we_chart.setOnClickListener(this);
        shareCheckBoxes.add(iv_share_we_chart);
        iv_share_sina = (CheckBox) findViewById(R.id.iv_share_sina);
        iv_share_sina.setChecked(false);
        iv_share_sina.setOnClickListener(this);
        shareCheckBoxes.add(iv_share_sina);
        Button bt_start_live = (Button) findViewById(R.id.bt_start_live);
        bt_start_live.setOnClickListener(this);
        iv_cover_image = (ImageView) findViewById(R.id.iv_cover_image);
        iv_close_live = (ImageView) findViewById(R.id.iv_close_live);
        iv_close_live.setOnClickListener(this);
        LinearLayout ll_choose_screen_orientation = (LinearLayout) findViewById(R.id.ll_choose_screen_orientation);
        ll_choose_screen_orientation.setOnClickListener(this);
        tv_orientation = (TextView) findViewById(R.id.tv_orientation);
        iv_startlive_screen = (ImageView) findViewById(R.id.iv_startlive_screen);
        iv_startlive_msg = (ImageView) findViewById(R.id.iv_startlive_msg);
        tv_startlive_msg = (TextView) findViewById(R.id.tv_startlive_msg);

        fl_container = (FrameLayout) findViewById(R.id.fl_container);
        ImageView tv_switch_camera= (ImageView) findViewById(R.id.tv_switch_camera);
        tv_switch_camera.setOnClickListener(this);
        // Index 0 holds the portrait label and index 1 the landscape label, matching
        // screenStatuIndex.
        orientationStrings = new String[2];
        /*竖屏显示*/
        orientationStrings[0] = getString(R.string.st_hmm_text45_8_1);
        /*横屏显示*/
        orientationStrings[1] = getString(R.string.st_hmm_text45_8_2);
        // The key defaults to true, so the screen is portrait until the user switches it.
        boolean isVertical = PreferenceHelper.getInstance().getBooleanShareData("start_live_oritation_vertical", true);
        if (isVertical) {
            tv_orientation.setText(orientationStrings[0]);
            screenStatuIndex = 0;
            iv_startlive_screen.setImageResource(R.drawable.ic_startlive_pingmu);
        } else {
            tv_orientation.setText(orientationStrings[1]);
            screenStatuIndex = 1;
            iv_startlive_screen.setImageResource(R.drawable.ic_live_hengping);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The icon and the text share one toggle. Turning location off greys the text and
            // swaps the icon, and turning it on restores both.
            case R.id.iv_close_live:
            case R.id.tv_position:
                if(useLocation){
                    tv_position.setTextColor(Color.parseColor("#c5c5c5"));
                    iv_close_live.setImageResource(R.drawable.ic_startlive_location_closed);
                }else{
                    tv_position.setTextColor(Color.WHITE);
                    iv_close_live.setImageResource(R.drawable.ic_live_location);
                }
                useLocation=!useLocation;
                break;
            case R.id.tv_switch_camera:
                if (cameraPreview != null) {
                    // The local flag is flipped here, and onPause later reads the real facing back
                    // from the preview.
                    isFrontCamera = !isFrontCamera;
                    cameraPreview.switchCamera();
                }

                break;
            case R.id.tv_close:
                finish();
                break;
            case R.id.rl_choose_image:
                // Position 0 opens the album picker, and position 1 takes a photo after the
                // storage-permission check.
                final String[] data = new String[]{getString(R.string.st_hmm_text45_1), getString(R.string.st_hmm_text45_2)};
                ShowChoosePopWindowFromBottom choosePopWindowFromBottom = new ShowChoosePopWindowFromBottom(mContext, data, new IChoosePopClickSectionListener() {
                    @Override
                    public void onClickListener(int position) {
                        switch (position) {
                            //从相册获取
                            case 0:
                                getImageFromAlbum();
                                break;
                            //图片拍摄
                            case 1:
                                checkPermission();
                                break;
                        }
                    }
                });
                choosePopWindowFromBottom.show();
                break;
            case R.id.ll_choose_screen_orientation:
                //切换横竖屏后重建页面
                boolean ori = PreferenceHelper.getInstance().getBooleanShareData("start_live_oritation_vertical", true);
                if (ori) {
                    PreferenceHelper.getInstance().storeBooleanShareData("start_live_oritation_vertical", false);
                    recreate();
                } else {
                    PreferenceHelper.getInstance().storeBooleanShareData("start_live_oritation_vertical", true);
                    recreate();
                }
                break;
            case R.id.ll_choose_capital:
                // datas is null until the zone list loads, and it is never built for an empty
                // list, so the user gets a toast instead of a picker.
                if (datas==null||datas.length == 0) {
                    Toast.makeText(mContext, getString(R.string.st_hmm_text45_3), Toast.LENGTH_SHORT).show();
                } else {
                    ShowCapitalPopWindowFromBottom showCapitalPopWindowFromBottom = new ShowCapitalPopWindowFromBottom(mContext, datas, new IChoosePopClickSectionListener() {
                        @Override
                        public void onClickListener(int position) {
                            // Choosing 0 shows the placeholder string. Any other position shows
                            // its zone name and later sends capitalEntries[position - 1].ac_id.
                            selectIndex = position;
                            if (selectIndex == 0) {
                                tv_capital.setText(getString(R.string.st_hmm_text45_4));
                            } else {
                                tv_capital.setText(datas[position]);
                            }
                        }
                    }, selectIndex);
                    showCapitalPopWindowFromBottom.show();
                }
                break;
            case R.id.ll_startlive_msg:
                // The shown label records the current state: the st_hmm_text4346 label means
                // talkType is 1, so this click switches to 0, and the reverse.
                if (tv_startlive_msg.getText().equals(getString(R.string.st_hmm_text4346))) {
                    talkType = 0;
                    iv_startlive_msg.setImageResource(R.drawable.ic_live_yunxuliaotian);
                    tv_startlive_msg.setText(getString(R.string.st_hmm_text4345));
                } else {
                    talkType = 1;
                    iv_startlive_msg.setImageResource(R.drawable.ic_live_jinzhiliaotian);
                    tv_startlive_msg.setText(getString(R.string.st_hmm_text4346));
                }
                break;
            case R.id.iv_share_we_chart_friends:
                // The clicked box toggles itself. checkShareStatus only unchecks the other four.
                checkShareStatus(R.id.iv_share_we_chart_friends);
                break;
            case R.id.iv_share_we_chart:
                checkShareStatus(R.id.iv_share_we_chart);
                break;
            case R.id.iv_share_qq:
                checkShareStatus(R.id.iv_share_qq);
                break;
            case R.id.iv_share_qzone:
                checkShareStatus(R.id.iv_share_qzone);
                break;
            case R.id.iv_share_sina:
                checkShareStatus(R.id.iv_share_sina);
                break;
            case R.id.bt_start_live:
                // With no checked share, the start runs now. Otherwise mediaShare sets isShared
                // and onResume continues after the share returns.
                if (checkImage()) {
                    if (!checkShouldShare()) {
                        preparedStartLive();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void mediaShare(SHARE_MEDIA share_media) {
        if (shareLogic == null) {
            shareLogic = new ShareLogic();
        }
        // An empty title falls back to the user's nickname followed by a hint string.
        String liveName = et_live_name.getText().toString().trim();
        String title;
        if (TextUtils.isEmpty(liveName)) {
            String hint = mContext.getString(R.string.st_hmm_text4156);
            title = UserManager.getInstance().getUserInfo().nickname + hint;
        } else {
            title = liveName;
        }
        String summary;
        // compareTo returns 0 only for the same enum constant, so SINA alone gets a summary that
        // includes the title.
        if (share_media.compareTo(SHARE_MEDIA.SINA) == 0) {
            summary = getString(R.string.st_hmm_text4327,title);
        } else {
            summary = getString(R.string.st_hmm_text4311);
        }
        String imagePath = "";
        String url = InitParam.getInstance().loadInitParamsValue("liveshare");
        // Appends the user id as the bare query: base value B and id 42 give "B?42".
        url = url + "?" + UserManager.getInstance().getUserInfo().id;
        // Picks the share image in this order: local cropped cover, remote cover, the user's
        // photo, and finally an empty path. Only the local file and the no-image cases pass true
        // as the first flag.
        if (iconPath != null && !"".equals(iconPath)) {
            imagePath = iconPath;
            shareLogic.shareWithImage(mContext, title, summary, imagePath, url, share_media, true, false);
        } else if (aliImageUrl != null && !"".equals(aliImageUrl)) {
            imagePath = aliImageUrl;
            shareLogic.shareWithImage(mContext, title, summary, imagePath, url, share_media, false, false);
        } else if (UserManager.getInstance().getUserInfo().photo != null && !"".equals(UserManager.getInstance().getUserInfo().photo)) {
            imagePath = UserManager.getInstance().getUserInfo().photo;
            shareLogic.shareWithImage(mContext, title, summary, imagePath, url, share_media, false, false);
        } else {
            shareLogic.shareWithImage(mContext, title, summary, imagePath, url, share_media, true, true);
        }
        // Set after the share is launched, so the next onResume starts the broadcast.
        isShared = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, crop or pick leaves iconPath and aliImageUrl unchanged.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        if (REQUESTCODE_PAI_IMAGE == requestCode) {
            // The camera wrote its photo to mTmpFilePath, set in getPicFromCamera. That path is
            // sent on to the crop.
            Log.d(TAG, "" + mTmpFilePath);
            cropCustomImage(mTmpFilePath);
        } else if (requestCode == USER_REQUEST_CODE_CROP_IMAGE) {
            // The crop writes to the fixed crop path, which becomes iconPath; clearing aliImageUrl
            // makes the new local file win over the old remote cover.
            iconPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LiZhiMi/imgpai/crop.png";
            if (iconPath != null) {
                aliImageUrl = "";
                Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
                iv_cover_image.setImageBitmap(bitmap);
            }
        } else if (requestCode == USER_REQUEST_CODE_PICK_IMAGE) {
            // Turns the returned content Uri into a file path, because the crop takes a path.
            Uri uri = data.getData();
            cropCustomImage(FileUtils.getRealFilePath(mContext, uri));
        }
    }

    public void cropCustomImage(String uri) {
        // The path is fixed, so each crop overwrites the last one. iconPath takes it only when the
        // crop returns a result.
        String cropPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LiZhiMi/imgpai/crop.png";
        // The crop result arrives in onActivityResult under USER_REQUEST_CODE_CROP_IMAGE.
        FileUtils.cropCustomImage(uri, USER_REQUEST_CODE_CROP_IMAGE, ActivityStartLive.this, cropPath);
    }

    public void cropImage(Uri uri) {
        String cropPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LiZhiMi/imgpai/crop.png";
        // Crops to 400×400 into the same fixed file under the same request code, so
        // onActivityResult handles it like any other crop.
        FileUtils.cropImage(uri, 400, 400, USER_REQUEST_CODE_CROP_IMAGE, ActivityStartLive.this, cropPath);
    }

    /**
     * 从相册选择封面图片
     */
    protected void getImageFromAlbum() {
        PhotoListDialog photoListDialog = new PhotoListDialog(mContext, (Activity) mContext);
        // Limits the picker to one photo. Only the first item of the result is used.
        photoListDialog.setMAX_COUNT(1);
        photoListDialog.show();
        photoListDialog.setOnChoicePhotoListener(new PhotoListDialog.OnChoicePhotoListener() {
            @Override
            public void onResult(List<ImgBean> imgBeens) {
                if (imgBeens != null && imgBeens.size() > 0) {
                    try {
                        Uri photouri = Uri.fromFile(new File(imgBeens.get(0).getPath()));
                        cropCustomImage(FileUtils.getRealFilePath(mContext, photouri));
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    public void getPicFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is named from the current time with the pattern yyyyMMdd_HHmmss under
        // LiZhiMi/imgpai.
        mTmpFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "LiZhiMi/imgpai/" + DateFormat.format("yyyyMMdd_HHmmss", System.currentTimeMillis())
                + ".jpg";
        // Creates the folder if it is missing. Otherwise FileUtils.deleteAllFilesNoDir is run on
        // it, the same folder that holds crop.png.
        if (!new File(mTmpFilePath).getParentFile().exists()) {
            new File(mTmpFilePath).getParentFile().mkdirs();
        }else{
            FileUtils.deleteAllFilesNoDir(new File(mTmpFilePath).getParentFile());
        }
        // The camera writes the full image to this file rather than returning it in the result
        // Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mTmpFilePath)));
        startActivityForResult(intent, REQUESTCODE_PAI_IMAGE);
    }

    private void loadAnchorDetail() {
        UserUtilVolley.getAnchorDetail(UserManager.getInstance().getUserInfo().id, mContext, new VolleyRequest.IVolleyResListener<ShowDetailModelBCS>() {
            @Override
            public void onSuccess(ShowDetailModelBCS result) {
                if (result != null && result.result != null) {
                    authorDetailEntry = result.result;
                    // After a rebuild from saved state, fillData is skipped so the restored cover
                    // and title are kept.
                    if (!isRotate) {
                        fillData();
                    }
                    // Zones load only after the detail arrives, so checkLastIndex can match the
                    // stored acId.
                    loadUserCapitalTask();
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * 加载用户专区
     */
    private void loadUserCapitalTask() {
        // Requests the zone list with the arguments 0 and 20.
        UserUtilVolley.getUserInjectListEntry(0, 20, mContext, new VolleyRequest.IVolleyResListener<CapitalEntry>() {
            @Override
            public void onSuccess(CapitalEntry result) {
                if (result != null && result.list != null && result.list.size() >= 0) {
                    if (result.list.size() > 0) {
                        capitalEntries = result.list;
                        // The array is one longer than the list: 3 zones give 4 labels, datas[0]
                        // as the placeholder and datas[1..3] as the names.
                        datas = new String[capitalEntries.size() + 1];
                        datas[0] = "无";
                        for (int i = 0; i < capitalEntries.size(); i++) {
                            datas[i + 1] = capitalEntries.get(i).ac_name;
                        }
                        // Preselects the zone that the server detail already names.
                        checkLastIndex();
                    }
                } else {
                    // Shown only when the result or its list is null. An empty list shows nothing
                    // and leaves datas null.
                    Toast.makeText(mContext, getString(R.string.st_hmm_text45_7), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * 检验是有需要分享
     */
    private boolean checkShouldShare() {
        // A local variable that hides the field. The field itself is set inside mediaShare.
        boolean isShared = false;
        // Checked in a fixed order and only the first checked box is shared; checkShareStatus
        // keeps at most one box checked.
        if (iv_share_qq.isChecked()) {
            mediaShare(SHARE_MEDIA.QQ);
            isShared = true;
        } else if (iv_share_qzone.isChecked()) {
            mediaShare(SHARE_MEDIA.QZONE);
            isShared = true;
        } else if (iv_share_sina.isChecked()) {
            mediaShare(SHARE_MEDIA.SINA);
            isShared = true;
        } else if (iv_share_we_chart.isChecked()) {
            mediaShare(SHARE_MEDIA.WEIXIN);
            isShared = true;
        } else if (iv_share_we_chart_friends.isChecked()) {
            mediaShare(SHARE_MEDIA.WEIXIN_CIRCLE);
            isShared = true;
        }
        return isShared;
    }


    private void preparedStartLive() {
        // Checked again because this is also reached from onResume after a share.
        if (checkImage()) {
            // The progress dialog stays up until a later step dismisses it, on failure or on the
            // modifyAuthorInfo response.
            progressHUD = ProgressHUD.show(mContext, "", true, true, null);
            startLiveVerify();
        }


    }

    /**
     * 检验是否选择了图片或者图片已经上传
     */
    private boolean checkImage() {
        boolean checkResult = false;
        // Either a remote URL or a local crop counts as a cover. Both empty gives a toast and
        // false.
        if ((aliImageUrl != null && !"".equals(aliImageUrl)) || (iconPath != null && !"".equals(iconPath))) {
            checkResult = true;
        } else {
            Toast.makeText(mContext, getString(R.string.st_hmm_text45_8), Toast.LENGTH_SHORT).show();
        }
        return checkResult;
    }

    public void checkLastIndex() {
        // Needs both the anchor detail and a non-empty zone list. It runs only from the zone-load
        // success path.
        if(authorDetailEntry==null||capitalEntries==null||capitalEntries.size()<=0) {
            return;
        }
        for (int i = 0; i < capitalEntries.size(); i++) {
            // Compares the numeric ac_id as a string with acId. A match at i = 0 gives selectIndex
            // 1, which is datas[1].
            if (String.valueOf(capitalEntries.get(i).ac_id).equals(authorDetailEntry.acId)) {
                selectIndex = i + 1;
                tv_capital.setText(capitalEntries.get(i).ac_name);
                break;
            }
        }
    }

    public void fillData() {
        // Runs only when the server holds a cover. In that case the cover counts as chosen and the
        // title is filled in.
        if (authorDetailEntry != null && authorDetailEntry.image != null && !"".equals(authorDetailEntry.image)) {
            aliImageUrl = authorDetailEntry.image;
            ImageLoader.getInstance().displayImage(aliImageUrl, iv_cover_image,getCoverOption());
            if(!TextUtils.isEmpty(authorDetailEntry.roomName)) {
                // Passes the room name and 16 to the app's own subString helper before it goes
                // into the field.
                String result=com.telnozo.starfactory.utils.TextUtils.subString(authorDetailEntry.roomName,16);
                et_live_name.setText(result);
            }
            // Moves the cursor to the end of the filled-in text.
            et_live_name.setSelection(et_live_name.getText().length());
        }
    }


    public DisplayImageOptions getCoverOption() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .resetViewBeforeLoading(false)
                .build();
        return options;
    }

    /**
     * 发起直播检验接口
     */
    private void startLiveVerify() {
        UserUtilVolley.anchorLivePlay(UserManager.getInstance().getUserId(), mContext, new VolleyRequest.IVolleyResListener<BaseResultSZ>() {
            @Override
            public void onSuccess(BaseResultSZ result) {
                // Responses that arrive after the screen has started finishing are ignored.
                if (!isFinishing()) {
                    if (result != null) {
                        // Only retcode 200 passes. Other codes dismiss the progress dialog and
                        // show the server's retmsg.
                        if (result.retcode == 200) {
                            startLive();
                        } else {
                            if (progressHUD != null) {
                                progressHUD.dismiss();
                            }
                            DMG.showNoamlToast(result.retmsg);
                        }
                    } else {
                        // A null result, like a network error, still goes on to start the
                        // broadcast.
                        startLive();
                    }
                }
            }

            @Override
            public void onError() {
                if (!isFinishing()) {
                    startLive();
                }

            }
        });
    }


    private void startLive() {
        // A local crop must be uploaded first, and its URL is then passed to startLiveTask.
        // Otherwise the existing aliImageUrl is used.
        if (iconPath != null && !"".equals(iconPath)) {
            uploadImage();
        } else {
            startLiveTask();
        }
    }

    /**
     * 开启直播
     */
    private void startLiveTask(String... params) {
        if (!isFinishing()) {
            String acId = "";
            String iconUrl = aliImageUrl;
            String title = et_live_name.getText().toString().trim();
            // Maps the picker index back to the list: selectIndex 2 sends capitalEntries[1].ac_id.
            // Index 0 sends an empty acId.
            if (selectIndex > 0 && capitalEntries != null && capitalEntries.size() > 0) {
                acId = String.valueOf(capitalEntries.get(selectIndex - 1).ac_id);
            }
            if(params.length>0) {
                iconUrl=params[0];
            }
            // An empty title becomes the anchor name followed by a fixed suffix. It stays empty if
            // the detail never loaded.
            if (TextUtils.isEmpty(title)&&authorDetailEntry!=null) {
                title=authorDetailEntry.anchorName+"的直播间";
            }
            // The address sent is "" when location is off, a placeholder string while no fix has
            // arrived, and otherwise "city-district".
            UserUtilVolley.modifyAuthorInfo(UserManager.getInstance().getUserInfo().id, iconUrl, acId, title,
                    useLocation ? (address == null ? mContext.getString(R.string.st_hmm_text45_8_3) : address) : "", mContext, new VolleyRequest.IVolleyResListener<BaseResultSZ>() {
                        @Override
                        public void onSuccess(BaseResultSZ result) {
                            if (!isFinishing()) {
                                if (progressHUD != null) {
                                    progressHUD.dismiss();
                                }
                                // This call counts as successful only with retcode 0, unlike the
                                // 200 required by startLiveVerify.
                                if (result != null && result.retcode == 0) {
                                    beginEnterLiveRoom();
                                } else {
                                    Toast.makeText(mContext, getString(R.string.st_hmm_text45_5), Toast.LENGTH_SHORT).show();
                                }
                            }

                        }

                        @Override
                        public void onError() {
                            if (!isFinishing()) {
                                if (progressHUD != null) {
                                    progressHUD.dismiss();
                                }
                                DMG.showNoamlToast("发起直播失败");
                            }

                        }
                    });
        }
    }

    private void uploadImage() {
        // The object key is "<userId>/image/<random UUID>.png", so each upload gets a new key.
        String objectKey = (UserManager.getInstance().getUserInfo().id + "/image/") + UUID.randomUUID().toString() + ".png";
        AliUploadLogic aliUploadLogic = new AliUploadLogic(mContext, objectKey, iconPath, new AliUploadListener() {
            @Override
            public void onUploadSuccess(final String url) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Kept as the current remote cover. iconPath is still set, so a later
                        // start uploads the file again.
                        aliImageUrl = url;
                        startLiveTask(url);
                    }
                });

            }

            @Override
            public void onUploadFailed(String failedMessage) {
                if (progressHUD != null) {
                    progressHUD.dismiss();
                }
                /*网络异常*/
                Toast.makeText(mContext, getString(R.string.st_network_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {

            }
        });
        aliUploadLogic.startUpload();
    }

    public void beginEnterLiveRoom() {
        // Without the anchor detail nothing opens, although the room info was already saved.
        if (authorDetailEntry != null) {
            /*组装当前主播数据，传给直播页面*/
            RoomBean roomBean = ModelUtils.convertToRoomBean(authorDetailEntry);

            // The two branches differ only in the orientation extra. Both finish this screen
            // afterwards.
            if(screenStatuIndex==0){
                Intent intent = new Intent(this, ActivityLiveRecord.class);
                intent.putExtra("roombean", roomBean);
                intent.putExtra("orientation_param", OrientationType.PORTRAIT);
                intent.putExtra("shutup_param", talkType);
                intent.putExtra("orientation_camera_param", isFrontCamera);
                startActivity(intent);
                finish();
            }else{
                Intent intent = new Intent(this, ActivityLiveRecord.class);
                intent.putExtra("roombean", roomBean);
                intent.putExtra("orientation_param", OrientationType.LANDSCAPE);
                intent.putExtra("shutup_param", talkType);
                intent.putExtra("orientation_camera_param", isFrontCamera);
                startActivity(intent);
                finish();
            }
        }
    }

    private void checkShareStatus(int id) {
        CheckBox cb;
        for (int i = 0; i < shareCheckBoxes.size(); i++) {
            cb = shareCheckBoxes.get(i);
            // Every box except the clicked one is unchecked, so at most one share target stays
            // checked.
            if (id != cb.getId()) {
                cb.setChecked(false);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (localLocationManager != null) {
            // Releases the location manager created in initLocation.
            localLocationManager.removeLocationManager();
        }
    }


    private void checkIsFirst() {
        // The flag is stored as soon as the guide is shown, so it appears once while the
        // preference is kept.
        boolean b = PreferenceHelper.getInstance().getBooleanShareData("has_pre_start_live", false);
        if (!b) {
            //首次引导
            DialogUtils.showPreStartGuideDialog(this);
            PreferenceHelper.getInstance().storeBooleanShareData("has_pre_start_live", true);
        }
    }

    private void preparedCamere() {
        // Each resume starts a new thread. The one from the last resume was quit by message 0 from
        // onPause.
        mCameraRenderThread = new HandlerThread("cameraRenderThread");
        mCameraRenderThread.start();
        mCameraRenderHandler = new Handler(mCameraRenderThread.getLooper()) {
            // The preview that belongs to this handler. It lets message 0 pause and remove exactly
            // the view this thread created.
            private CameraPreview preview;

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // What 0 pauses this thread's preview, removes it from the container and ends
                    // the thread; it is sent from onPause.
                    case 0:
                            if (preview != null) {
                                preview.onPause();
                                final CameraPreview paused = preview;
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        fl_container.removeView(paused);

                                    }
                                });
                            }
                            getLooper().quit();
                        break;
                    // Builds the preview on the render thread and adds it to the view tree on the
                    // main thread.
                    case 1:
                        preview = new CameraPreview(mContext, new CameraPreview.ICameraPreviewListener() {
                            @Override
                            public void cameraCreateError() {
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            DMG.showNoamlToast("创建相机失败,请检查是否开启相关权限");
                                        }
                                    }
                                });
                            }
                        }, isFrontCamera);
                        // Published so the switch button and onPause can reach the current
                        // preview.
                        cameraPreview = preview;
                        final CameraPreview created = preview;
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fl_container.addView(created);
                            }
                        });
                        break;
                }
            }
        };
        // Message 1 creates the preview.
        mCameraRenderHandler.sendEmptyMessage(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(cameraPreview!=null) {
            // Saves the real camera facing so the preview built on the next resume, and the live
            // room, use it.
            isFrontCamera = cameraPreview.isFrontCamera();
        }
        // Goes to the handler created in the last onResume, which pauses its preview and quits its
        // thread.
        mCameraRenderHandler.sendEmptyMessage(0);
    }

    private void checkPermission() {
        // Storage write permission is needed because the camera output and the crop file are on
        // external storage. Request code 1 is handled in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            getPicFromCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // A denied or empty result shows a toast and takes no photo.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getPicFromCamera();
            } else {
                Toast.makeText(mContext, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
  private int getLayoutId(){
      // A vertical preference picks the portrait layout and a locked portrait orientation.
      // Otherwise the landscape layout and orientation are used.
      boolean ori = PreferenceHelper.getInstance().getBooleanShareData("start_live_oritation_vertical", true);
      int i;
      if (ori) {
          // 设置竖屏
          this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          i=R.layout.layout_pre_start_live;
      }else{
          this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
          i=R.layout.layout_pre_start_live_hori;
      }
      return i;
  }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title",et_live_name.getText().toString());
        outState.putString("iconPath",iconPath);
        outState.putInt("talkType",talkType);
        outState.putString("aliImageUrl",aliImageUrl);
        // Read back in onCreate, so the rebuilt screen skips fillData.
        outState.putBoolean("isRotate",true);
    }



    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so the values restored here replace anything onCreate filled in.
        super.onRestoreInstanceState(savedInstanceState);
        // Missing keys become "", so checkImage and startLive treat them as no cover.
        iconPath=savedInstanceState.getString("iconPath","");
        aliImageUrl=savedInstanceState.getString("aliImageUrl","");
        if (!TextUtils.isEmpty(iconPath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
            iv_cover_image.setImageBitmap(bitmap);
        }
        if (!TextUtils.isEmpty(aliImageUrl)) {
            ImageLoader.getInstance().displayImage(aliImageUrl, iv_cover_image,getCoverOption());
        }
        // 是否允许发言
        talkType=savedInstanceState.getInt("talkType",LIVE_TALK);
        // Rebuilds the icon and label from talkType, because onClick later reads the label to
        // decide the toggle.
        if (talkType == LIVE_TALK) {
            iv_startlive_msg.setImageResource(R.drawable.ic_live_yunxuliaotian);
            tv_startlive_msg.setText(getString(R.string.st_hmm_text4345));
        } else {
            iv_startlive_msg.setImageResource(R.drawable.ic_live_jinzhiliaotian);
            tv_startlive_msg.setText(getString(R.string.st_hmm_text4346));
        }
        String title=savedInstanceState.getString("title","");
        // An empty saved title leaves the field as it is.
        if (!TextUtils.isEmpty(title)) {
            et_live_name.setText(title);
        }
    }

}
