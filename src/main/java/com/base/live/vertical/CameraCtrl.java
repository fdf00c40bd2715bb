/*
 * Builds a bottom-anchored popup of camera controls for a live room: a grid of toggle items plus
 * zoom and beauty seek bars, all acting on one WlRecordBeauty recorder. Each constructor inflates
 * a layout, sizes the window, wires the bars and buttons, then fills the grid through init or
 * initLianMai. The numeric c_id given to each grid entry decides what cameraClick does when the
 * adapter reports a tap. A tap can toggle a recorder feature, ask the server to switch talk on or
 * off, or close this popup and hand off to another popup or listener. checkStatus re-reads the
 * recorder before every show and after the recorder is replaced, while talk state is held locally
 * and must be supplied through setTalkType before refreshTalkStatus or a talk toggle.
 */
package com.base.live.vertical;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.base.live.adapter.CameraAdapter;
import com.base.live.model.CameraModel;
import com.base.player.base.PlayerCtrlPopWnd;
import com.base.util.ImageUtil;
import com.base.util.SWToast;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.listener.ICameraListener;
import com.telnozo.starfactory.listener.ILiveRoomMoreListener;
import com.telnozo.starfactory.listener.MsgChatFromCamera;
import com.telnozo.starfactory.logic.InitParam;
import com.telnozo.starfactory.user.model.BaseResultSZ;
import com.telnozo.starfactory.v1.activity.room.logic.RoomDataUtils;
import com.telnozo.starfactory.v1.activity.room.overlay.vertical.KaraokePopWindowVertical;
import com.telnozo.starfactory.v1.callback.IPlaySongListener;
import com.telnozo.starfactory.v1.common.toast.DMG;

import java.util.ArrayList;
import java.util.List;

import net.dortatra.sz.encoder.WlRecordBeauty;

/**
 * 手机摄像头展示
 * 
 */
public class CameraCtrl extends PlayerCtrlPopWnd implements ICameraListener {

    private LinearLayout ll_live_camera_bg;

    private SeekBar mVSeekBarBeauty = null;
    private SeekBar mVSeekBarZoom = null;

    private ImageView mVZoomMinus = null;
    private ImageView mVZoomPlus = null;

    private ImageView mVBeautyMinus = null;
    private ImageView mVBeautyPlus = null;

    /**
     * Recorder that zoom, beauty, mirror, mic and flash actions go to; init, initLianMai,
     * seekBarStatus, checkStatus and the recorder cases of cameraClick skip their work when it is
     * null.
     */
    private WlRecordBeauty mWlRecord = null;

    private ILiveRoomMoreListener liveRoomMoreListener;

    /**
     * Created on the first karaoke tap and reused for later taps, so the song list popup is built
     * only once per CameraCtrl.
     */
    private KaraokePopWindowVertical karaokeListCtrl;

    /**
     * Local talk state, 0 for on and 1 for off; it is replaced by setTalkType and flipped in
     * isTalk only after the server confirms the change.
     */
    private int talkType;
    /**
     * Sent with every talk on/off request made by isTalk.
     */
    private long anchorId;
    private GridView gv_camera_list;
    /**
     * Backing list handed to the adapter; entries are changed in place throughout this class, and
     * each change is followed by notifyDataSetChanged so the grid redraws.
     */
    private List<CameraModel> cameraModels;
    private CameraAdapter cameraAdapter;

    private IPlaySongListener iPlaySongListener;
    private boolean isLianMai;

    /**
     * Set only by the constructor that takes it; with the other constructors it stays null, so the
     * chat item (c_id 10) just closes the popup.
     */
    private MsgChatFromCamera msgChatFromCamera;

    public CameraCtrl(View showParent, WlRecordBeauty wlRecord, IPlaySongListener iPlaySongListener,
            ILiveRoomMoreListener liveRoomMoreListener) {
        // Width is the shorter screen side, so a 1080x2340 display gives 1080 px in either
        // orientation; the height comes from a fixed dimension.
        super(showParent, R.layout.liveroom_camera_vertical, R.style.baseplayer_anim_bottom,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                Math.min(showParent.getContext().getResources().getDisplayMetrics().heightPixels,
                        showParent.getContext().getResources().getDisplayMetrics().widthPixels),
                showParent.getResources().getDimensionPixelSize(R.dimen.liveroom_camera_height_vertical));
        // Color 0 is fully transparent, so only the inflated layout is drawn; outside touch is
        // enabled so taps outside the window are delivered to the popup.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setTouchable(true);
        View v = getContentView();
        mWlRecord = wlRecord;
        this.liveRoomMoreListener = liveRoomMoreListener;
        this.iPlaySongListener = iPlaySongListener;

        gv_camera_list = (GridView) v.findViewById(R.id.gv_camera_list);

        cameraModels = new ArrayList<CameraModel>();
        // Passing this as the ICameraListener is what routes grid taps back to cameraClick.
        cameraAdapter = new CameraAdapter(showParent.getContext(), cameraModels, this);

        gv_camera_list.setAdapter(cameraAdapter);

        mVZoomMinus = (ImageView) v.findViewById(R.id.zoom_minus);
        mVSeekBarZoom = (SeekBar) v.findViewById(R.id.zoom);
        mVZoomPlus = (ImageView) v.findViewById(R.id.zoom_plus);
        mVBeautyMinus = (ImageView) v.findViewById(R.id.beauty_minus);
        mVBeautyPlus = (ImageView) v.findViewById(R.id.beauty_plus);

        mVZoomMinus.setOnClickListener(mOnClickListener);
        mVZoomPlus.setOnClickListener(mOnClickListener);

        mVBeautyMinus.setOnClickListener(mOnClickListener);
        mVBeautyPlus.setOnClickListener(mOnClickListener);

        mVSeekBarBeauty = (SeekBar) v.findViewById(R.id.beauty);
        mVSeekBarBeauty.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are applied; setProgress calls made in code
                // (seekBarStatus, the plus/minus buttons) arrive with fromUser false and are
                // ignored here.
                if (fromUser) {
                    setBeauty(progress);
                }
            }
        });

        mVSeekBarZoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Zoom is sent straight to the recorder with the bar's raw progress, whose
                    // range seekBarStatus sets from the recorder's maximum zoom.
                    mWlRecord.setZoom(progress);
                }
            }
        });

        // Beauty runs from 0 to 100, and the bar starts at the recorder's current beauty value,
        // clamped into that range by the SeekBar.
        mVSeekBarBeauty.setMax(100);
        mVSeekBarBeauty.setProgress(mWlRecord.getBeauty());

        setFocusable(true);

        // This constructor always builds the full grid, including the chat, talk and list items.
        init();
    }

    /**
     * Same setup as the first constructor, but it also keeps msgChatFromCamera so that tapping the
     * chat item can notify it.
     */
    public CameraCtrl(View showParent, WlRecordBeauty wlRecord, IPlaySongListener iPlaySongListener,
            ILiveRoomMoreListener liveRoomMoreListener, MsgChatFromCamera msgChatFromCamera) {
        super(showParent, R.layout.liveroom_camera_vertical, R.style.baseplayer_anim_bottom,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                Math.min(showParent.getContext().getResources().getDisplayMetrics().heightPixels,
                        showParent.getContext().getResources().getDisplayMetrics().widthPixels),
                showParent.getResources().getDimensionPixelSize(R.dimen.liveroom_camera_height_vertical));
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setTouchable(true);
        View v = getContentView();
        mWlRecord = wlRecord;
        this.liveRoomMoreListener = liveRoomMoreListener;
        this.msgChatFromCamera = msgChatFromCamera;
        this.iPlaySongListener = iPlaySongListener;

        gv_camera_list = (GridView) v.findViewById(R.id.gv_camera_list);

        cameraModels = new ArrayList<CameraModel>();
        cameraAdapter = new CameraAdapter(showParent.getContext(), cameraModels, this);

        gv_camera_list.setAdapter(cameraAdapter);

        mVZoomMinus = (ImageView) v.findViewById(R.id.zoom_minus);
        mVSeekBarZoom = (SeekBar) v.findViewById(R.id.zoom);
        mVZoomPlus = (ImageView) v.findViewById(R.id.zoom_plus);
        mVBeautyMinus = (ImageView) v.findViewById(R.id.beauty_minus);
        mVBeautyPlus = (ImageView) v.findViewById(R.id.beauty_plus);

        mVZoomMinus.setOnClickListener(mOnClickListener);
        mVZoomPlus.setOnClickListener(mOnClickListener);

        mVBeautyMinus.setOnClickListener(mOnClickListener);
        mVBeautyPlus.setOnClickListener(mOnClickListener);

        mVSeekBarBeauty = (SeekBar) v.findViewById(R.id.beauty);
        mVSeekBarBeauty.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    setBeauty(progress);
                }
            }
        });

        mVSeekBarZoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mWlRecord.setZoom(progress);
                }
            }
        });

        mVSeekBarBeauty.setMax(100);
        mVSeekBarBeauty.setProgress(mWlRecord.getBeauty());

        setFocusable(true);

        init();
    }

    /**
     * Uses a separate layout and height dimension; the isLianMai flag picks the reduced grid of
     * initLianMai instead of the full one.
     */
    public CameraCtrl(View showParent, WlRecordBeauty wlRecord, IPlaySongListener iPlaySongListener,
            ILiveRoomMoreListener liveRoomMoreListener, boolean isLianMai) {
        super(showParent, R.layout.liveroom_camera_vertical_lianmai, R.style.baseplayer_anim_bottom,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                Math.min(showParent.getContext().getResources().getDisplayMetrics().heightPixels,
                        showParent.getContext().getResources().getDisplayMetrics().widthPixels),
                showParent.getResources().getDimensionPixelSize(R.dimen.weLive_list_dapter_gridview_imageview));
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setTouchable(true);
        View v = getContentView();
        mWlRecord = wlRecord;
        this.liveRoomMoreListener = liveRoomMoreListener;
        this.isLianMai = isLianMai;
        this.iPlaySongListener = iPlaySongListener;

        gv_camera_list = (GridView) v.findViewById(R.id.gv_camera_list);

        cameraModels = new ArrayList<CameraModel>();
        cameraAdapter = new CameraAdapter(showParent.getContext(), cameraModels, this);

        gv_camera_list.setAdapter(cameraAdapter);

        mVZoomMinus = (ImageView) v.findViewById(R.id.zoom_minus);
        mVSeekBarZoom = (SeekBar) v.findViewById(R.id.zoom);
        mVZoomPlus = (ImageView) v.findViewById(R.id.zoom_plus);
        mVBeautyMinus = (ImageView) v.findViewById(R.id.beauty_minus);
        mVBeautyPlus = (ImageView) v.findViewById(R.id.beauty_plus);

        mVZoomMinus.setOnClickListener(mOnClickListener);
        mVZoomPlus.setOnClickListener(mOnClickListener);

        mVBeautyMinus.setOnClickListener(mOnClickListener);
        mVBeautyPlus.setOnClickListener(mOnClickListener);

        mVSeekBarBeauty = (SeekBar) v.findViewById(R.id.beauty);
        mVSeekBarBeauty.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    setBeauty(progress);
                }
            }
        });

        mVSeekBarZoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mWlRecord.setZoom(progress);
                }
            }
        });

        mVSeekBarBeauty.setMax(100);
        mVSeekBarBeauty.setProgress(mWlRecord.getBeauty());

        setFocusable(true);
        if (isLianMai) {
            initLianMai();
        } else {
            init();
        }
    }

    /**
     * Builds the full grid and pads it with hidden entries to a multiple of five; the row order
     * set here is the order shown.
     */
    private void init() {
        seekBarStatus();
        if (mWlRecord != null) {

            CameraModel bean = new CameraModel();
            // The chat item is added first and, unlike the talk and list items, is not marked
            // unclickable.
            bean.c_id = 10;
            cameraModels.add(bean);

            String karaoke = InitParam.getInstance().loadInitParamsValue("karaoke");
            // 如果有值且值为1才显示，否则隐藏
            if (!TextUtils.isEmpty(karaoke) && "1".equals(karaoke)) {
                CameraModel bean1 = new CameraModel();
                bean1.c_id = 0;
                // The karaoke, list and talk items start unclickable, and the talk item starts
                // selected; refreshTalkStatus later makes them clickable and sets talk selection
                // from talkType.
                bean1.isClick = false;
                cameraModels.add(bean1);
            }

            CameraModel bean1 = new CameraModel();
            bean1.c_id = 1;
            bean1.isClick = false;
            cameraModels.add(bean1);

            bean1 = new CameraModel();
            bean1.c_id = 2;
            bean1.isClick = false;
            bean1.isSelect = true;
            cameraModels.add(bean1);

            CameraModel bean2 = new CameraModel();
            bean2.c_id = 3;
            // Mirror, beauty, mic and flash items start with their selection matching the
            // recorder's current state; the mic item is selected when the mic is not muted.
            if (mWlRecord.isMirror()) {
                bean2.isSelect = true;
            }
            cameraModels.add(bean2);

            CameraModel bean3 = new CameraModel();
            bean3.c_id = 4;
            if (mWlRecord.isBeautyEnable()) {
                bean3.isSelect = true;
            }
            cameraModels.add(bean3);

            CameraModel bean4 = new CameraModel();
            bean4.c_id = 5;
            if (!mWlRecord.isMicMute()) {
                bean4.isSelect = true;
            }
            cameraModels.add(bean4);

            CameraModel bean5 = new CameraModel();
            bean5.c_id = 6;
            // On the front camera the flash item is made unclickable, and its selection is only
            // taken from the recorder on the rear camera.
            if (mWlRecord.isCameraFront()) {
                bean5.isClick = false;
            } else {
                if (mWlRecord.isFlashOn()) {
                    bean5.isSelect = true;
                }
            }
            cameraModels.add(bean5);

            bean5 = new CameraModel();
            bean5.c_id = 7;
            cameraModels.add(bean5);

            // With karaoke enabled there are 9 items, 9 % 5 = 4, so 1 hidden entry is added;
            // without it there are 8, 8 % 5 = 3, so 2 are added; either way the list ends at 10
            // entries.
            int result = cameraModels.size() % 5;
            if (result > 0) {
                int nullSize = 5 - result;
                CameraModel b = null;
                for(int i = 0;i < nullSize;i ++) {
                    b = new CameraModel();
                    b.isHide = true;
                    cameraModels.add(b);
                }
            }
            cameraAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds only the mirror, beauty, mic, flash and more items, using the same state rules as
     * init; with exactly 5 items the padding step adds nothing.
     */
    private void initLianMai() {
        seekBarStatus();
        if (mWlRecord != null) {

            CameraModel bean2 = new CameraModel();
            bean2.c_id = 3;
            if (mWlRecord.isMirror()) {
                bean2.isSelect = true;
            }
            cameraModels.add(bean2);

            CameraModel bean3 = new CameraModel();
            bean3.c_id = 4;
            if (mWlRecord.isBeautyEnable()) {
                bean3.isSelect = true;
            }
            cameraModels.add(bean3);

            CameraModel bean4 = new CameraModel();
            bean4.c_id = 5;
            if (!mWlRecord.isMicMute()) {
                bean4.isSelect = true;
            }
            cameraModels.add(bean4);

            CameraModel bean5 = new CameraModel();
            bean5.c_id = 6;
            if (mWlRecord.isCameraFront()) {
                bean5.isClick = false;
            } else {
                if (mWlRecord.isFlashOn()) {
                    bean5.isSelect = true;
                }
            }
            cameraModels.add(bean5);

            bean5 = new CameraModel();
            bean5.c_id = 7;
            cameraModels.add(bean5);

            int result = cameraModels.size() % 5;
            if (result > 0) {
                int nullSize = 5 - result;
                CameraModel b = null;
                for(int i = 0;i < nullSize;i ++) {
                    b = new CameraModel();
                    b.isHide = true;
                    cameraModels.add(b);
                }
            }
            cameraAdapter.notifyDataSetChanged();
        }
    }

    private void initBackground() {

        // 设置高斯模糊
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Bitmap bitmap1 = ImageUtil.createColorBitmap(mVShowParent.getContext().getResources()
                            .getColor(R.color.c_right_continer), mVShowParent.getContext().getResources()
                            .getDisplayMetrics().widthPixels, mVShowParent.getResources().getDimensionPixelSize(
                            R.dimen.liveroom_camera_height_vertical));
                    final Bitmap bitmapTmp = ImageUtil.blurBitmap(bitmap1, mVShowParent.getContext(), 80);
                    SWToast.getToast().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmapTmp != null) {
                                try {
                                    Drawable d = new BitmapDrawable(mVShowParent.getContext().getResources(), bitmapTmp);
                                    ll_live_camera_bg.setBackgroundDrawable(d);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Null-checked wrapper used by the beauty bar and buttons so a missing recorder ignores beauty
     * changes.
     */
    private void setBeauty(int progress) {
        if (mWlRecord != null) {
            mWlRecord.setBeauty(progress);
        }
    }

    /**
     * Swaps in a new recorder, pushes the beauty value currently shown on the bar into it, then
     * refreshes the zoom controls and grid from the new recorder's state.
     */
    public void setWlRecord(WlRecordBeauty wlRecord) {
        mWlRecord = wlRecord;
        setBeauty(mVSeekBarBeauty.getProgress());
        checkStatus();
    }

    /**
     * 显示窗口
     */
    @Override
    public synchronized void show() {
        // The status refresh runs before the window appears, so the grid and zoom bar reflect any
        // recorder changes made while the popup was hidden.
        checkStatus();
        super.show();
    }

    /**
     * 
     * @param talkType 语音状态 0开启 1关闭
     */
    public void setTalkType(int talkType, long anchorId) {
        // Only stores the values; the grid is not touched until refreshTalkStatus runs or the talk
        // item is tapped.
        this.talkType = talkType;
        this.anchorId = anchorId;
    }

    /**
     * Enables the karaoke, list and talk items that init left unclickable, and selects the talk
     * item when talkType is 0; an empty list is left as is.
     */
    public void refreshTalkStatus() {
        if (cameraModels != null && cameraModels.size() > 0) {
            for (CameraModel bean : cameraModels) {

                if (bean.c_id == 1) {
                    bean.isClick = true;
                }

                if (bean.c_id == 2) {
                    bean.isClick = true;
                    // Selects the talk item when talk is on and clears it when talk is off.
                    bean.isSelect = talkType == 0;
                }

                if (bean.c_id == 0) {
                    bean.isClick = true;
                }

            }
            cameraAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles the four plus/minus buttons next to the zoom and beauty bars; each press changes the
     * value by one step.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.zoom_minus:
                    // The bar is set from the value read back from the recorder, not from the
                    // computed value, so it shows whatever zoom the recorder actually kept.
                    mWlRecord.setZoom(mWlRecord.getZoom() - 1);
                    mVSeekBarZoom.setProgress(mWlRecord.getZoom());
                    break;
                case R.id.zoom_plus:
                    mWlRecord.setZoom(mWlRecord.getZoom() + 1);
                    mVSeekBarZoom.setProgress(mWlRecord.getZoom());
                    break;
                case R.id.beauty_minus:
                    // Beauty is bounded here by the bar: 0 at the bottom and getMax (100) at the
                    // top, so a press at either end does nothing.
                    if (mVSeekBarBeauty.getProgress() > 0) {
                        mVSeekBarBeauty.setProgress(mVSeekBarBeauty.getProgress() - 1);
                        // setBeauty is called explicitly because the programmatic setProgress
                        // above reaches the bar listener with fromUser false, which would not
                        // apply it.
                        setBeauty(mVSeekBarBeauty.getProgress());
                    }
                    break;
                case R.id.beauty_plus:
                    if (mVSeekBarBeauty.getProgress() < mVSeekBarBeauty.getMax()) {
                        mVSeekBarBeauty.setProgress(mVSeekBarBeauty.getProgress() + 1);
                        setBeauty(mVSeekBarBeauty.getProgress());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Configures the zoom controls by camera: on the front camera they are disabled and greyed,
     * with the bar parked at 50 of 100 for display only, since no zoom is sent to the recorder.
     */
    private void seekBarStatus() {
        if (mWlRecord != null) {
            if (mWlRecord.isCameraFront()) {
                mVZoomMinus.setEnabled(false);
                mVZoomPlus.setEnabled(false);
                mVSeekBarZoom.setEnabled(false);
                mVSeekBarZoom.setMax(100);
                mVSeekBarZoom.setProgress(50);

                mVZoomMinus.setImageResource(R.drawable.ic_gengduo_xiao_bukeyong);
                mVZoomPlus.setImageResource(R.drawable.ic_gengduo_da_bukeyong);
            } else {
                mVZoomMinus.setEnabled(true);
                mVZoomPlus.setEnabled(true);
                mVSeekBarZoom.setEnabled(true);
                // The maximum is set before the progress so a current zoom above the bar's
                // previous maximum is not clamped down.
                mVSeekBarZoom.setMax(mWlRecord.getMaxZoom());
                mVSeekBarZoom.setProgress(mWlRecord.getZoom());

                mVZoomMinus.setImageResource(R.drawable.ic_gengduo_xiao);
                mVZoomPlus.setImageResource(R.drawable.ic_gengduo_da);
            }
        }
    }

    /**
     * Re-syncs the zoom controls and the mirror, beauty, mic and flash items with the recorder;
     * the talk, list, karaoke, chat and more items are left unchanged.
     */
    public void checkStatus() {

        seekBarStatus();

        if (mWlRecord != null) {
            for (CameraModel bean : cameraModels) {
                switch (bean.c_id) {
                    case 3:
                        // Mirror can be clicked only on the front camera and flash only on the
                        // rear camera. Items 4 and 5 follow the recorder state.
                        if (mWlRecord.isCameraFront()) {
                            bean.isClick = true;
                            if (mWlRecord.isMirror()) {
                                bean.isSelect = true;
                            } else {
                                bean.isSelect = false;
                            }
                        } else {
                            bean.isClick = false;
                        }
                        break;
                    case 4:
                        bean.isSelect = mWlRecord.isBeautyEnable();
                        break;
                    case 5:
                        bean.isSelect = !mWlRecord.isMicMute();
                        break;
                    case 6:
                        if (mWlRecord.isCameraFront()) {
                            bean.isClick = false;
                        } else {
                            bean.isClick = true;
                            if (mWlRecord.isFlashOn()) {
                                bean.isSelect = true;
                            } else {
                                bean.isSelect = false;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            cameraAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks the server to set talk to type for anchorId; the local talkType and the talk item's
     * selection change only when the reply succeeds.
     */
    private void isTalk(final int type, final CameraModel bean) {

        RoomDataUtils.isTalk(anchorId, type, AppApplication.getInstance(),
                new VolleyRequest.IVolleyResListener<BaseResultSZ>() {

            @Override
            public void onSuccess(BaseResultSZ o) {
                // When checkActivityIsFinishing() returns false the reply is dropped without
                // toasts or grid updates; the same rule holds in onError.
                if (!checkActivityIsFinishing()) {
                    return;
                }
                // A retcode of 0 counts as success, and the local state is flipped: with talkType
                // 0 the request sent 1, so talkType becomes 1 and the item is deselected.
                if (o != null && o.retcode == 0) {
                    if (talkType == 0) {
                        talkType = 1;
                        DMG.showNoamlToast(AppApplication.getInstance().getString(R.string.st_hmm_text4348));
                        bean.isSelect = false;
                    } else {
                        talkType = 0;
                        DMG.showNoamlToast(AppApplication.getInstance().getString(R.string.st_hmm_text4347));
                        bean.isSelect = true;
                    }
                    cameraAdapter.notifyDataSetChanged();
                } else {
                    // A null reply or non-zero retcode leaves talkType and the item unchanged and
                    // only shows a failure toast, the same one as a network error.
                    DMG.showNoamlToast(AppApplication.getInstance().getString(R.string.st_hmm_text4083));
                }
            }

            @Override
            public void onError() {
                if (!checkActivityIsFinishing()) {
                    return;
                }
                DMG.showNoamlToast(AppApplication.getInstance().getString(R.string.st_hmm_text4083));
            }
        });
    }

    /**
     * Dispatches a grid tap by c_id; items that open another screen close this popup first, while
     * recorder toggles keep it open and redraw the grid.
     */
    @Override
    public void cameraClick(CameraModel bean) {

        switch (bean.c_id) {
            case 0:
                // This popup is dismissed before the karaoke list is shown, so the two are not on
                // screen together.
                dismiss();
                if (karaokeListCtrl == null) {
                    karaokeListCtrl = new KaraokePopWindowVertical(mVShowParent, mVShowParent.getContext(),
                            iPlaySongListener);
                }
                karaokeListCtrl.show();
                break;
            case 1:
                dismiss();
                // A new field-controlled list popup is created on each tap, unlike the karaoke
                // popup, which is reused.
                FieldControlledListCtrl fieldControlledListCtrl = new FieldControlledListCtrl(mVShowParent,
                        mVShowParent.getContext());
                fieldControlledListCtrl.show();
                break;
            case 2:
                // The request always asks for the opposite of the current local state: talkType 0
                // sends 1, anything else sends 0.
                if (talkType == 0) {
                    isTalk(1, bean);
                } else {
                    isTalk(0, bean);
                }
                break;
            case 3:
                if (mWlRecord != null) {
                    // The recorder is toggled first and then read back, so the toast and selection
                    // follow the recorder's resulting state rather than an assumed one.
                    mWlRecord.switchMirror();
                    if (mWlRecord.isMirror()) {
                        SWToast.getToast().toast(R.string.weilive_mirror_open_success, true);
                        bean.isSelect = true;
                    } else {
                        SWToast.getToast().toast(R.string.weilive_mirror_close_success, true);
                        bean.isSelect = false;
                    }
                }
                cameraAdapter.notifyDataSetChanged();
                break;
            case 4:
                if (mWlRecord != null) {
                    // Beauty is turned on or off by passing the inverse of its current state, then
                    // read back for the toast and selection.
                    mWlRecord.toggleBeauty(!mWlRecord.isBeautyEnable());
                    if (mWlRecord.isBeautyEnable()) {
                        SWToast.getToast().toast(R.string.weilive_beauty_open_success, true);
                        bean.isSelect = true;
                    } else {
                        SWToast.getToast().toast(R.string.weilive_beauty_close_success, true);
                        bean.isSelect = false;
                    }
                }
                cameraAdapter.notifyDataSetChanged();
                break;
            case 5:
                if (mWlRecord != null) {
                    // A muted mic deselects the item and an unmuted mic selects it, matching how
                    // init and checkStatus map mic state.
                    mWlRecord.setMicMute(!mWlRecord.isMicMute());
                    if (mWlRecord.isMicMute()) {
                        SWToast.getToast().toast(R.string.weilive_mic_close_success, true);
                        bean.isSelect = false;
                    } else {
                        SWToast.getToast().toast(R.string.weilive_mic_open_success, true);
                        bean.isSelect = true;
                    }
                }
                cameraAdapter.notifyDataSetChanged();
                break;
            case 6:
                if (mWlRecord != null) {
                    // Flash is refused on the front camera with a toast, leaving the recorder
                    // unchanged; the grid is still redrawn below.
                    if (mWlRecord.isCameraFront()) {
                        SWToast.getToast().toast(R.string.weilive_camera_fronT_unsupport_flash, true);
                    } else {
                        mWlRecord.switchFlash();
                        if (mWlRecord.isFlashOn()) {
                            SWToast.getToast().toast(R.string.weilive_flash_open_success, true);
                            bean.isSelect = true;
                        } else {
                            SWToast.getToast().toast(R.string.weilive_flash_close_success, true);
                            bean.isSelect = false;
                        }
                    }
                }
                cameraAdapter.notifyDataSetChanged();
                break;
            case 7:
                // The more item closes the popup and passes its own c_id (7) to the listener, if
                // one was given.
                dismiss();
                if (liveRoomMoreListener != null) {
                    liveRoomMoreListener.onMoreClick(bean.c_id);
                }
                break;
            case 10:
                // The chat item closes the popup and notifies msgChatFromCamera, which only the
                // second constructor sets.
                dismiss();
                if (msgChatFromCamera != null) {
                    msgChatFromCamera.MsgChatFromCamera();
                }
                break;
            default:
                break;
        }

    }
}
