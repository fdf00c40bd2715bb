/*
 * Runs push-to-talk speech input for a live room: holding the speak icon past the system
 * long-press timeout starts a SpeechRecognizer session, sliding up more than 50 pixels cancels it,
 * and lifting the finger ends it and may post the recognized text as a public room message. In
 * preview mode the partial results shown on screen are sent on release from onSpeechPreviewEnd().
 * Otherwise the first final result is sent from onResults(). During a session the music stream
 * volume is turned down and restored afterwards. The constructor, then create(), must run before
 * any touch, and destroy() releases the recognizer and any pending long press.
 */
package com.telnozo.starfactory.v1.activity.room;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.speech.VoiceRecognitionService;
import com.base.live.data.RoomMsgHandler;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.utils.DialogUtils;
import com.telnozo.starfactory.utils.PreferenceHelper;
import com.telnozo.starfactory.v1.activity.room.overlay.UserBoundPhoneCtrl;
import com.telnozo.starfactory.v1.common.log.StarLog;
import com.telnozo.starfactory.v1.common.toast.DMG;
import com.telnozo.starfactory.v1.dialog.TipDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * 直播间语音识别相关
 */
public class LiveRoomSpeechUtil implements RecognitionListener {
    private Context context;
    private ImageView iv_live_speak;
    private View speechTips;
    private RelativeLayout rl_live_speak;
    private RelativeLayout rl_live_cancel;

    private OrientationType currentOrientation = OrientationType.PORTRAIT;// 当前屏幕方向
    /**
     * True from startSpeak() while release should still send; a swipe up clears it, and
     * sendSpeakMsg() and onSpeechPreviewEnd() read it to decide whether anything is posted.
     */
    private boolean isSendSpeak;
    /**
     * True from startSpeak() until the finger is lifted, so a short tap does not end a session
     * that never started.
     */
    private boolean isSpeaking;
    private String language;
    /**
     * Music volume saved by startSpeak() and written back when the session ends.
     */
    private int curStreamVolume;
    private SpeechRecognizer speechRecognizer;
    private RoomMsgHandler mRoomMsgHandler = null;
    private boolean isTalk;// 全体禁言开关

    private Handler handler;
    private ImageView iv_live_speak_just;
    private AudioManager audioManager = null;// 管理音频流

    private static final int TOUCH_SLOP = 20;// 微小移动判定
    private int mLastMotionX;
    private int mLastMotionY;
    /**
     * Set once the finger drifts past TOUCH_SLOP before a session starts, so the pending long
     * press is dropped and cannot fire later.
     */
    private boolean isMoved;// 微小移动

    // 语音识别预览
    private LinearLayout rl_live_speak_prevew;
    private TextView tv_speech_prevew_text;
    private TextView tv_speech_prevew_tips;
    /**
     * Chooses preview mode (live partial text, sent on release) or icon mode (volume meter, final
     * result sent from onResults); read once here and used by every branch below.
     */
    private boolean useSpeechPrevew = false;

    public LiveRoomSpeechUtil(Context context, ImageView iv_live_speak_pre, OrientationType currentOrientation, RoomMsgHandler roomCtrl, boolean isTalk) {
        this.context = context;
        // Stored recognition language index: 0, 1 and 2 map to the three language tags in the
        // switch below, and any other value leaves language null.
        int index = context.getApplicationContext()
                .getSharedPreferences("lizhimi", Context.MODE_PRIVATE)
                .getInt("voice_type", 0);
        useSpeechPrevew = PreferenceHelper.getInstance().getBooleanShareData(
                "has_use_sppech_prevvew", true);
        this.iv_live_speak = iv_live_speak_pre;
        this.currentOrientation = currentOrientation;
        this.mRoomMsgHandler = roomCtrl;
        this.isTalk = isTalk;
        switch (index) {
            case 0:
                language = "cmn-Hans-CN"; // 普通话
                break;
            case 1:
                language = "en-GB"; // 英语
                break;
            case 2:
                language = "yue-Hans-CN"; // 粤语
                break;
        }
    }

    /**
     * Order matters: audioManager and handler must exist before initView() attaches the touch
     * listener, because the listener posts to handler and the session code touches audioManager.
     */
    public void create() {
        audioManager=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        initSpeechRecognizer();
        handler = new Handler();
        initView();
    }

    /**
     * Attaches or removes the long-press listener to follow the room-wide talk switch; call it
     * only after create(), since the listener uses handler and views made there.
     */
    public void msgStutUpAllStatus(boolean isTalk){
        this.isTalk = isTalk;
        if (this.isTalk) {
            iv_live_speak.setOnTouchListener(speak_touch_listener);
        } else {
            iv_live_speak.setOnTouchListener(null);
        }
    }

    /**
     * Requires create() to have run, since both speechRecognizer and handler are built there.
     */
    public void destroy()
    {
        speechRecognizer.destroy();
        handler.removeCallbacks(mLongPressRunnable);
    }

    /**
     * Binds the recognizer to the bundled VoiceRecognitionService rather than the device default,
     * and routes every callback to this object.
     */
    private void initSpeechRecognizer() {
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context, new ComponentName(context,
                VoiceRecognitionService.class));
        speechRecognizer.setRecognitionListener(this);

    }

    /**
     * 初始化语音控件
     */
    private void initView() {
        iv_live_speak.setOnTouchListener(speak_touch_listener);
        iv_live_speak.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DMG.showNoamlToast(context.getString(R.string.st_hmm_text4354));
            }
        });
        // The overlay is inflated once and kept hidden; startSpeak() shows it and the end paths
        // hide it again.
        speechTips = View.inflate(context, R.layout.layout_live_room_speek, null);
        rl_live_speak = (RelativeLayout) speechTips.findViewById(R.id.rl_live_speak);
        rl_live_cancel = (RelativeLayout) speechTips.findViewById(R.id.rl_live_cancel);
        iv_live_speak_just = (ImageView) speechTips.findViewById(R.id.iv_live_speak_just);
        speechTips.setVisibility(View.GONE);

        // Assumes the context passed to the constructor is an Activity; the overlay is added full
        // screen on top of its content.
        Activity activity = (Activity) context;
        activity.addContentView(speechTips, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Posted on ACTION_DOWN and removed on release or early movement, so it only runs when the
        // finger is held still for the full long-press timeout.
        mLongPressRunnable = new Runnable() {

            @Override
            public void run() {
                StarLog.e("开始说话");
                startSpeak();
            }
        };

        rl_live_speak_prevew = (LinearLayout) speechTips
                .findViewById(R.id.rl_live_speak_prevew);
        tv_speech_prevew_text = (TextView) speechTips
                .findViewById(R.id.tv_speech_prevew_text);
        tv_speech_prevew_tips = (TextView) speechTips
                .findViewById(R.id.tv_speech_prevew_tips);
        // Shows exactly one of the two panels inside the overlay, according to the mode read in
        // the constructor.
        if (useSpeechPrevew) {
            rl_live_speak.setVisibility(View.GONE);
            rl_live_speak_prevew.setVisibility(View.VISIBLE);
        } else {
            rl_live_speak.setVisibility(View.VISIBLE);
            rl_live_speak_prevew.setVisibility(View.GONE);
        }
    }

    /**
     * Y of the initial press and of the latest move; their difference decides whether the gesture
     * counts as a cancel.
     */
    private float y1 = 0f;
    private float y2 = 0f;
    private Runnable mLongPressRunnable;

    /**
     * 长按响应
     */
    private android.view.View.OnTouchListener speak_touch_listener = new android.view.View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            switch (event.getAction()) {
                // A release always drops the pending long press; the session is ended only if
                // startSpeak() ran, so a short tap does nothing here.
                case MotionEvent.ACTION_UP:
                    handler.removeCallbacks(mLongPressRunnable);
                    if (isSpeaking) {
                        isSpeaking = false;
                        if (useSpeechPrevew) {
                            onSpeechPreviewEnd();
                        } else {
                            speakEnd();
                        }
                    }
                    StarLog.e("手指抬起");
                    break;
                case MotionEvent.ACTION_DOWN:
                    StarLog.e("当手指按下的时候");
                    y1 = event.getY();
                    mLastMotionX = x;
                    mLastMotionY = y;
                    isMoved = false;
                    // Starts the long-press countdown; startSpeak() runs only if neither a release
                    // nor a move past TOUCH_SLOP removes the callback first.
                    handler.postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
                    // Returning true on the press keeps the move and release events of this
                    // gesture coming to this listener.
                    return true;
                case android.view.MotionEvent.ACTION_MOVE:
                    // With isSendSpeak set, vertical travel switches the cancel hint on or off.
                    // Once cleared, later moves fall to the slop branch, so a cancel holds until
                    // release.
                    if (isSendSpeak) {
                        y2 = event.getY();
                        // Sliding up lowers Y: pressing at 400 and moving to 340 gives 60 > 50, so
                        // the gesture is cancelled; moving to 380 gives 20 and it still sends.
                        if (y1 - y2 > 50) {
                            if (useSpeechPrevew) {
                                tv_speech_prevew_tips
                                        .setBackgroundResource(R.drawable.bg_shape_live_cancel_speak);
                            } else {
                                rl_live_speak.setVisibility(View.GONE);
                                rl_live_cancel.setVisibility(View.VISIBLE);
                            }
                            isSendSpeak = false;
                        } else {
                            if (useSpeechPrevew) {
                                tv_speech_prevew_tips
                                        .setBackgroundResource(R.drawable.transparent);
                            } else {
                                rl_live_speak.setVisibility(View.VISIBLE);
                                rl_live_cancel.setVisibility(View.GONE);
                            }
                            isSendSpeak = true;
                        }
                    } else {
                        // Either axis past 20 pixels counts as movement: a press at x=100 moved to
                        // x=125 differs by 25, so the pending long press is cancelled.
                        if (!isMoved && (Math.abs(mLastMotionX - x) > TOUCH_SLOP || Math.abs(mLastMotionY - y) > TOUCH_SLOP)) {
                            isMoved = true;
                            handler.removeCallbacks(mLongPressRunnable);
                        }
                    }
                    break;
            }

            // Move and release events fall through to false after being handled.
            return false;
        }
    };

    /**
     * Runs the send checks in a fixed order and stops at the first failure, showing a toast or the
     * bind-phone dialog. The order is: talk allowed, handler present, user logged in, phone
     * verified, no mute time left, text at most 90 characters.
     */
    private boolean check(String speek) {
        boolean res = false;
        if (!isTalk) {
            DMG.showNoamlToast(context.getString(R.string.st_hmm_text4354));
            return res;
        }
        if (mRoomMsgHandler == null) {
            return res;
        }
        // A user id of 0 is treated as not logged in.
        if (0 == mRoomMsgHandler.getUserId()) {
            DMG.showNoamlToast(context.getString(R.string.weilive_userinfo_login_request));
            return res;
        }
        boolean isBound = UserManager.getInstance().verifyPhone2();
        if (!isBound) {
            showBoundPhoneDialog();
            return res;
        }
        // A positive remaining mute time blocks sending and is shown in the toast, for example 30
        // becomes "30" in the formatted string.
        int tips = mRoomMsgHandler.getUserShutupRestTime();
        if (tips > 0) {
            DMG.showNoamlToast(context.getString(R.string.st_hmm_text4339, String.valueOf(tips)));
            return res;
        } else {
            // Length is counted in Java chars, so a 91-char result is rejected and a 90-char one
            // passes.
            if (speek.length() > 90) {
                DMG.showNoamlToast("最多发送90个字哦~");
                return res;
            }
        }
        res = true;
        return res;
    }

    /**
     * Explains that a bound phone is required; only the right button does anything, opening the
     * phone-binding overlay.
     */
    private void showBoundPhoneDialog() {
        String title = context.getString(R.string.st_hmm_text5010);
        String content = context.getString(R.string.st_hmm_text5012);
        String leftText = context.getString(R.string.st_hmm_text5011);
        DialogUtils.showTipDialogNoTitle(context, title, content, leftText,
                R.color.c_text_input1, R.color.tv_video_edit_color, new TipDialog.OnDialogBtnClickListener() {
                    @Override
                    public void onLeftBtnClicked(TipDialog paramTipDialog) {

                    }

                    @Override
                    public void onRightBtnClicked(TipDialog paramTipDialog) {
                        UserBoundPhoneCtrl userBoundPhoneCtrl=new UserBoundPhoneCtrl(context);
                        userBoundPhoneCtrl.show();
                    }
                });
    }

    /**
     * 开始说话
     */
    private void startSpeak() {
        // Marks the session live and not cancelled before the overlay shows, so the touch
        // listener's move and release branches act on it.
        isSendSpeak = true;
        isSpeaking = true;
        if (useSpeechPrevew) {
            rl_live_speak_prevew.setVisibility(View.VISIBLE);
        } else {
            rl_live_speak.setVisibility(View.VISIBLE);
            rl_live_cancel.setVisibility(View.GONE);
        }
        speechTips.setVisibility(View.VISIBLE);
        switch (currentOrientation) {
            case PORTRAIT:
                iv_live_speak.setImageResource(R.drawable.ic_zhibojian_speek_pre);
                break;
            case LANDSCAPE:
                iv_live_speak.setImageResource(R.drawable.ic_zhibojian_speek_hengping_pre);
                break;
            default:
                break;
        }

        // Cancels any running recognition so the new startListening() begins clean; the intent
        // asks for touch-controlled endpointing in the chosen language.
        speechRecognizer.cancel();
        Intent intent = new Intent();

        /**
         * 按住说话模式
         */
        intent.putExtra("vad", "touch");

        /**
         * 设置本次识别的语言
         */
        intent.putExtra("language", language);

        speechRecognizer.startListening(intent);

        // 记下当前音量并调低
        curStreamVolume = getStreamVolume();
        // Lowers music playback while recording: a saved volume of 8 becomes 1, and a saved volume
        // of 0 stays 0.
        setStreamVolume(getStreamMinVolume());
    }

    /**
     * 停止说话
     */
    private void speakEnd() {
        // Icon-mode release: stops capture and hides the overlay, then either waits for the final
        // result or resets right away if the gesture was cancelled.
        speechRecognizer.stopListening();
        speechTips.setVisibility(View.GONE);
        // voiceDiscern() only locks the button; it stays locked until onResults() or onError()
        // calls recover().
        if (isSendSpeak) {
            voiceDiscern();
        } else {
            recover();
        }
        // Restores the volume saved in startSpeak(), which may be the fallback value from
        // getStreamVolume() rather than the true earlier level.
        setStreamVolume(curStreamVolume);
    }

    /**
     * 准备就绪
     */
    @Override
    public void onReadyForSpeech(Bundle params) {
        StarLog.e("准备就绪");
    }

    /**
     * 检测到用户的已经开始说话
     */
    @Override
    public void onBeginningOfSpeech() {
        StarLog.e("开始说话处理");
    }

    /**
     * 音量变化，更新音量图标
     */
    @Override
    public void onRmsChanged(float rmsdB) {
        // Icon mode only: maps the level onto seven images with upper bounds 500, 1000, 2000,
        // 3000, 4000 and 5000; for example 1500 selects the third image and 6000 the seventh.
        if (!useSpeechPrevew) {
            if (rmsdB <= 500) {
                iv_live_speak_just.setImageResource(R.drawable.ic_voice_one);
            } else if (rmsdB <= 1000) {
                iv_live_speak_just.setImageResource(R.drawable.ic_voice_two);
            } else if (rmsdB <= 2000) {
                iv_live_speak_just.setImageResource(R.drawable.ic_voice_three);
            } else if (rmsdB <= 3000) {
                iv_live_speak_just.setImageResource(R.drawable.ic_voice_four);
            } else if (rmsdB <= 4000) {
                iv_live_speak_just.setImageResource(R.drawable.ic_voice_fif);
            } else if (rmsdB <= 5000) {
                iv_live_speak_just.setImageResource(R.drawable.ic_voice_six);
            } else {
                iv_live_speak_just.setImageResource(R.drawable.ic_voice_seven);
            }
        }
    }

    /**
     * 更多录音仪的原始数据
     */
    @Override
    public void onBufferReceived(byte[] buffer) {

    }

    /**
     * 检测到语音结束
     */
    @Override
    public void onEndOfSpeech() {
        StarLog.e("说话结束处理");
    }

    /**
     * 识别引擎发生错误后将调用此方法
     *
     * @param error
     *            错误码
     */
    @Override
    public void onError(int error) {
        // Maps error codes 1 to 9 to the labels below for the log, and logs any other code with
        // just its number.
        StringBuilder sb = new StringBuilder();
        switch (error) {
            case 1:
                sb.append("连接超时");
                break;
            case 2:
                sb.append("网络问题");
                break;
            case 3:
                sb.append("音频问题");
                break;
            case 4:
                sb.append("服务端错误");
                break;
            case 5:
                sb.append("其它客户端错误");
                break;
            case 6:
                sb.append("没有语音输入");
                break;
            case 7:
                sb.append("没有匹配的识别结果");
                break;
            case 8:
                sb.append("引擎忙");
                break;
            case 9:
                sb.append("权限不足");
                break;
        }
        sb.append(":" + error);
        StarLog.e("识别失败：" + sb.toString());
        // Unlocks and resets the speak button, so an error never leaves it disabled after
        // voiceDiscern().
        recover();
    }

    /**
     * 识别引擎的识别结果
     *
     * @param results
     *            results.get(RESULTS_RECOGNITION)为检测出的所有相关的结果
     */
    @Override
    public void onResults(Bundle results) {
        // Preview mode only resets here because its text is sent on release; icon mode sends the
        // first candidate, then resets.
        if (useSpeechPrevew) {
            recover();
        } else {
            ArrayList<String> nbest = results
                    .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            StarLog.e("识别成功："
                    + Arrays.toString(nbest.toArray(new String[nbest.size()])));

            // The engine's raw result is logged pretty-printed with a 4-space indent when it
            // parses as JSON, and raw otherwise.
            String json_res = results.getString("origin_result");
            try {
                StarLog.e("origin_result=\n"
                        + (new JSONObject(json_res))
                        .toString(4));
            } catch (Exception e) {
                StarLog.e("origin_result=[warning: bad json]\n" + json_res);
            }

            String strEnd2Finish = "";
            StarLog.e(nbest.get(0)+strEnd2Finish);

            // Only the top candidate is sent; strEnd2Finish is empty, so content equals
            // nbest.get(0).
            String content=nbest.get(0)+strEnd2Finish;

            sendSpeakMsg(content);

            recover();
        }
    }




    /**
     * 发系麦消息
     */
    private void sendSpeakMsg(String content){
        // Sends only when the text is non-empty, the gesture was not cancelled (isSendSpeak is
        // read when the result arrives), a handler exists and check() passes.
        if (!TextUtils.isEmpty(content) && isSendSpeak && mRoomMsgHandler != null && check(content)) {
            mRoomMsgHandler.sendMsgPublic(content);
        }
    }

    /**
     * 识别结果的临时结果
     */
    @Override
    public void onPartialResults(Bundle partialResults) {
        StarLog.e("临时结果处理");
        // Joins every candidate with ", ", for example ["ab", "cd"] becomes "ab, cd", and writes
        // it into the preview text in either mode; the builder size is only an initial capacity.
        ArrayList<String> nbest = partialResults
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (nbest.size() > 0) {
            String[] ss = nbest.toArray(new String[0]);
            if (ss == null || ss.length == 0) {
                return;
            }
            StringBuilder sb = new StringBuilder(ss.length * 7);
            sb.append(ss[0]);
            for (int i = 1; i < ss.length; i++) {
                sb.append(", ");
                sb.append(ss[i]);
            }
            tv_speech_prevew_text.setText(sb.toString());
        }
    }

    /**
     * 附加事件
     */
    @Override
    public void onEvent(int eventType, Bundle params) {
        switch (eventType) {
            case 4: // 错误事件
                // Event type 4 is logged as an error; concatenating with "" turns a missing reason
                // into the text "null".
                String reason = params.get("reason") + "";
                StarLog.e("EVENT_ERROR, " + reason);
                break;
        }
    }

    /**
     * 辅助方法
     */
    private void test() {
        audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
    }

    /**
     * 获得系统播放音量
     */
    private int getStreamVolume() {
        // Reads the music stream; when it is 0 or less, falls back to half the system stream
        // maximum, for example a maximum of 7 gives 3. If that maximum is also 0 or less, the
        // original value is returned.
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volume <= 0) {
            int sysMaxVolume = audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
            if (sysMaxVolume <= 0) {
                return volume;
            }
            volume = sysMaxVolume / 2;
        }
        return volume;
    }

    /**
     * 获得系统音量的最大值
     */
    private int getStreamMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
    }

    /**
     * 获得最小音量（不超过1）
     */
    private int getStreamMinVolume() {
        // Caps the recording volume at 1 and never raises it: a saved value of 0 stays 0 and 5
        // becomes 1.
        return curStreamVolume <= 1 ? curStreamVolume : 1;
    }

    /**
     * 设置系统播放音量
     */
    public void setStreamVolume(int idx) {
        // Sets the music stream, the same stream getStreamVolume() reads first, and asks the
        // system to play its feedback sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, idx,
                AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * 设置系统静音
     */
    private void setStreamMute(boolean isToggleMute) {
        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, isToggleMute);
    }

    /**
     * 语音识别
     */
    private void voiceDiscern() {
        // Disables the speak button while the final result is pending; in icon mode it also swaps
        // to the recognizing image for the current orientation.
        iv_live_speak.setEnabled(false);
        if (!useSpeechPrevew) {
            switch (currentOrientation) {
                case PORTRAIT:
                    iv_live_speak.setImageResource(R.drawable.ic_zhibojian_speek_shibiezhong);
                    break;
                case LANDSCAPE:
                    iv_live_speak.setImageResource(R.drawable.ic_zhibojian_speek_yysb_hengping);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 恢复状态
     */
    private void recover() {
        // Common reset after every outcome: re-enables the button, clears the cancel highlight,
        // restores the preview text to its resting string and sets the idle icon for the
        // orientation.
        iv_live_speak.setEnabled(true);
        tv_speech_prevew_tips.setBackgroundResource(R.drawable.transparent);
        tv_speech_prevew_text.setText(context.getString(R.string.st_hmm_text4396));
        switch (currentOrientation) {
            case PORTRAIT:
                iv_live_speak.setImageResource(R.drawable.ic_zhibojian_speek);
                break;
            case LANDSCAPE:
                iv_live_speak.setImageResource(R.drawable.ic_zhibojian_speek_hengping);
                break;
            default:
                break;
        }
    }

    /**
     * 语音识别预览结束
     */
    private void onSpeechPreviewEnd() {
        // The preview text is read first because recover() next overwrites it with the resting
        // string.
        String speechText = tv_speech_prevew_text.getText().toString();
        recover();
        speechRecognizer.stopListening();
        speechTips.setVisibility(View.GONE);
        setStreamVolume(curStreamVolume);
        if (isSendSpeak) {
            // Skips sending when the text is blank or still equals the resting string (compared
            // ignoring case), meaning nothing was recognized.
            if (speechText.trim().equalsIgnoreCase("")
                    || context.getString(R.string.st_hmm_text4396).equalsIgnoreCase(speechText)) {
                return;
            }
            sendSpeakMsg(speechText);
        }
        // Resets the text again, covering the send path, which does not pass through the early
        // return.
        tv_speech_prevew_text.setText(context.getString(R.string.st_hmm_text4396));
    }
}
