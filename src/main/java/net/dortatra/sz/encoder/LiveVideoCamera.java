/*
 * Feeds live camera preview frames to a media encoder, with an optional skin-smoothing beauty
 * filter and torch, mic and camera-switch controls. The constructor configures the base camera for
 * software frame delivery, sets the frame delegate and starts capture. On the first ready frame,
 * the frame delegate allocates a five-slot frame ring, starts the upload thread and reports the
 * frame size on the main thread. After that, each frame is copied into a free slot, and the upload
 * thread hands filled slots to the encoder. onDestroy nulls the ring, which ends the upload loop
 * and makes the frame delegate stop queuing.
 */
package net.dortatra.sz.encoder;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.seles.SelesParameters;
import org.lasque.tusdk.core.seles.sources.SelesOutInput;
import org.lasque.tusdk.core.seles.sources.SelesVideoCameraInterface;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.hardware.CameraConfigs;
import org.lasque.tusdk.core.utils.hardware.InterfaceOrientation;
import org.lasque.tusdk.core.utils.hardware.TuSdkLiveVideoCamera;
import org.lasque.tusdk.core.utils.hardware.TuSdkStillCameraAdapter;
import org.lasque.tusdk.core.utils.hardware.TuSdkVideoCamera;

/**
 * Camera wrapper whose mWidth, mHeight and mFrameRate are applied in onInitConfig, and whose
 * frames flow through mDataCircle to mMediaEncoder.
 */
public class LiveVideoCamera extends TuSdkLiveVideoCamera implements Camera.PreviewCallback {

    private static final String TAG = "LiveVideoCamera";
    private int mWidth = 640;
    private int mHeight = 480;
    private int mFrameRate = 15;
    private MediaEncoder mMediaEncoder = null;

    private SelesOutInput mSelesOutInput = null;

    private Handler mHandler = null;
    private boolean mBeautyEnable = false;

    private VideoListener mVideoListener;
    /**
     * Volatile because the camera callback thread and the upload thread both read it, and
     * onDestroy clears it from another thread.
     */
    private volatile DataCircle mDataCircle = null;
    /**
     * Tracks the requested facing locally and is flipped on every rotateCamera call made through
     * this class.
     */
    private boolean mCameraFront = false;
    private boolean mRunning = true;
    private boolean mSave = true;

    /**
     * The order matters here. Hardware acceleration is turned off before initConfig, so the check
     * below installs mFrameDelegate before capture starts. The filter delegate is attached after
     * capture starts.
     */
    public LiveVideoCamera(Context context, CameraConfigs.CameraFacing cameraFacing, RelativeLayout previewLayout,
                           VideoListener videoListener, boolean portrait, int width, int height, int frameRate){
        super(context, cameraFacing, previewLayout);
        mHandler = new Handler(Looper.getMainLooper());
        mVideoListener = videoListener;
        mWidth = width; mHeight = height; mFrameRate = frameRate;
        mCameraFront = cameraFacing == CameraConfigs.CameraFacing.Front;
        // 软编
        _hardwareAccelerationSupported = false;
        super.initConfig();
        setOutputImageOrientation(portrait ? InterfaceOrientation.Portrait: InterfaceOrientation.PortraitUpsideDown);
        setHorizontallyMirrorFrontFacingCamera(true);
        setDisableContinueFoucs(true);
        setEnableFaceDetection(false);
        if(!isHardwareAccelerationSupported()) {
            setFrameDelegate(mFrameDelegate);
        }
        startCameraCapture();
        setDelegate(mVideoCameraDelegate);
    }

    @Override
    protected void onInitConfig(Camera hardwareCamera) {
        super.onInitConfig(hardwareCamera);
        // 设置宽高和帧率
        Camera.Parameters mParams = hardwareCamera.getParameters();
        // The preview size must be one the device supports, or setParameters can throw.
        mParams.setPreviewSize(mWidth, mHeight);
        hardwareCamera.setParameters(mParams);
        setRendererFPS(mFrameRate);
    }

    @Override
    protected void onPreviewStarted() {
        super.onPreviewStarted();
    }

    @Override
    protected void onCameraStarted() {
        // 开启美颜
        toggleBeauty(true);
        super.onCameraStarted();

    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);

    }

    public void setEncoder(MediaEncoder encoder){

        mMediaEncoder = encoder;
    }

    public boolean isPortrait(){

        return getOutputImageOrientation() == InterfaceOrientation.Portrait;
    }

    public int getWidth(){

        TuSdkSize tuSdkSize = getOutputImageSize();
        return null != tuSdkSize ? tuSdkSize.width : 0;
    }

    public int getHeight(){

        TuSdkSize tuSdkSize = getOutputImageSize();
        return null != tuSdkSize ? tuSdkSize.height : 0;
    }

    /**
     * Toggles between torch and off, then returns whether the base class now reports torch. If the
     * mode change did not take, that is reflected as false.
     */
    public boolean switchFlash(){

        setFlashMode(getFlashMode() == CameraConfigs.CameraFlash.Torch ? CameraConfigs.CameraFlash.Off : CameraConfigs.CameraFlash.Torch);
        return getFlashMode() == CameraConfigs.CameraFlash.Torch;
    }

    public boolean setFlash(boolean enable){

        CameraConfigs.CameraFlash cameraFlash = enable ? CameraConfigs.CameraFlash.Torch : CameraConfigs.CameraFlash.Off;
        setFlashMode(cameraFlash);
        return getFlashMode() == CameraConfigs.CameraFlash.Torch;
    }

    public boolean isFlashOn(){

        return getFlashMode() == CameraConfigs.CameraFlash.Torch;
    }

    public void setZoom(int zoom) {

    }

    public boolean isZoomSupported(){

        return false;
    }

    public int getMaxZoom(){

        return 100;
    }

    public int getZoom(){

        return 1;
    }
    /**
     * Sets the mute state, then switches audio mode to in-call, and returns the state the
     * AudioManager reports afterwards rather than the requested value.
     */
    public boolean setMicMute(boolean mute){

        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMicrophoneMute(mute);
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        return audioManager.isMicrophoneMute();
    }

    public boolean isMicMute(){

        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        return audioManager.isMicrophoneMute();
    }

    /**
     * 是否是前置摄像头
     *
     * @return 是否是前置摄像头
     */
    public boolean isCameraFront(){

        return isFrontFacingCameraPresent();
    }

    /**
     * Returns false with no camera change when the requested facing already matches mCameraFront;
     * otherwise rotates and returns true.
     */
    public boolean setCamera(boolean front){

        if(front == mCameraFront){

            return false;
        }else{

            rotateCamera();
            mCameraFront = !mCameraFront;
            return true;
        }
    }

    public void switchCamera(){

        rotateCamera();
        mCameraFront = !mCameraFront;
    }

    /**
     * Does nothing unless beauty is enabled and the smoothing filter has been delivered. Level is
     * a percentage, so 35 becomes 0.35 on the filter's smoothing argument, which is submitted to
     * take effect.
     */
    public void setBeauty(int beatuyLevel){

        if(!mBeautyEnable) return;

        if(null != mSelesOutInput){

            SelesParameters selesParameters = mSelesOutInput.getParameter();
            if(null != selesParameters){

                SelesParameters.FilterArg filterArg = selesParameters.getFilterArg("smoothing");
                if(null != filterArg){

                    filterArg.setPrecentValue(beatuyLevel * 1.0f / 100);
                    mSelesOutInput.submitParameter();
                }
            }
        }
    }

    /**
     * Returns 0 when beauty is off. When the live filter exposes smoothing, its value is scaled
     * back to percent with truncation, so 0.349 gives 34.
     */
    public int getBeauty(){

        if(!mBeautyEnable) return 0;

        if(null != mSelesOutInput){

            SelesParameters selesParameters = mSelesOutInput.getParameter();
            if(null != selesParameters){

                SelesParameters.FilterArg filterArg = selesParameters.getFilterArg("smoothing");
                if(null != filterArg){

                    return (int) (filterArg.getPrecentValue() * 100);
                }
            }
        }

        // Falls back to the bundled config asset when no live filter value is available. It looks
        // for the VideoFair filter group, then its VideoFair filter, and returns its smoothing arg
        // as a percent.
        try {

            InputStream inputStream = getContext().getAssets().open("TuSDK.bundle/others/lsq_tusdk_configs.json");
            BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            String data = null;
            StringBuffer stringBuffer = new StringBuffer();
            while((data = bf.readLine()) != null){

                stringBuffer.append(data);
            }
            bf.close();

            JSONObject rootObject = new JSONObject(stringBuffer.toString());
            if(null != rootObject){

                JSONArray filterGroups = rootObject.optJSONArray("filterGroups");
                if(null != filterGroups && filterGroups.length() > 0){

                    for(int i = 0; i < filterGroups.length(); i++){

                        JSONObject group = filterGroups.optJSONObject(i);
                        if(null != group && "lsq_filter_group_VideoFair".equals(group.optString("name"))){

                            JSONArray filters_VideoFair = group.optJSONArray("filters");
                            if(null != filters_VideoFair && filters_VideoFair.length() > 0){

                                for(int index = 0; index < filters_VideoFair.length(); index++){

                                    JSONObject filter_VideoFair = filters_VideoFair.optJSONObject(index);
                                    if(null != filter_VideoFair && "lsq_filter_VideoFair".equals(filter_VideoFair.optString("name"))){

                                        JSONObject args_VideoFair = filter_VideoFair.optJSONObject("args");
                                        if(null != args_VideoFair && args_VideoFair.has("smoothing")){
                                            return (int) (args_VideoFair.optDouble("smoothing") * 100);
                                        }else{

                                            // The first matching filter decides the result, so a
                                            // match without a smoothing arg returns 50 without
                                            // checking later entries.
                                            return 50;//默认值
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }

        } catch (Exception e){

            e.printStackTrace();
        }

        // Reached when the asset is missing, cannot be parsed, or holds no matching group or
        // filter.
        return 50;
    }

    /**
     * Repeated calls with the same state are ignored, so the filter is only switched on a real
     * change. An empty code switches the filter off.
     */
    public void toggleBeauty(boolean enable){

        if(enable == mBeautyEnable) return;

        mBeautyEnable = enable;

        switchFilter(enable ? "VideoFair": "");
    }

    public boolean isBeautyEnable(){
        return mBeautyEnable;
    }

    private int index = 0;

    /**
     * Runs for each frame ready from the camera renderer, and is installed only when hardware
     * acceleration is off.
     */
    private TuSdkLiveVideoCamera.TuSdkLiveVideoCameraDelegate mFrameDelegate = new TuSdkLiveVideoCamera.TuSdkLiveVideoCameraDelegate() {
        @Override
        public void onFrameReady() {

            if(mRunning) {
                // Lazy setup happens once, on the first frame, because the output size is only
                // known once frames arrive.
                if (mDataCircle == null) {
                    final TuSdkSize outputImageSize = getOutputImageSize();
                    // 缓存5帧NV21数据
                    int len = outputImageSize.width * outputImageSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
                    mDataCircle = new DataCircle(5, len);
                    mThreadUpload.start();
                    // The listener is called on the main looper, not the camera thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            mVideoListener.videoSize(outputImageSize.width, outputImageSize.height);
                        }
                    });
                }
                // Taken as a local copy so that a concurrent onDestroy nulling the field cannot
                // change the ring partway through this frame.
                DataCircle dataCircle = mDataCircle;
                if (mMediaEncoder != null && dataCircle != null) {
                    // A null slot means all five slots still hold frames not yet sent, so this
                    // frame is dropped rather than overwriting one.
                    DataItem dataItem = dataCircle.getWriteData();
                    if(dataItem != null) {
                        // Timestamp and data are written before valid is set, so the reader only
                        // sees a slot once it is filled.
                        dataItem.utcMs = System.currentTimeMillis();
                        convertFrameData(dataItem.data, true);
                        // Marks the slot as filled so the upload thread can pick it up.
                        dataItem.valid = true;
                    }else{
                        Log.e(TAG, "buffer full, drop it");
                    }
                }

            }

        }
    };

    private TuSdkVideoCamera.TuSdkVideoCameraDelegate mVideoCameraDelegate = new TuSdkVideoCamera.TuSdkVideoCameraDelegate() {
        @Override
        public void onFilterChanged(SelesOutInput newFilter) {

            if(null != newFilter){

                mSelesOutInput = newFilter;
            }
        }

        @Override
        public void onVideoCameraStateChanged(SelesVideoCameraInterface camera, TuSdkStillCameraAdapter.CameraState newState) {

        }

        @Override
        public void onVideoCameraTakedPicture(SelesVideoCameraInterface camera, TuSdkResult result) {

        }
    };

    /**
     * Drains filled slots into the encoder in a loop until mDataCircle is cleared.
     */
    private Thread mThreadUpload = new Thread(new Runnable() {
        @Override
        public void run() {

            DataCircle dataCircle;
            // The field is re-read each pass, so the onDestroy nulling ends the loop.
            while (null != (dataCircle = mDataCircle)) {
                DataItem dataItem = dataCircle.getReadData();
                if(dataItem != null) {
                    mMediaEncoder.putData(0, dataItem.data, dataItem.data.length);
                    // Clearing valid after putData returns frees the slot for the frame delegate
                    // to write again.
                    dataItem.valid = false;
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else {
                    try {
                        // Polls with a short sleep when no frame is ready instead of blocking.
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    });

    /**
     * Stops frame queuing, drops pending main-thread posts such as the videoSize callback, and
     * clears the ring so the upload thread exits.
     */
    @Override
    public void onDestroy(){
        mRunning = false;
        mHandler.removeCallbacksAndMessages(null);
        mDataCircle = null;
    }
}
