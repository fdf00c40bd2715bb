/*
 * Runs a popup panel, anchored to the right, that controls a live broadcast's camera: zoom and
 * beauty seek bars with minus/plus buttons, and a grid of action tiles. Each constructor inflates
 * a layout, wires the sliders and buttons to the shared WlRecordBeauty recorder, and then fills
 * cameraModels through init or initLianMai. CameraAdapter draws those models and reports taps back
 * through cameraClick. Tile flags (isClick, isSelect) mirror the recorder's state, and checkStatus
 * resyncs them before every show and whenever the recorder is replaced. The talk tile alone
 * changes only after a network reply, which also flips talkType.
 */
package com.base.live.horizontal;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.base.live.adapter.CameraAdapter;
import com.base.live.model.CameraModel;
import com.base.player.base.PlayerCtrlPopWnd;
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
import com.telnozo.starfactory.v1.activity.room.overlay.horizontal.KaraokePopWindowHorizontal;
import com.telnozo.starfactory.v1.callback.IPlaySongListener;
import com.telnozo.starfactory.v1.common.toast.DMG;

import java.util.ArrayList;
import java.util.List;

import net.dortatra.sz.encoder.WlRecordBeauty;

public class CameraCtrl extends PlayerCtrlPopWnd implements ICameraListener {
    private SeekBar mVSeekBarBeauty = null;
    private SeekBar mVSeekBarZoom = null;
    private ImageView mVZoomMinus = null;
    private ImageView mVZoomPlus = null;
    private ImageView mVBeautyMinus = null;
    private ImageView mVBeautyPlus = null;
    /**
     * Recorder shared with the broadcast. The sliders, the buttons and every tile except the
     * navigation ones read and write camera state through it.
     */
    private WlRecordBeauty mWlRecord = null;
    private ILiveRoomMoreListener liveRoomMoreListener;
    private IPlaySongListener iPlaySongListener;
    /**
     * Created lazily on the first karaoke tap and reused afterwards, so its state survives between
     * openings.
     */
    private KaraokePopWindowHorizontal karaokeListCtrl;
    private GridView gv_camera_list;
    /**
     * Tile models in grid order, ending with hidden padding items. The adapter renders this list
     * and hands items back to cameraClick.
     */
    private List<CameraModel> cameraModels;
    private CameraAdapter cameraAdapter;
    /**
     * Talk state as this class sees it. 0 makes the talk tile selected, and tapping the tile asks
     * for the opposite value.
     */
    private int talkType;
    private long anchorId;
    private boolean isLianMai;


    /**
     * Set only by the constructor that takes it. In the other two it stays null, so tile 10 then
     * only dismisses the panel.
     */
    private MsgChatFromCamera msgChatFromCamera;

    /**
     * The last two super arguments are a dimension resource and the shorter of the screen's two
     * sides, so the size does not change with orientation. isLianMai picks the reduced tile set
     * built by initLianMai.
     */
    public CameraCtrl(View showParent, WlRecordBeauty wlRecord,
                      IPlaySongListener iPlaySongListener, ILiveRoomMoreListener liveRoomMoreListener,
                      boolean isLianMai) {
        super(
                showParent,
                R.layout.liveroom_camera,
                R.style.baseplayer_anim_right,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL,
                showParent.getResources().getDimensionPixelSize(
                        R.dimen.liveroom_camera_height_vertical), Math.min(
                showParent.getContext().getResources().getDisplayMetrics().heightPixels,
                showParent.getContext().getResources().getDisplayMetrics().widthPixels));
        // A fully transparent background (color 0), set together with outside-touchable so that
        // touches outside the popup are delivered to it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setTouchable(true);

        View v = getContentView();
        mWlRecord = wlRecord;
        this.liveRoomMoreListener = liveRoomMoreListener;
        this.isLianMai = isLianMai;
        this.iPlaySongListener = iPlaySongListener;

        gv_camera_list = (GridView) v.findViewById(R.id.gv_camera_list);
        cameraModels = new ArrayList<>();
        // The adapter gets this list and this object as its ICameraListener. The list is still
        // empty here; init or initLianMai adds tiles later and calls notifyDataSetChanged.
        cameraAdapter = new CameraAdapter(showParent.getContext(), cameraModels,this);
        gv_camera_list.setAdapter(cameraAdapter);

        mVZoomMinus = (ImageView)v.findViewById(R.id.zoom_minus);
        mVSeekBarZoom = (SeekBar)v.findViewById(R.id.zoom);
        mVZoomPlus = (ImageView)v.findViewById(R.id.zoom_plus);
        mVBeautyMinus = (ImageView)v.findViewById(R.id.beauty_minus);
        mVBeautyPlus = (ImageView)v.findViewById(R.id.beauty_plus);
        mVZoomMinus.setOnClickListener(mOnClickListener);
        mVZoomPlus.setOnClickListener(mOnClickListener);
        mVBeautyMinus.setOnClickListener(mOnClickListener);
        mVBeautyPlus.setOnClickListener(mOnClickListener);


        mVSeekBarBeauty = (SeekBar)v.findViewById(R.id.beauty);
        mVSeekBarBeauty.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only drags by the user reach the recorder. Calls to setProgress from code (the
                // plus/minus handlers, seekBarStatus) arrive with fromUser false, so the recorder
                // is not written twice.
                if(fromUser){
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
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if(fromUser){
                    // The slider value is passed unchanged as the recorder's zoom level, on the
                    // range that seekBarStatus set from getMaxZoom.
                    mWlRecord.setZoom(progress);
                }
            }
        });

        // Beauty uses a fixed 0..100 scale. The slider then starts at whatever beauty level the
        // recorder already holds.
        mVSeekBarBeauty.setMax(100);

        mVSeekBarBeauty.setProgress(mWlRecord.getBeauty());

        setFocusable(true);
        // Both branches call seekBarStatus first, so the zoom controls match the current camera
        // before any tiles exist.
        if(isLianMai){
            initLianMai();
        }else{
            init();
        }
    }

    /**
     * Uses the lianmai layout and always builds the full tile set with init. It is the only
     * constructor that stores msgChatFromCamera, so tile 10 can notify it.
     */
    public CameraCtrl(View showParent, WlRecordBeauty wlRecord,
                      IPlaySongListener iPlaySongListener, ILiveRoomMoreListener liveRoomMoreListener, MsgChatFromCamera msgChatFromCamera) {
        super(showParent,R.layout.liveroom_camera_lianmai, R.style.baseplayer_anim_right, Gravity.RIGHT
                | Gravity.CENTER_VERTICAL,
                showParent.getResources().getDimensionPixelSize(
                        R.dimen.liveroom_camera_list_width), Math.min(
                showParent.getResources().getDisplayMetrics().heightPixels,
                showParent.getResources().getDisplayMetrics().widthPixels));
        setBackgroundDrawable(new ColorDrawable(0));

        setOutsideTouchable(true);
        setTouchable(true);

        View v = getContentView();
        mWlRecord = wlRecord;
        this.liveRoomMoreListener = liveRoomMoreListener;
        this.msgChatFromCamera = msgChatFromCamera;
        this.iPlaySongListener = iPlaySongListener;

        gv_camera_list = (GridView) v.findViewById(R.id.gv_camera_list);
        cameraModels = new ArrayList<>();
        cameraAdapter = new CameraAdapter(showParent.getContext(), cameraModels,this);
        gv_camera_list.setAdapter(cameraAdapter);

        mVSeekBarBeauty = (SeekBar)v.findViewById(R.id.beauty);
        mVSeekBarZoom = (SeekBar)v.findViewById(R.id.zoom);
        mVZoomMinus = (ImageView)v.findViewById(R.id.zoom_minus);
        mVZoomPlus = (ImageView)v.findViewById(R.id.zoom_plus);
        mVBeautyMinus = (ImageView)v.findViewById(R.id.beauty_minus);
        mVBeautyPlus = (ImageView)v.findViewById(R.id.beauty_plus);
        mVZoomMinus.setOnClickListener(mOnClickListener);
        mVZoomPlus.setOnClickListener(mOnClickListener);
        mVBeautyMinus.setOnClickListener(mOnClickListener);
        mVBeautyPlus.setOnClickListener(mOnClickListener);

        mVSeekBarBeauty.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if(fromUser){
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
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if(fromUser){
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
     * Same as the previous constructor, but with the liveroom_camera layout and no chat callback.
     */
    public CameraCtrl(View showParent, WlRecordBeauty wlRecord,
                      IPlaySongListener iPlaySongListener, ILiveRoomMoreListener liveRoomMoreListener) {
        super(
                showParent,
                R.layout.liveroom_camera,
                R.style.baseplayer_anim_right,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL,
                showParent.getResources().getDimensionPixelSize(
                        R.dimen.liveroom_camera_list_width), Math.min(
                showParent.getResources().getDisplayMetrics().heightPixels,
                showParent.getResources().getDisplayMetrics().widthPixels));
        setBackgroundDrawable(new ColorDrawable(0));

        setOutsideTouchable(true);
        setTouchable(true);

        View v = getContentView();
        mWlRecord = wlRecord;
        this.liveRoomMoreListener = liveRoomMoreListener;
        this.iPlaySongListener = iPlaySongListener;

        gv_camera_list = (GridView) v.findViewById(R.id.gv_camera_list);
        cameraModels = new ArrayList<>();
        cameraAdapter = new CameraAdapter(showParent.getContext(), cameraModels,this);
        gv_camera_list.setAdapter(cameraAdapter);

        mVSeekBarBeauty = (SeekBar)v.findViewById(R.id.beauty);
        mVSeekBarZoom = (SeekBar)v.findViewById(R.id.zoom);
        mVZoomMinus = (ImageView)v.findViewById(R.id.zoom_minus);
        mVZoomPlus = (ImageView)v.findViewById(R.id.zoom_plus);
        mVBeautyMinus = (ImageView)v.findViewById(R.id.beauty_minus);
        mVBeautyPlus = (ImageView)v.findViewById(R.id.beauty_plus);
        mVZoomMinus.setOnClickListener(mOnClickListener);
        mVZoomPlus.setOnClickListener(mOnClickListener);
        mVBeautyMinus.setOnClickListener(mOnClickListener);
        mVBeautyPlus.setOnClickListener(mOnClickListener);

        mVSeekBarBeauty.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if(fromUser){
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
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if(fromUser){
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
     * One listener is shared by the four plus/minus buttons, which are told apart by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.zoom_minus:
                    // Each step goes to the recorder first, and the slider is then set from
                    // getZoom, so any limit the recorder applies shows on the slider. The slider
                    // and buttons are disabled for the front camera, so these clicks only come
                    // from the rear camera.
                    mWlRecord.setZoom(mWlRecord.getZoom() - 1);
                    mVSeekBarZoom.setProgress(mWlRecord.getZoom());
                    break;
                case R.id.zoom_plus:
                    mWlRecord.setZoom(mWlRecord.getZoom() + 1);
                    mVSeekBarZoom.setProgress(mWlRecord.getZoom());
                    break;
                case R.id.beauty_minus:
                    // Beauty is stepped on the slider, and the slider value is then pushed to the
                    // recorder. The guards keep it within 0..max: at 0 a minus click does nothing,
                    // and at 100 a plus click does nothing.
                    if(mVSeekBarBeauty.getProgress() > 0){
                        mVSeekBarBeauty.setProgress(mVSeekBarBeauty.getProgress() - 1);
                        setBeauty(mVSeekBarBeauty.getProgress());
                    }
                    break;
                case R.id.beauty_plus:
                    if(mVSeekBarBeauty.getProgress() < mVSeekBarBeauty.getMax()){
                        mVSeekBarBeauty.setProgress(mVSeekBarBeauty.getProgress() + 1);
                        setBeauty(mVSeekBarBeauty.getProgress());
                    }
                    break;
            }
        }};

    /**
     * Builds the full tile list: 10, then 0 only when the "karaoke" init param is "1", then 1, 2,
     * 3, 4, 5, 6 and 7. Tiles 0, 1 and 2 start unclickable until refreshTalkStatus enables them.
     * With a null recorder only the zoom controls are updated and the grid stays empty.
     */
    private void init(){
        seekBarStatus();
        if (mWlRecord==null)
            return;
        CameraModel logo =new CameraModel();
        logo.c_id=10;
        cameraModels.add(logo);
        String karaoke = InitParam.getInstance()
                .loadInitParamsValue("karaoke");
        if (!TextUtils.isEmpty(karaoke) && "1".equals(karaoke)) {
            CameraModel logoKtv =new CameraModel();
            logoKtv.c_id=0;
            logoKtv.isClick=false;
            cameraModels.add(logoKtv);
        }
        CameraModel logoQuestion =new CameraModel();
        logoQuestion.c_id=1;
        logoQuestion.isClick=false;
        cameraModels.add(logoQuestion);
        CameraModel logoTalk =new CameraModel();
        logoTalk.c_id=2;
        logoTalk.isClick=false;
        // The talk tile starts selected, which matches the default talkType of 0.
        logoTalk.isSelect=true;
        cameraModels.add(logoTalk);
        CameraModel logoMirror =new CameraModel();
        logoMirror.c_id=3;
        if (mWlRecord.isMirror()){
            logoMirror.isSelect=true;
        }
        cameraModels.add(logoMirror);
        CameraModel beauty =new CameraModel();
        beauty.c_id=4;
        if (mWlRecord.isBeautyEnable()){
            beauty.isSelect=true;
        }
        cameraModels.add(beauty);
        CameraModel vioce =new CameraModel();
        vioce.c_id=5;
        // Tile 5 is selected while the mic is live, that is, when it is not muted.
        if (mWlRecord.isMicMute()){
        }else {
            vioce.isSelect=true;
        }
        cameraModels.add(vioce);
        CameraModel flash =new CameraModel();
        flash.c_id=6;
        // Flash can only be used with the rear camera. On the front camera the tile is made
        // unclickable and its selection is left untouched.
        if (mWlRecord.isCameraFront()){
            flash.isClick=false;
        }else {
            if (mWlRecord.isFlashOn()){
                flash.isSelect=true;
            }
        }
        cameraModels.add(flash);
        CameraModel more =new CameraModel();
        more.c_id=7;
        cameraModels.add(more);
        // pad the last grid row with hidden items
        int result = cameraModels.size() % 3;
        // Example: without karaoke there are 8 tiles, 8 % 3 = 2, so one hidden item is added to
        // make 9. With karaoke there are 9 tiles, the remainder is 0 and nothing is added.
        if (result > 0) {
            for (int i = 0, count = 3 - result; i < count; i++) {
                CameraModel lo =new CameraModel();
                lo.isHide=true;
                cameraModels.add(lo);
            }
        }
        cameraAdapter.notifyDataSetChanged();

    }
    /**
     * Reduced tile set for the isLianMai mode: only tiles 3, 4, 5, 6 and 7. It has no chat,
     * karaoke, list or talk tiles, so refreshTalkStatus and tile 2's request never apply here.
     */
    private void initLianMai(){
        seekBarStatus();
        if (mWlRecord==null)
            return;
        CameraModel logoMirror =new CameraModel();
        logoMirror.c_id=3;
        if (mWlRecord.isMirror()){
            logoMirror.isSelect=true;
        }
        cameraModels.add(logoMirror);
        CameraModel beauty =new CameraModel();
        beauty.c_id=4;
        if (mWlRecord.isBeautyEnable()){
            beauty.isSelect=true;
        }
        cameraModels.add(beauty);
        CameraModel vioce =new CameraModel();
        vioce.c_id=5;
        if (mWlRecord.isMicMute()){
        }else {
            vioce.isSelect=true;
        }
        cameraModels.add(vioce);
        CameraModel flash =new CameraModel();
        flash.c_id=6;
        if (mWlRecord.isCameraFront()){
            flash.isClick=false;
        }else {
            if (mWlRecord.isFlashOn()){
                flash.isSelect=true;
            }
        }
        cameraModels.add(flash);
        CameraModel more =new CameraModel();
        more.c_id=7;
        cameraModels.add(more);
        // pad the last grid row with hidden items
        int result = cameraModels.size() % 5;
        // Exactly five tiles are added above, and 5 % 5 = 0, so no padding is added unless more
        // tiles are put before this point.
        if (result > 0) {
            for (int i = 0, count = 5 - result; i < count; i++) {
                CameraModel lo =new CameraModel();
                lo.isHide=true;
                cameraModels.add(lo);
            }
        }
        cameraAdapter.notifyDataSetChanged();

    }

    /**
     * Single entry point for beauty changes from the slider, the buttons and setWlRecord. A null
     * recorder is ignored.
     */
    private void setBeauty(int progress) {
        if(mWlRecord != null){
            mWlRecord.setBeauty(progress);
        }
    }

    /**
     * Swaps in a new recorder. The slider's current beauty level is pushed into it, so the value
     * carries over, and then the tiles and zoom controls are resynced. wlRecord must be non-null,
     * because checkStatus reads it without a check.
     */
    public void setWlRecord(WlRecordBeauty wlRecord) {
        mWlRecord = wlRecord;
        setBeauty(mVSeekBarBeauty.getProgress());
        checkStatus();
    }

    @Override
    public synchronized void show() {
        // Resyncs before showing, so changes made to the recorder while the panel was hidden
        // (camera switch, flash, mute) appear in the tiles.
        checkStatus();
        super.show();
    }

    /**
     * Only stores the values. anchorId is used by the talk request, and the tiles do not change
     * until refreshTalkStatus is called.
     */
    public void setTalkType(int talkType,long anchorId) {
        this.talkType = talkType;
        this.anchorId=anchorId;
    }

    /**
     * Makes tiles 0, 1 and 2 clickable. The talk tile's selection follows talkType both ways. Tile
     * 0 is only ever set to selected here, so a nonzero talkType leaves its earlier selection in
     * place.
     */
    public void refreshTalkStatus(){
        if (cameraModels!=null && cameraModels.size()>0){
            for (CameraModel b:cameraModels){
                if (b.c_id==1){
                    b.isClick=true;
                }
                if (b.c_id==2){
                    b.isClick=true;
                    b.isSelect=talkType==0;
                }
                if (b.c_id==0){
                    b.isClick=true;
                    if (talkType==0){
                        b.isSelect=true;
                    }
                }
            }
            cameraAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Configures the zoom controls for the active camera. Nothing happens while the recorder is
     * null.
     */
    private void seekBarStatus() {
        if(mWlRecord != null){
            if(mWlRecord.isCameraFront()){
                mVZoomMinus.setEnabled(false);
                mVZoomPlus.setEnabled(false);
                mVSeekBarZoom.setEnabled(false);

                // On the front camera the slider only shows its midpoint: 50 on a 0..100 range.
                // Because the change comes from code, the recorder's zoom is not touched.
                mVSeekBarZoom.setMax(100);
                mVSeekBarZoom.setProgress(50);

                mVZoomMinus.setImageResource(R.drawable.ic_gengduo_xiao_bukeyong);
                mVZoomPlus.setImageResource(R.drawable.ic_gengduo_da_bukeyong);
            }else{
                mVZoomMinus.setEnabled(true);
                mVZoomPlus.setEnabled(true);
                mVSeekBarZoom.setEnabled(true);

                // The maximum is set before the progress, so a zoom above the old maximum is not
                // clamped. For example, going from the front camera's max of 100 to a rear maximum
                // larger than that keeps the real zoom value.
                mVSeekBarZoom.setMax(mWlRecord.getMaxZoom());
                mVSeekBarZoom.setProgress(mWlRecord.getZoom());

                mVZoomMinus.setImageResource(R.drawable.ic_gengduo_xiao);
                mVZoomPlus.setImageResource(R.drawable.ic_gengduo_da);
            }

        }
    }

    /**
     * Recomputes the zoom controls and the recorder-driven tiles. Tiles 0, 1, 2, 7, 10 and the
     * hidden items are skipped, so talk and navigation state survive a resync.
     */
    public void checkStatus() {
        seekBarStatus();
        for (CameraModel b:cameraModels){
            switch (b.c_id){
                case 3:
                    // Mirror is clickable only on the front camera and flash only on the rear
                    // camera. On the side where a tile is disabled, its previous selection is
                    // kept.
                    if (mWlRecord.isCameraFront()){
                        b.isClick=true;
                        if (mWlRecord.isMirror()){
                            b.isSelect=true;
                        }else {
                            b.isSelect=false;
                        }

                    }else {
                        b.isClick=false;

                    }
                    break;
                case 6:
                    if (mWlRecord.isCameraFront()){
                        b.isClick=false;
                    }else {
                        b.isClick=true;
                        if (mWlRecord.isFlashOn()){
                            b.isSelect=true;
                        }else {
                            b.isSelect=false;
                        }
                    }
                    break;
                case 4:
                    b.isSelect=mWlRecord.isBeautyEnable();
                    break;
                case 5:
                    b.isSelect=!mWlRecord.isMicMute();
                    break;
            }

        }
        cameraAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the talk change for anchorId. On retcode 0, talkType flips from its value at reply
     * time (0 becomes 1, anything else becomes 0), and the tile is deselected or selected to
     * match. Example: talkType 0, tap, request type 1, success, talkType becomes 1 and the tile is
     * cleared.
     */
    private void isTalk(final int type, final CameraModel b) {
        RoomDataUtils.isTalk(anchorId, type, AppApplication.getInstance(), new VolleyRequest.IVolleyResListener<BaseResultSZ>() {
            @Override
            public void onSuccess(BaseResultSZ o) {
                // Both callbacks act only when checkActivityIsFinishing returns true. Otherwise
                // the reply is dropped without any UI change.
                if (checkActivityIsFinishing()) {
                    if (o != null && o.retcode == 0) {

                        if (talkType == 0) {
                            talkType = 1;
                            DMG
                                    .showNoamlToast(AppApplication.getInstance().getString(R.string.st_hmm_text4348));
                           b.isSelect=false;
                        } else {
                            talkType = 0;
                            DMG
                                    .showNoamlToast(AppApplication.getInstance().getString(R.string.st_hmm_text4347));
                            b.isSelect=true;

                        }
                        cameraAdapter.notifyDataSetChanged();
                    } else {
                        DMG.showNoamlToast(AppApplication.getInstance().getString(
                                R.string.st_hmm_text4083));
                    }
                }

            }

            @Override
            public void onError() {
                if (checkActivityIsFinishing()) {
                    DMG.showNoamlToast(AppApplication.getInstance().getString(
                            R.string.st_hmm_text4083));
                }
            }
        });
    }

    /**
     * Dispatch for tile taps coming from CameraAdapter. Navigation tiles (10, 0, 1, 7) close this
     * panel first. Toggle tiles keep it open and refresh the grid.
     */
    @Override
    public void cameraClick(CameraModel b) {
        switch (b.c_id){
            case 10:
                dismiss();
                // Only the constructor that takes a MsgChatFromCamera sets this, so in the other
                // cases the tap just closes the panel.
                if (msgChatFromCamera != null)
                    msgChatFromCamera.MsgChatFromCamera();

                break;
            case 0:
                dismiss();
                if (karaokeListCtrl==null){
                    // mVShowParent comes from the superclass and is the anchor view passed to the
                    // constructor.
                    karaokeListCtrl=new KaraokePopWindowHorizontal(mVShowParent,mVShowParent.getContext(),iPlaySongListener);
                }
                karaokeListCtrl.show();
                break;
            case 1:
                dismiss();
                // A new list popup is created on every tap, unlike the karaoke popup, which is
                // reused.
                FieldControlledListCtrl fieldControlledListCtrl=new FieldControlledListCtrl(mVShowParent,mVShowParent.getContext());
                fieldControlledListCtrl.show();
                break;
            case 2:
                // Requests the opposite of the current talk state. The tile's look changes only
                // when the reply arrives, in isTalk.
                if(talkType == 0) {
                    isTalk(1, b);
                } else {
                    isTalk(0, b);
                }
                break;
            case 3:
                if (mWlRecord != null) {

                    // Toggles first and then reads isMirror back, so the toast and the tile
                    // reflect the recorder's real state even if the toggle had no effect.
                    mWlRecord.switchMirror();
                    if (mWlRecord.isMirror()) {
                        SWToast.getToast().toast(R.string.weilive_mirror_open_success, true);
                        b.isSelect=true;
                    } else {
                        SWToast.getToast().toast(R.string.weilive_mirror_close_success, true);
                        b.isSelect=false;
                    }
                }
                // The adapter is notified even when the recorder is null, in which case nothing
                // changed.
                cameraAdapter.notifyDataSetChanged();
                break;
            case 4:
                if (mWlRecord != null) {

                    // The request is the inverse of the current state. The result is then read
                    // back from isBeautyEnable rather than assumed.
                    mWlRecord.toggleBeauty(!mWlRecord.isBeautyEnable());
                    if (mWlRecord.isBeautyEnable()) {
                        SWToast.getToast().toast(R.string.weilive_beauty_open_success, true);
                        b.isSelect=true;
                    } else {
                        SWToast.getToast().toast(R.string.weilive_beauty_close_success, true);
                        b.isSelect=false;
                    }
                }
                cameraAdapter.notifyDataSetChanged();
                break;
            case 5:
                if (mWlRecord != null) {
                    // Selection follows the mic being live, so a muted mic clears the tile,
                    // matching init and checkStatus.
                    mWlRecord.setMicMute(!mWlRecord.isMicMute());
                    if (mWlRecord.isMicMute()) {
                        SWToast.getToast().toast(R.string.weilive_mic_close_success, true);
                        b.isSelect=false;
                    } else {
                        SWToast.getToast().toast(R.string.weilive_mic_open_success, true);
                        b.isSelect=true;
                    }
                }
                cameraAdapter.notifyDataSetChanged();
                break;
            case 6:
                if (mWlRecord != null) {
                    // On the front camera the tap only shows a toast, and neither the flash nor
                    // the tile changes.
                    if (mWlRecord.isCameraFront()) {
                        SWToast.getToast().toast(R.string.weilive_camera_fronT_unsupport_flash, true);
                    } else {
                        mWlRecord.switchFlash();
                        if (mWlRecord.isFlashOn()) {
                            SWToast.getToast().toast(R.string.weilive_flash_open_success, true);
                            b.isSelect=true;
                        } else {
                            SWToast.getToast().toast(R.string.weilive_flash_close_success, true);
                            b.isSelect=false;
                        }
                    }

                }
                cameraAdapter.notifyDataSetChanged();
                break;
            case 7:
                // The panel closes, and the listener receives this tile's id (7), if a listener
                // was supplied.
                dismiss();
                if (liveRoomMoreListener != null)
                    liveRoomMoreListener.onMoreClick(b.c_id);
                break;

        }
    }
}
