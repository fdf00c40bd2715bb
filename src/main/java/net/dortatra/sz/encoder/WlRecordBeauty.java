/*
 * Connects a camera preview to an encoder that streams to an RTMP address and reports pre-upload
 * progress to the caller. On API 17 and above the constructor builds a CameraVideoBeauty and takes
 * its CameraWrapper; below that it hides the filter view and uses a plain CameraWrapper. The inner
 * CameraListener receives the camera callbacks. On the first videoSize callback it works out a
 * 16:9 encode size, creates the MediaEncoder and starts a thread that polls the encoder's byte
 * counters. Three events can arrive in any order: the frame size, the image format and the
 * resolved upload URL. checkInit starts encoding and audio only after all three are known. Most
 * public methods forward to the CameraWrapper or the MediaEncoder.
 */
package net.dortatra.sz.encoder;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.base.live.data.LiveRoomUtil;
import com.telnozo.starfactory.http.volley.VolleyRequest;

import net.dortatra.sz.magic.filter.advanced.MagicBeautyFilter;
import net.dortatra.sz.magic.widget.MagicCameraView;

public class WlRecordBeauty {
    private static final String TAG = "WlRecordBeauty";
    
    /**
     * Passed to MediaEncoder as its buffer size, 1048576 bytes (1 MiB).
     */
    public static final int UPLOAD_BUFFER_SIZE = 1048576;

    private static final int UPLOAD_SECOND = 4;
    private static final int UPLOAD_SECOND_MAX = 10;

    /**默认帧数*/
    private static final int VIDEO_FRAMERATE = 22;
    /**默认最小码率*/
    private static final int VIDEO_BITRATE_MIN = 200_000;
    /**默认最大码率*/
    private static final int VIDEO_BITRATE_MAX = 2000_000;/* 随着摄像头分辨率提高，码率可适当提高 */

    /**
     * Kept here so a value set before the encoder exists is still applied when the encoder is
     * created in videoSize.
     */
    private boolean mAudioEchoOn = true;

    private MediaEncoder mMediaEncoder = null;
    private CameraVideoBeauty mCameraVideoBeauty = null;
    private CameraWrapper mCameraWrapper = null;
    private MagicCameraView mMagicCameraView = null;
    private MediaAudio mMediaAudio = null;

    /**
     * One of the three conditions checkInit waits for, set by the imageFormat callback.
     */
    private boolean mImageFormatDone = false;
    private boolean mMediaEncoderInited = false;
    /**目前时28*/
    private int mImageFormat = 28;
    private String mUrl = null;

    /**原始大小*/
    private int mWidthOriginal = 0;
    private int mHeightOriginal = 0;

    /**编码后的尺寸*/
    private int mWidthScaleTo = 0;
    private int mHeightScaleTo = 0;

    /**上传时长*/
    private int mUploadSencond = 4;
    /**上传时自检时长*/
    private int mUploadSencondMax = 10;
    /**
     * Start of the pre-upload window; the polling thread compares elapsed time against
     * mUploadSencondMax seconds to decide on a timeout.
     */
    private long mUtcMsUploadStart = 0;
    /**上传百分比*/
    private int mPreUploadPercent = 0;

    private long mSendRates = 0;
    /**码率*/
    private int mBitRate = 500000;
    /**镜像参数*/
    private boolean mMirror = false;
    /**
     * Makes sure the encoder and the polling thread are created once, on the first videoSize
     * callback only; later callbacks just recompute sizes and forward them.
     */
    private boolean mNoticedUpload = false;
    private CameraListener mCameraListenerOutSide = null;
    private TextureView mPreView = null;

    /**
     * Internal listener handed to the camera classes and to MediaEncoder; it stores sizes and
     * formats, creates the encoder, feeds frames and forwards selected events to
     * mCameraListenerOutSide.
     */
    private CameraListener mCameraListener = new CameraListener() {
        // True until a frame arrives while an encoder exists; used only to choose log lines.
        boolean first = true;

        /***
         * 相机输出
         * */
        @Override
        public void videoSize(int widthOriginal, int heightOriginal)
        {
            //视频大小
            Log.i(TAG, "videoSize, " + widthOriginal + ", " + heightOriginal + ", " + mNoticedUpload);
            mWidthOriginal = widthOriginal;
            mHeightOriginal = heightOriginal;

            /* 录制尺寸-如果【录制尺寸】与【原始尺寸】比例不同，则要放大或裁剪视频，会很消耗CPU和GPU,尽量保持尺寸比例一样*/
            int shotX = Math.min(mWidthOriginal, mHeightOriginal);
            // Works on the short and long sides so the same code serves landscape and portrait
            // frames; the result is mapped back to width and height below.
            int longY = Math.max(mWidthOriginal, mHeightOriginal);
            int shotXTo, longYTo;

            /*按16:9或9:16缩放，不能大于当前相机输出的分辨率 */
            if (longY*9 > shotX*16) {/* 比例 */
                // Frame is wider than 16:9, so the short side sets the size: it is rounded down to
                // a multiple of 36 and the long side becomes 16/9 of it. Example: 1920x800 gives
                // 800/36*36 = 792, then 792*16/9 = 1408.
                shotXTo = ((shotX/36)*36); //编码器接受的视频尺寸必须是1080x1920形式,  16/9 36/1080 16/1920
                longYTo = shotXTo * 16 / 9;
            } else {
                // Frame is 16:9 or narrower, so the long side sets the size. Example: 1440x1080
                // gives longYTo 1440, shotXTo 1440*9/16 = 810, rounded to 792, and longYTo 1408.
                // For 1280x720 the result stays 1280x720.
                longYTo = ((longY/16)*16);
                shotXTo = ((longYTo * 9 / 16 / 36) * 36);
                longYTo = shotXTo * 16 / 9;
            }
            // A landscape source keeps the long side as width; otherwise the long side becomes
            // height.
            if (mWidthOriginal > mHeightOriginal) {
                mWidthScaleTo = longYTo;
                mHeightScaleTo = shotXTo;
            } else {
                mWidthScaleTo = shotXTo;
                mHeightScaleTo = longYTo;
            }
            // A 360 width can only come out of the portrait case, for example a 360x640 source; it
            // is replaced by 368 before the encoder sees it.
            if (mWidthScaleTo == 360) {
                mWidthScaleTo = 368;
            }

            Log.i(TAG, "widthOriginal = " + mWidthOriginal + ", heightOriginal = " + mHeightOriginal + ", "
                    + "widthScaleTo = " + mWidthScaleTo + ", heightScaleTo = " + mHeightScaleTo);

            //首次得到尺寸时创建编码器并开始检测上传
            if(!mNoticedUpload)
            {
                // Set before building the encoder so that a second videoSize call cannot create a
                // second encoder or thread.
                mNoticedUpload = true;
                // The beauty path passes false for the two flags that the other path fills with
                // isPortrait and isCameraFront, and uses the front-camera state as the last
                // argument; the plain path passes mMirror there.
                if (mCameraVideoBeauty != null)
                {
                    boolean mirro = isCameraFront();//true 翻转  false不翻转
                    mMediaEncoder = new MediaEncoder(mCameraListener,
                                                    mMediaAudio.getSampleRateInHz(),
                                                    mMediaAudio.getChannelConfig(),
                                                    mMediaAudio.is16bit(),
                                                    mWidthOriginal,
                                                    mHeightOriginal,
                                                    mWidthScaleTo,
                                                    mHeightScaleTo,
                                                    VIDEO_FRAMERATE,
                                                    mBitRate,
                                                    UPLOAD_BUFFER_SIZE,
                                                    false, false, //用户可以控制【镜像】和【旋转】
                                                    mirro
                                    );
                } else {
                    mMediaEncoder = new MediaEncoder(mCameraListener,
                                                    mMediaAudio.getSampleRateInHz(),
                                                    mMediaAudio.getChannelConfig(),
                                                    mMediaAudio.is16bit(),
                                                    mWidthOriginal,
                                                    mHeightOriginal,
                                                    mWidthScaleTo,
                                                    mHeightScaleTo,
                                                    VIDEO_FRAMERATE,
                                                    mBitRate,
                                                    UPLOAD_BUFFER_SIZE,
                                                    mCameraWrapper.isPortrait(), isCameraFront(), mMirror
                                    );
                }
                // Pushes the stored echo setting into the new encoder, because setAudioEchoOn
                // could only store it while the encoder was null.
                mMediaEncoder.setAudioEchoOn(mAudioEchoOn);

                // In the beauty path the encoder draws into the preview TextureView. If the
                // texture is not yet available here, the SurfaceTextureListener set in the
                // constructor hands it over later.
                if (isBeautySupport())
                {
                    SurfaceTexture surfaceTexture = mPreView.getSurfaceTexture();
                    if (surfaceTexture != null)
                    {
                        surfaceTexture.setDefaultBufferSize(mWidthScaleTo, mHeightScaleTo);
                        mMediaEncoder.setPreViewSurface(new Surface(surfaceTexture));
                    }
                } else {
                    // Without the beauty filter the CameraWrapper renders straight to the preview
                    // texture, so the encoder gets no preview surface.
                    mMediaEncoder.setPreViewSurface(null);
                }
                // The frame size is now known, so this may be the last of the three conditions
                // checkInit waits for.
                checkInit();

                // Background poller that runs every 100 ms; all listener calls are posted to the
                // main looper from here.
                new Thread(new Runnable() {
                    @Override
                    public void run()
                    {
                        // Target byte count for mUploadSencond seconds at the configured bitrate
                        // plus 10%. Example: 500000 bps gives 4*500000/8 = 250000 bytes, then
                        // 275000.
                        long needSize = mUploadSencond * mBitRate / 8; //字节数
                        needSize = needSize * 11 / 10;

                        // Ensures preUploadTimeOut is delivered at most once per thread.
                        boolean uploadTimeOut = false;
                        mUtcMsUploadStart = System.currentTimeMillis(); //上传开始的时间
                        long utcMsGetRight = 0; //记录收到数据的时间

                        Handler acHandler = new Handler(Looper.getMainLooper());
                        // The loop ends when destroy has cleared both camera references or when
                        // the target has been reached.
                        while (mCameraVideoBeauty != null
                                || mCameraWrapper != null)//录像机状态还存在
                        {
                            try {
                                Thread.sleep(100);
                            } catch (Exception ERR) {
                                ERR.printStackTrace();
                            }
                            // This check lets the loop keep waiting rather than fail when the
                            // encoder reference is null.
                            if (mMediaEncoder == null)
                            {
                                Log.i(TAG, "mMediaEncoder check upload count error = "+ mMediaEncoder);
                                continue;
                            }

                            long uploadSize = mMediaEncoder.getSendBytes();//已经发送的数据
                            long totalSize = mMediaEncoder.getTotalBytes();//总的数据大小

                            // A small total may be audio alone, so timing starts only once more
                            // than 2000 bytes exist, back-dated by one poll interval of 100 ms.
                            if (utcMsGetRight==0 && totalSize>2000) //忽略音频的干扰，再次记录时间
                            {
                                utcMsGetRight = System.currentTimeMillis() - 100;
                            }
                            // After at least one second of real data, the measured byte rate is
                            // used to re-estimate the target once; utcMsGetRight becomes -1 so
                            // this branch never runs again.
                            if (utcMsGetRight > 0 && (System.currentTimeMillis()-utcMsGetRight >= 1000))//真的开始录像，至少是1秒后计算数据大小和需要的数据大小
                            {
                                // Bytes per second scaled to mUploadSencond seconds. Example:
                                // 150000 bytes in 1200 ms is 125000 B/s, so checkSize is 500000.
                                long checkSize = totalSize * 1000 / (System.currentTimeMillis() - utcMsGetRight);
                                checkSize *= mUploadSencond;
                                Log.i(TAG, "checkData = " + checkSize + ", total = " + totalSize + ", need = " + needSize);
                                // The estimate replaces the bitrate-based target only if it
                                // exceeds a third of it. With a 275000 target, anything above
                                // 91666 is accepted.
                                if (checkSize > needSize / 3)
                                {
                                    needSize = checkSize;
                                }
                                // Marks the one-time re-estimate as finished.
                                utcMsGetRight = -1;
                            }
                            Log.i(TAG, "uploaded = " + uploadSize + ", total = " + totalSize + ", need = " + needSize
                                    + ", upload ms = " + (System.currentTimeMillis() - mUtcMsUploadStart)
                                    + ", max second = " + mUploadSencondMax);

                            // Percent is capped at 100 once the target is met; otherwise integer
                            // division truncates, for example 200000 of 275000 gives 72.
                            mPreUploadPercent = Math.max(0, uploadSize >= needSize ? 100 : (int) (uploadSize * 100 / needSize));

                            // Reaching the target posts a final 100 and stops the thread.
                            if (uploadSize >= needSize) //上传完成-跳出循环
                            {
                                acHandler.post(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        if (mCameraListenerOutSide != null)
                                        {
                                            mCameraListenerOutSide.preUploadPercent(mPreUploadPercent);
                                        }
                                    }
                                });
                                break;
                            }
                            // A timeout fires after mUploadSencondMax seconds (10 s) if progress
                            // is under 80%. Otherwise it fires after 10*3/2 = 15 s regardless of
                            // progress. Integer arithmetic gives 15 here.
                            if (System.currentTimeMillis() - mUtcMsUploadStart > (mUploadSencondMax * 1000)
                                    && !uploadTimeOut
                                    &&(mPreUploadPercent < 80
                                        || System.currentTimeMillis() - mUtcMsUploadStart > (mUploadSencondMax * 3 / 2 * 1000)
                                    )
                            )
                            {
                                // After the single timeout the loop keeps running and falls into
                                // the else branch, so percent updates continue.
                                uploadTimeOut = true;
                                acHandler.post(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        if (mCameraListenerOutSide != null)
                                        {
                                            mCameraListenerOutSide.preUploadTimeOut();
                                        }
                                    }
                                });
                            } else {
                                // Every other poll posts the current percent, so the caller sees
                                // an update about every 100 ms.
                                acHandler.post(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        if (mCameraListenerOutSide != null)
                                        {
                                            mCameraListenerOutSide.preUploadPercent(mPreUploadPercent);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }).start();
            }

            // Runs on every videoSize call, not only the first, so the caller always gets the
            // latest encode size.
            if (mCameraListenerOutSide != null)
            {
                /* 输出录制尺寸 - 用于设置ui的控件大小 */
                mCameraListenerOutSide.videoSize(mWidthScaleTo, mHeightScaleTo);
            }
        }

        @Override
        public void openCameraFail()
        {
            if (mCameraListenerOutSide != null)
            {
                mCameraListenerOutSide.openCameraFail();
            }
        }

        /**
         * 得到封装后的预览数据
         * @param nv21Data
         */
        @Override
        public void onPreviewFrame(byte[] nv21Data)

        {
            // Only logging depends on first; frames are fed or dropped by the encoder check below.
            if(first)
            {
                Log.i(TAG, "draw first onPreviewFrame");
            }
            // Frames that arrive before the first videoSize callback creates the encoder are
            // dropped.
            if (mMediaEncoder != null) {
                if (first) {
                    first = false;
                }
                Log.i(TAG, "draw first onPreviewFrame222");

                // Hands the whole buffer to the encoder using the buffer's full length.
                mMediaEncoder.putData(0, nv21Data, nv21Data.length);
            }
        }

        @Override
        public void imageFormat(int imageFormat) {
            // Stores the camera's reported format, replacing the default of 28, and unblocks
            // checkInit.
            mImageFormat = imageFormat;
            mImageFormatDone = true;
            Log.i(TAG, "imageFormat, " + imageFormat + ", " + mImageFormatDone);
            checkInit();
        }

        @Override
        public void uploadError() {
            // Encoder-side upload failures travel to the caller by the same route as URL lookup
            // failures.
            if (mCameraListenerOutSide != null)
            {
                mCameraListenerOutSide.uploadError();
            }
        }

        // The internal listener does not react to these two events; the polling thread sends them
        // to the outside listener directly.
        @Override
        public void preUploadTimeOut() {

        }

        @Override
        public void preUploadPercent(int preUploadPercent) {

        }
    };

    /**
     * Upload-speed monitor started by checkInit and stopped by destroy; only the send rate is
     * kept, for getSendRates.
     */
    private WlTraffics mWlTraffics = new WlTraffics(new WlTrafficsListener() {
        @Override
        public void speed(int receive, int send)
        {
            mSendRates = send;
        }

        @Override
        public void change(long receive, long send)
        {

        }
    });

    /**
     * 构造方法-初始化
     * @param context
     * @param cameraListener  相机监听
     * @param magicCameraView    美颜对象
     * @param preView  视频预览对象（用于生成画面）
     * @param cameraFront    是否开启前置摄像头
     * @param portrait    是否竖屏
     * @param widthConfig
     * @param heightConfig
     * @param bitRate   码率的要求 最小 200_000 最大 2000_000
     */
    public WlRecordBeauty(Context context, CameraListener cameraListener, MagicCameraView magicCameraView,
                          TextureView preView,
                          boolean cameraFront, boolean portrait, int widthConfig, int heightConfig, int bitRate) {

        // Sizes are reset to 0 so that checkInit's mWidthScaleTo != 0 test stays false until the
        // first videoSize callback.
        mCameraListenerOutSide = cameraListener;

        mWidthOriginal = 0;  //最初给一个0
        mHeightOriginal = 0;
        mWidthScaleTo = 0;
        mHeightScaleTo = 0;
        mPreView = preView;

        //音频相关
        mMediaAudio = new MediaAudio();

        // Both branches set mMirror to false, and cameraBack is simply the inverse of cameraFront.
        boolean cameraBack = true;
        if (cameraFront) {
            cameraBack = false; mMirror = false;//进行镜像操作时，默认关闭互换水平翻转和竖直翻转
        } else {
            cameraBack = true;  mMirror = false;//进行镜像操作时，默认关闭互换水平翻转和竖直翻转
        }

        // Clamps the bitrate to [200000, 2000000]: 100000 becomes 200000 and 3000000 becomes
        // 2000000.
        if (bitRate < VIDEO_BITRATE_MIN)
        {
            bitRate = VIDEO_BITRATE_MIN;
        }
        else if (bitRate > VIDEO_BITRATE_MAX)
        {
            bitRate = VIDEO_BITRATE_MAX;
        }
        mBitRate = bitRate;

        // The beauty path reuses the CameraWrapper owned by CameraVideoBeauty, so every
        // camera-delegating method below works in both paths.
        if (isBeautySupport())
        {
            mCameraVideoBeauty = new CameraVideoBeauty(magicCameraView, mCameraListener,
                                                        cameraFront, portrait, !cameraBack, widthConfig, heightConfig, VIDEO_FRAMERATE);
            mCameraWrapper = mCameraVideoBeauty.getCameraWrapper();
        } else {
            // The filter view is hidden and kept so destroy can release it.
            if (magicCameraView != null)
            {
                mMagicCameraView = magicCameraView;
                mMagicCameraView.setVisibility(View.GONE);
            }
            // Must be initialised before a preview texture is attached to it.
            mCameraWrapper = new CameraWrapper(context, mCameraListener, true,
                    cameraFront, portrait, widthConfig, heightConfig, VIDEO_FRAMERATE);
            mCameraWrapper.init();
            // If the TextureView is not ready yet, the listener below attaches the texture once it
            // becomes available.
            SurfaceTexture surfaceTexture = mPreView.getSurfaceTexture();
            if (surfaceTexture != null) //预览画面已可用时直接设置
            {
                mCameraWrapper.setPreViewTexture(surfaceTexture);
            }
        }

        // Re-attaches the preview whenever the texture appears or changes size; in the beauty path
        // this happens only once an encoder exists and uses the encode size, not the view size.
        mPreView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                if (isBeautySupport()) {
                    if (mMediaEncoder != null) {
                        surface.setDefaultBufferSize(mWidthScaleTo, mHeightScaleTo);
                        mMediaEncoder.setPreViewSurface(new Surface(surface));
                    }
                } else {
                    mCameraWrapper.setPreViewTexture(surface);
                }

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false means, under TextureView's contract, that the SurfaceTexture is
                // not released automatically when the view destroys it.
                return false;
            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Same handling as a size change, for the first time the texture becomes
                // available.
                if (isBeautySupport()) {
                    if (mMediaEncoder != null) {
                        surface.setDefaultBufferSize(mWidthScaleTo, mHeightScaleTo);
                        mMediaEncoder.setPreViewSurface(new Surface(surface));
                    }
                } else {
                    mCameraWrapper.setPreViewTexture(surface);
                }

            }
        });
    }

    /**
     * 设置上传地址，在getWangSuRtmpUrl方法中去获取真正的URL
     * @param url
     */
    public void setUploadUrl(String url)
    {
        // The given address is only a lookup key; the real RTMP URL arrives asynchronously in
        // getWangSuRtmpUrl.
        Log.i(TAG, "setUploadUrl, "+url);
        getWangSuRtmpUrl(url);
    }

    /**
     * 请求网络进行解析得到上传地址
     * @param url
     */
    private void getWangSuRtmpUrl(String url)
    {
        // Resolves the address through LiveRoomUtil. Success may complete checkInit; failure goes
        // to the caller as uploadError.
        LiveRoomUtil.getWangSuRtmpUrl(url, new VolleyRequest.IVolleyResListener() {

            @Override
            public void onSuccess(Object obj)
            {
                String url = (String)obj;
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("rtmp://")) {
                        // The regex is an escaped newline, so this strips line breaks from the
                        // returned URL.
                        url = url.replaceAll("\\\n", "");
                        mUrl = url;
                        Log.i(TAG, "getWangSuRtmpUrl " + mUrl);
                        checkInit();
                    }
                }
            }

            @Override
            public void onError()
            {
                Log.w(TAG, "getWangSuRtmpUrl error");
                // A failed lookup reports through the same uploadError callback as encoder upload
                // errors.
                if (mCameraListenerOutSide != null)
                {
                    mCameraListenerOutSide.uploadError();
                }
            }

        });
    }

    /**
     * 核心逻辑（程序对上传录制的流程做了一些简单的限制）
     */
    private void checkInit()
    {
        // One-shot gate: once the flag is set, later calls from videoSize, imageFormat or URL
        // resolution do nothing.
        if (!mMediaEncoderInited)
        {
            // All three inputs must be present: a URL, a computed encode size and a reported image
            // format.
            if (!TextUtils.isEmpty(mUrl)
                    && mWidthScaleTo != 0
                    && mImageFormatDone
                )
            {
                if (mMediaAudio != null)//需要先初始化音频
                {
                    // The flag is set before the encoder work below, so that work runs only once.
                    mMediaEncoderInited = true;

                    if (mMediaEncoder != null)
                    {
                        // 声音和视频封装
                        mMediaEncoder.init(mUrl, mImageFormat);
                        mMediaAudio.setEncoder(mMediaEncoder);
                        mMediaAudio.start();
                    }

                    // Speed monitoring starts together with encoding.
                    if (mWlTraffics != null)
                    {
                        // 实时计算上传速度
                        mWlTraffics.start();
                    }
                }
            } else {
                // Logs which of the three inputs is still missing.
                Log.w(TAG,  "Url = " + mUrl
                        + ", or width = " + mWidthScaleTo
                        + ", mImageFormatDone =  " + mImageFormatDone
                      );
            }
        }
    }

    public void destroy()
    {
        // Clearing mCameraVideoBeauty and mCameraWrapper also ends the polling thread's while
        // loop.
        if (mCameraVideoBeauty != null)
        {
            mCameraVideoBeauty.destroy();
            mCameraVideoBeauty = null;
        }
        if (mCameraWrapper != null)
        {
            mCameraWrapper.release();
            // mMagicCameraView is only set in the non-beauty path, so this release applies only
            // there.
            if (mMagicCameraView != null)
            {
                mMagicCameraView.release();
            }
            mCameraWrapper = null;
        }
        if (mMediaAudio != null)
        {
            mMediaAudio.stop();
            mMediaAudio.release();
            mMediaAudio = null;
        }
        // mMediaEncoder keeps its reference after release, which lets getTotalBytes and
        // getSendBytes reach their isReleased branch.
        if (mMediaEncoder != null)
        {
            mMediaEncoder.stopEncode();
            mMediaEncoder.release();
        }
        if (mWlTraffics != null)
        {
            mWlTraffics.stop();
        }
    }

    /**
     * 上传百分比
     * @return
     */
    public int getPreUploadPercent()
    {
        return mPreUploadPercent;
    }

    /**
     * 获得总传输的字节数
     * @return
     */
    public long getTotalBytes()
    {
        // Returns 0 when there is no encoder or it is not yet initialised, -1 once it is released,
        // and otherwise the encoder's total.
        long totalSize = 0;
        if (mMediaEncoder != null && mMediaEncoder.isInited())
        {
            if (mMediaEncoder.isReleased())
            {
                totalSize = -1;
            } else {
                totalSize = mMediaEncoder.getTotalBytes();
            }
        }
        return totalSize;
    }

    /**
     * 上传发送的字节数
     * @return
     */
    public long getSendBytes()
    {
        // Same 0 / -1 / value rules as getTotalBytes, applied to the bytes sent.
        long uploadSize = 0;
        if (mMediaEncoder != null && mMediaEncoder.isInited())
        {
            if (mMediaEncoder.isReleased())
            {
                uploadSize = -1;
            } else {
                uploadSize = mMediaEncoder.getSendBytes();
            }
        }
        return uploadSize;
    }

    /**
     * 切换闪光灯
     * @return true：闪光灯已开；false：闪光灯已关；
     */
    public boolean switchFlash()
    {
        // This and the other camera-delegating methods require mCameraWrapper, which is null after
        // destroy.
        return mCameraWrapper.switchFlash();
    }

    /**
     * 设置闪光灯
     * @param open true：开灯；false：关灯；
     * @return true：操作成功；false：操作失败；
     */
    public boolean setFlash(boolean open)
    {
        return mCameraWrapper.setFlash(open);
    }

    /**
     * 获取闪光灯状态
     * @return true：灯是开着的；false：灯是关闭的；
     */
    public boolean isFlashOn()
    {
        return mCameraWrapper.isFlashOn();
    }

    /**
     * 设置放大尺寸
     * @param zoomLevel  放大尺寸
     */
    public void setZoom(int zoomLevel)
    {
        mCameraWrapper.setZoom(zoomLevel);
    }

    /**
     * 判断变焦是否支持
     * @return true：支持变焦功能；false：不支持变焦功能；
     */
    public boolean isZoomSupported()
    {
        return mCameraWrapper.isZoomSupported();
    }

    /**
     * 获取最大的缩放级别
     * @return 最大缩放级别；
     */
    public int getMaxZoom()
    {
        return mCameraWrapper.getMaxZoom();
    }

    /**
     * 获取当前的缩放级别
     * @return 当前缩放级别；
     */
    public int getZoom()
    {
        return mCameraWrapper.getZoom();
    }

    /**
     * 设置麦克风静音
     * @param mute  true：麦克风静音；false：不静音；
     * @return true：操作成功；false：操作失败；
     */
    public boolean setMicMute(boolean mute)
    {
        return mCameraWrapper.setMicMute(mute);
    }

    /**
     * 设置美颜因子
     * @param beauty : 美颜因子
     * @return 没有美颜对象时返回0
     */
    public int setBeauty(int beauty)
    {
        // Without the beauty path, which is below API 17, this is a no-op that returns 0.
        if (mCameraVideoBeauty != null)
        {
            return mCameraVideoBeauty.setBeauty(beauty);
        }
        return 0;
    }

    /**
     * 获取美颜值
     * @return 没有美颜对象时返回0
     */
    public int getBeauty()
    {
        if (mCameraVideoBeauty != null)
        {
            return mCameraVideoBeauty.getBeauty();
        }
        return 0;
    }

    public static int getBeautyMax()
    {
        int beautyMax = 0;
        // Below API 17 the maximum is 0, matching setBeauty and getBeauty, which return 0 there.
        if (WlRecordBeauty.isBeautySupport())
        {
            beautyMax = MagicBeautyFilter.getBeautyLevelMax();
        }
        return beautyMax;
    }

    /**
     * 判断麦克风是否处于静音状态
     * @return
     */
    public boolean isMicMute()
    {
        return mCameraWrapper.isMicMute();
    }

    public long getSendRates()
    {
        return mSendRates;
    }

    /**
     * 前置摄像头状态
     * @return
     */
    public boolean isCameraFront()
    {
        return mCameraWrapper.isCameraFront();
    }

    /**
     * 设置摄像头，true：前置；false：后置；
     * @param cameraFront
     * @return
     */
    public boolean setCamera(boolean cameraFront)
    {
        // Mirroring follows the chosen camera: front turns mirror on, back turns it off.
        mCameraWrapper.setCamera(cameraFront);
        setMirror(cameraFront);
        return mCameraWrapper.isCameraFront();
    }

    public void  switchCamera()
    {
        // The mirror state is re-applied after the switch because setCameraMirror takes the
        // current front/back state.
        mCameraWrapper.switchCamera();
        if (isCameraFront())
        {
            setMirror(mMirror);
        } else {//后置相机，默认是不进行翻转
            // On the back camera mMirror is reset, and setBackMirror(true) sends false to the
            // encoder, the same value setMirror(false) would send.
            mMirror = false;
            /*不进行翻转 */
            setBackMirror(true);
        }
    }
    /**
     * 判断摄像头切换是否支持
     * @return false/true
     */
    public boolean isCameraSwitchSupport()
    {
        return mCameraWrapper.isCameraSwitchSupport();
    }

    /**
     * 判断是否镜像
     * @return false/true
     */
    public boolean isMirror()
    {
        return mMirror;
    }

    /**
     * 设置镜像-编码时处理
     */
    public void switchMirror()
    {
        // Toggles the stored flag and pushes it to the encoder through setMirror.
        mMirror = !mMirror;
        setMirror(mMirror);
    }

    /**
     * 设置镜像
     * @param Mirror
     */
    public void setMirror(boolean Mirror)
    {
        mMirror = Mirror;
        // The flag is stored even without an encoder but is only pushed here; the encoder receives
        // the inverse of mMirror along with the current camera side.
        if (mMediaEncoder != null)
        {
            //上传的
            mMediaEncoder.setCameraMirror(isCameraFront(), !mMirror);
        }
    }

    /**
     * camera 后置镜像
     * @param Mirror
     */
    public void setBackMirror(boolean Mirror)
    {
        // Does not change mMirror; it sends the inverse of the argument straight to the encoder.
        if (mMediaEncoder != null)
        {
            mMediaEncoder.setCameraMirror(isCameraFront(), !Mirror);
        }
    }

    /**
     * 美颜打开关闭
     * @param isOpen (false | true)
     */
    public void toggleBeauty(boolean isOpen)
    {
        if (mCameraVideoBeauty != null)
        {
            mCameraVideoBeauty.toggleBeauty(isOpen);
        }
    }

    /**
     * 美颜打开关闭状态
     * @return (false | true)
     */
    public boolean isBeautyEnable()
    {
        boolean isEnable = false;
        if (mCameraVideoBeauty != null)
        {
            isEnable = mCameraVideoBeauty.isBeautyEnable();
        }
        return isEnable;
    }

    /**
     * 是否支持统计上传速度
     * @return
     */
    public static boolean isUploadSpeedSupport()
    {
        boolean isOK = false;
        // TrafficStats returns UNSUPPORTED when the device cannot count transmitted bytes.
        long speed = TrafficStats.getTotalTxBytes();
        if (speed!=TrafficStats.UNSUPPORTED)
        {
            isOK = true;
        }
        return isOK;
    }

    /**
     * 是否支持美颜
     * @return
     */
    public static boolean isBeautySupport()
    {
        // Beauty support depends only on the API level, 17 (JELLY_BEAN_MR1) or higher.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);
    }

    public void setAudioEchoOn(boolean audioEchoOn)
    {
        // Stored first so that an encoder created later picks up the same value in videoSize.
        mAudioEchoOn = audioEchoOn;
        if (mMediaEncoder != null)
        {
            mMediaEncoder.setAudioEchoOn(mAudioEchoOn);
        }
    }

    /**
     * 设置新的上传地址
     * @param url
     */
    public void setNewUploadUrl(String url)
    {
        // This and the audio methods below do nothing before the first videoSize creates the
        // encoder.
        if (mMediaEncoder!= null)
        {
            mMediaEncoder.setNewUploadUrl(url);
        }
    }
    public void setVolumeAccomp(int volume)
    {
        if (mMediaEncoder!= null)
        {
            mMediaEncoder.setVolumeAccomp(volume);
        }
    }
    public void setVolumeVoice(int volume)
    {
        if (mMediaEncoder!= null)
        {
            mMediaEncoder.setVolumeVoice(volume);
        }
    }

    public int getVolumeAccomp()
    {
        // Getters fall back to 0 when no encoder exists.
        int volumeAccomp = 0;
        if (mMediaEncoder!= null)
        {
            volumeAccomp = mMediaEncoder.getVolumeAccomp();
        }
        return volumeAccomp;
    }
    public int getVolumeVoice()
    {
        int volumeVoice = 0;
        if (mMediaEncoder!= null)
        {
            volumeVoice = mMediaEncoder.getVolumeVoice();
        }
        return volumeVoice;
    }

    public void setEffect(int effect)
    {
        if (mMediaEncoder!= null)
        {
            mMediaEncoder.setEffect(effect);
        }
    }

    public boolean setAccompanimentPitch(int pitch)
    {
        // Returns false when no encoder exists, the same as a failed pitch change.
        boolean isSuc = false;
        if (mMediaEncoder!= null)
        {
            isSuc = mMediaEncoder.setAccompanimentPitch(pitch);
        }
        return isSuc;
    }
    public void setHeadsetPlug(boolean isPlug)
    {
        if (mMediaEncoder != null)
        {
            mMediaEncoder.setHeadsetPlug(isPlug);
        }
    }
}
