/*
 * Captures a live-room screenshot into a preview popup, saves it to the gallery, and on request
 * builds a shareable poster from it. screenShot or screenShotTask passes the player map to
 * ScreenshotUtil, shows the returned bitmap and keeps its file path in shotFilePath. A background
 * thread saves it to the gallery and then toasts. The share button runs ShareScreenShotTask, whose
 * background step reloads that file and renders a QR code of shareUrl. It draws the screenshot,
 * logo, nickname, slogan and QR code onto a white canvas and writes the result to a fixed file,
 * which is handed to ShareLogic. A capture must therefore come before sharing, and refTextureView
 * swaps the players used by the next capture.
 */
package com.telnozo.starfactory.v1.activity.room.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.umeng.ShareLogic;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.utils.AppUtils;
import com.telnozo.starfactory.utils.QRCodeUtil;
import com.telnozo.starfactory.utils.ScreenshotUtil;
import com.telnozo.starfactory.v1.common.log.StarLog;
import com.telnozo.starfactory.v1.common.toast.DMG;
import com.telnozo.starfactory.view.ProgressHUD;

import java.io.File;
import java.util.Map;

public class ScreenShotPreviewBaseCtrl extends PopupWindow implements View.OnClickListener {
    /**
     * Poster size in pixels, set by initScreen. Width and height are swapped when the display
     * rotation is 1, and both also size the QR code and the screenshot box.
     */
    private int screenWidth;
    private int screenH;
    protected Activity activity;
    private int orientation;
    /**
     * Set by screenShotTask on the main thread and read later by shareScreenShot on the task's
     * background thread.
     */
    private String shotFilePath;
    private Map<String, VideoPlayerLiveRoom> players;

    private int playerSmallHeight;
    private int playerSmallWidth;
    private View showParent;

    private ImageView iv_screen_shot_icon;

    private ProgressHUD progressHUD;

    /**
     * Defaults. The constructor replaces the prefix and slogan from resources, and replaces the
     * user name only when user info exists.
     */
    private String prefixText = "我是";
    private String userNameText = "匿名用户";
    private String shareSlogan = "精彩与你分享，扫描二维码观看直播~";

    private String shareUrl;

    public ScreenShotPreviewBaseCtrl(
                                     Activity activity,
                                     View showParent,
                                     boolean isAnchor,
                                     String url,
                                     Map<String, VideoPlayerLiveRoom> players,
                                     int playerSmallWidth,
                                     int playerSmallHeight,
                                     int layoutId,
                                     int animationStyle,
                                     int gravity,
                                     int width,
                                     int height) {
        super(LayoutInflater.from(activity).inflate(layoutId, null), width, height);

        setAnimationStyle(animationStyle);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
        View v = getContentView();
        this.activity = activity;
        this.showParent = showParent;
        this.playerSmallHeight = playerSmallHeight;
        this.playerSmallWidth = playerSmallWidth;
        this.players = players;
        shareUrl = url;
        // The slogan differs for anchor and viewer. It is drawn on the poster and also passed to
        // ShareLogic as the share text.
        if (isAnchor) {//主播
            shareSlogan = activity.getString(R.string.st_hmm_text8004);
        } else {//观众
            shareSlogan = activity.getString(R.string.st_hmm_text8003);
        }
        prefixText = activity.getString(R.string.st_hmm_text8002);
        if (UserManager.getInstance().getUserInfo()!=null) {
            userNameText = UserManager.getInstance().getUserInfo().nickname;
        }
        initView(v);
        initScreen();
    }

    protected void initView(View v) {
        iv_screen_shot_icon = (ImageView) v.findViewById(R.id.iv_screen_shot_icon);
        Button btn_screen_shot_share = (Button) v.findViewById(R.id.btn_screen_shot_share);
        btn_screen_shot_share.setOnClickListener(this);

        RelativeLayout rl_screen_shot_bg = (RelativeLayout) v.findViewById(R.id.rl_screen_shot_bg);
        rl_screen_shot_bg.setOnClickListener(this);

        ImageView iv_screen_shot_close = (ImageView) v.findViewById(R.id.iv_screen_shot_close);
        iv_screen_shot_close.setOnClickListener(this);

        // The inner area has a listener but no case in onClick, so taps on it are consumed and do
        // not reach the background, which dismisses.
        RelativeLayout rl_screen_shot = (RelativeLayout) v.findViewById(R.id.rl_screen_shot);
        rl_screen_shot.setOnClickListener(this);

    }

    private void initScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // getOrientation returns the display rotation, and 1 is Surface.ROTATION_90. There
        // DisplayMetrics reports e.g. 1920x1080, and the swap stores screenWidth 1080 and screenH
        // 1920.
        orientation = wm.getDefaultDisplay().getOrientation();
        if (orientation == 1) {
            screenWidth = dm.heightPixels;
            screenH = dm.widthPixels;
        } else {
            screenWidth = dm.widthPixels;
            screenH = dm.heightPixels;
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    public void show() {
        // Always centred on the parent passed to the constructor, with no offset.
        super.showAtLocation(showParent, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_screen_shot_bg://background
                dismiss();
                break;
            case R.id.btn_screen_shot_share://share
            {
                // A new task is made on each click, because an AsyncTask instance can only be
                // executed once.
                new ShareScreenShotTask().execute();
            }
            break;
            case R.id.iv_screen_shot_close://close
                dismiss();
                break;
        }
    }

    public void screenShot() {
        if (activity.isFinishing()){
            return;
        }
        screenShotTask();
    }

    public void screenShotTask() {
        if (activity.isFinishing()){
            return;
        }
        // Each capture takes a new path from ScreenshotUtil, and a later share reads whichever
        // path was set last.
        shotFilePath = ScreenshotUtil.getShootFilePath();
        Bitmap b = ScreenshotUtil.shoot(activity, players, new File(shotFilePath), playerSmallWidth, playerSmallHeight);
        // If shoot returns null, nothing is shown or saved, but shotFilePath already holds the new
        // path.
        if (b != null) {
            iv_screen_shot_icon.setImageBitmap(b);
            saveBitmap(b, shotFilePath);
        }
    }

    private void saveBitmap(final Bitmap b, final String filePath) {
        // Saving runs off the main thread. The toast is posted back with runOnUiThread because it
        // must be shown from the UI thread, and it appears once saveImageToGallery returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ScreenshotUtil.saveImageToGallery(activity, b, filePath);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DMG.showToast(activity.getString(R.string.st_hmm_text8001), Toast.LENGTH_SHORT,  R.color.c_more_screen_shot);
                    }
                });
            }
        }).start();

    }

    private String shareScreenShot() {
        int shareWidth = (int) (screenWidth * 0.85);
        int shareHeight = (int) (screenH * 0.85);
        // Reads the saved capture back from disk rather than reusing the bitmap shown in the
        // preview.
        Bitmap screenBitmap = ScreenshotUtil.getImage(shotFilePath);
        if (screenBitmap != null) {
            String codePath = createCode();
            if (!TextUtils.isEmpty(codePath)) {
                Bitmap codeBitmap = ScreenshotUtil.getImage(codePath, 480, 800);
                Bitmap shareBitmap;
                // With rotation 1 the capture is turned 90 degrees so it fits the portrait-shaped
                // canvas built by canvas().
                if (orientation == 1) {
                    Bitmap rotateBitmap = ScreenshotUtil.rotateBitmap(screenBitmap, 90);//分享home 转屏
                    shareBitmap = canvas(rotateBitmap, codeBitmap);
                } else {
                    shareBitmap = canvas(screenBitmap, codeBitmap);
                }
                // The path is fixed, so each share overwrites the previous poster file.
                String sharePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LiZhiMi/shoot_share/share.png";
                ScreenshotUtil.savePic(shareBitmap, new File(sharePath));
                return sharePath;
            } else {
                // This runs inside doInBackground, so the failure toast is posted to the UI
                // thread. The null return then leaves onPostExecute to only hide the progress HUD.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DMG.showNoamlToast("生成二维码失败");
                    }
                });
            }
        }
        return null;
    }

    private String createCode() {
        String codePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LiZhiMi/shoot/code.png";
        // The QR side is 15% of screenH less 40 px, e.g. screenH 1920 gives 288 - 40 = 248 px
        // square.
        int bitHeight = (int) (screenH * 0.15);
        bitHeight -= 40;
        boolean isCode = QRCodeUtil.createQRImage(shareUrl, bitHeight, bitHeight,
                null, codePath);
        // On failure the path becomes null, which shareScreenShot treats as an error.
        if (!isCode) {
            codePath = null;
        }
        return codePath;

    }

    private Bitmap canvas(Bitmap b, Bitmap codeBitmap) {
        Bitmap bitmap = null;
        // A missing screenshot or a missing QR bitmap returns null without drawing anything.
        if (b == null) {
            return bitmap;
        }
        if (codeBitmap == null) {
            return bitmap;
        }
        bitmap = Bitmap.createBitmap(screenWidth, screenH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        int padding = 20;
        int bitWidth = (int) (screenWidth * 0.85);
        int bitHeight = (int) (screenH * 0.85);


        // The screenshot is scaled into an 85% box centred horizontally, 20 px from the top. For
        // example, 1080x1920 gives bitWidth 918, left 540 - 459 = 81, and a box from y 20 to 1652.
        int left = canvas.getWidth()/2 - bitWidth/2;
        StarLog.e("left="+left);
        Rect baseRect = new Rect(left, padding, left + bitWidth, padding+bitHeight);
        canvas.drawBitmap(b, null, baseRect, null);


        Bitmap logoBitmap = BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.ic_jietu_lizhilibo);
        Rect srcRect2 = new Rect(0, 0, logoBitmap.getWidth(), logoBitmap.getHeight());
        // The logo is drawn at its native size, 10 px below the screenshot box at the same left
        // edge, e.g. top 1662.
        int top = padding + bitHeight + 10;
        // the QR code is drawn level with the logo
        int codeTop = top;
        Rect baseRect2 = new Rect(left, top, logoBitmap.getWidth() + left, logoBitmap.getHeight() + top);
        canvas.drawBitmap(logoBitmap, srcRect2, baseRect2, null);

        int height = AppUtils.dp2px(activity, 13);
        Paint paint = new Paint();
        paint.setTextSize(AppUtils.sp2px(activity, 15));
        paint.setColor(activity.getResources().getColor(R.color.btn_pink_bg));

        top = top + logoBitmap.getHeight() + 10;
        Rect targetRect = new Rect(left, top, left+100, top + height);
        canvas.drawText(prefixText, targetRect.left, targetRect.bottom, paint);
        paint.setColor(activity.getResources().getColor(R.color.c_more_screen_shot2));
        targetRect = new Rect(left+100, top, left, top + height);
        canvas.drawText(userNameText, targetRect.left, targetRect.bottom, paint);

        // The slogan goes 10 px lower in 12sp text, using the prefix's colour again.
        top = top + height + 10;
        paint.setColor(activity.getResources().getColor(R.color.btn_pink_bg));
        paint.setTextSize(AppUtils.sp2px(activity, 12));

        targetRect = new Rect(left, top, left, top + height);
        canvas.drawText(shareSlogan, targetRect.left, targetRect.bottom, paint);

        Rect srcRect = new Rect(0, 0, codeBitmap.getWidth(), codeBitmap.getHeight());
        // The QR code is right-aligned 55 px from the edge, e.g. 1080 - 248 - 55 = 777. It reuses
        // codeTop so it sits level with the logo.
        left = screenWidth - codeBitmap.getWidth() - 55;
        StarLog.e("left2="+left);

        Rect baseRect1 = new Rect(left , codeTop, codeBitmap.getWidth() + left, codeBitmap.getHeight() + codeTop);

        canvas.drawBitmap(codeBitmap, srcRect, baseRect1, null);

        return bitmap;
    }

    /**
     * Only replaces the player map used by the next capture; the current preview image stays as it
     * is.
     */
    public void refTextureView(Map<String, VideoPlayerLiveRoom> players) {
        this.players = players;

    }


    private class ShareScreenShotTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Skips the progress dialog while the activity is finishing. onPostExecute repeats the
            // same check before touching the HUD.
            if (!activity.isFinishing()) {
                progressHUD = ProgressHUD.show(activity, "", true, true, null);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!activity.isFinishing()) {
                if (progressHUD != null) {
                    progressHUD.dismiss();
                }
                // A null result, from a capture or QR failure or a finishing activity, leaves the
                // popup open with nothing shared.
                if (result!=null) {
                    ShareLogic shareLogic = new ShareLogic(activity, result, shareSlogan);
                    shareLogic.startShare();
                    ScreenShotPreviewBaseCtrl.this.dismiss();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            if (activity.isFinishing()) {
                return null;
            }
            return shareScreenShot();
        }
    }

}
