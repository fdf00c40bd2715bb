/*
 * Shares links, text and images to social platforms through the UMeng ShareAction API, either
 * directly via shareWithImage or after the user picks a platform in a SharePopWindow. startShare
 * shows the window, and a pick reaches onShareClick, which starts a TestImageExistTask and closes
 * the window. The task sends an HTTP HEAD request for imageUrl off the UI thread. It then shares
 * the local filePath image, or builds a link share with the remote image or a launcher icon.
 * mContext is cast to Activity throughout, and umShareListener receives every result, forwarding
 * cancels to the optional OnShareCancelListener.
 */
package com.telnozo.starfactory.umeng;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.utils.ScreenshotUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShareLogic implements SharePopWindow.OnShareClickListener{

    public Context mContext;
    public String title;
    private String filePath;
    public String imagePath;
    public String imageUrl;
    public String targetUrl;
    public String summary;
    private SharePopWindow sharePopWindow;
    private OnShareCancelListener onShareCancelListener;

    /**
     * File mode: a non-empty filePath makes startShare offer four fixed platforms and makes the
     * share send that file instead of a link.
     */
    public ShareLogic(Context mContext,String filePath,String summary){
        this.mContext = mContext;
        this.filePath = filePath;
        this.summary = summary;
    }

    /**
     * When non-empty, replaces summary or title in the Sina text built on the platform-picker
     * path; the eight-argument shareWithImage does not read it.
     */
    public String sinaContent;

    /**
     * Leaves mContext and every other field null, so the public fields must be assigned before
     * startShare or a share uses them.
     */
    public ShareLogic(){

    }

    /**
     * Link mode: the share sends targetUrl with title and summary, and imageUrl is checked before
     * it is used as the picture.
     */
    public ShareLogic(Context mContext,String title,String summary,String imageUrl,String targetUrl) {
        this.mContext = mContext;
        this.title=title;
        this.summary = summary;
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;
    }

    public void shareWithImage(Context context, String title, String summary,
                               String imageUrlOrPath, String targetUrl, SHARE_MEDIA platform,
                               boolean isLocalImage, boolean isDefualtThumb) {

        mContext = context;
        // 如果是分享到新浪的话做一下处理
        StringBuffer textStr = new StringBuffer();
        // Sina gets a single text made of the link, a newline and then summary, or title when
        // summary is null or blank. It is cut to 130 characters: a 30-character link plus the
        // newline plus a 200-character summary keeps only the first 99 summary characters.
        textStr.append(targetUrl).append("\n");
        if (null == summary || "".equals(summary.trim())) {
            textStr.append(title);
        } else {
            textStr.append(summary);
        }
        String sinnaText = null;
        if (textStr.length() > 130) {
            sinnaText = textStr.substring(0, 130);
        } else {
            sinnaText = textStr.toString();
        }


        UMImage umImage = null;
        // The default thumb applies only when isLocalImage is true; it uses a bundled drawable and
        // ignores imageUrlOrPath. A non-default local image is read from the path as a file, and a
        // remote one is passed as a URL string.
        if (isLocalImage) {
            if (isDefualtThumb) {
                umImage = new UMImage((Activity) mContext,
                        R.drawable.ic_my_touxiang);
            } else {
                umImage = new UMImage(context, new File(imageUrlOrPath));
            }
        } else {
            umImage = new UMImage(context, imageUrlOrPath);
        }

        if (platform.compareTo(SHARE_MEDIA.SINA) == 0) {

            new ShareAction((Activity) mContext).setPlatform(platform) //传入平台
                    .setCallback(umShareListener)//设置回调监听
                    .withTitle(title)
                    .withText(sinnaText)
                    .withMedia(umImage)
                    .share();
        } else {
            // Other platforms carry the link separately through withTargetUrl, so only the summary
            // is sent as text, cut to its first 130 characters; a null summary stays null.
            String contentText = summary != null && summary.length() > 130 ? summary.substring(0,
                    130) : summary;
            new ShareAction((Activity) mContext).setPlatform(platform) //传入平台
                    .setCallback(umShareListener)//设置回调监听
                    .withTargetUrl(targetUrl)
                    .withTitle(title)
                    .withText(contentText)
                    .withMedia(umImage)
                    .share();
        }
    }


    /**
     * The window is built and shown only while sharePopWindow is null. closeShareWindow dismisses
     * it and clears the field, so a later call builds and shows a new window.
     */
    public void startShare(){
        if(sharePopWindow==null){
            // With a file to share, the window lists the four fixed platforms; otherwise
            // SharePopWindow's own default platform set is used.
            if(!TextUtils.isEmpty(filePath)){
                createSharePopWindow();
            }else{
                sharePopWindow = new SharePopWindow(mContext, this);
            }
            Activity activity = (Activity)mContext;
            View parent = activity.getWindow().getDecorView();
            sharePopWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            // The cancel listener is handed over when the window is shown, so
            // setOnShareCancelListener must be called before startShare for the window to receive
            // it.
            sharePopWindow.setOnShareCancelListener(onShareCancelListener);
        }
    }

    private void createSharePopWindow(){
        // The three arrays are matched by index, so the name, icon and platform key at one
        // position describe one entry; a change to one array needs the same change, in the same
        // order, in the other two.
        String[] share_names = {"新浪", "QQ", "微信","微信朋友圈"};
        int[] share_imgs = new int[]{
                R.drawable.umeng_socialize_sina_on,
                R.drawable.umeng_socialize_qq_on,
                R.drawable.umeng_socialize_wechat,
                R.drawable.umeng_socialize_wxcircle};
        SHARE_MEDIA[] share_keys = new SHARE_MEDIA[]{SHARE_MEDIA.SINA,SHARE_MEDIA.QQ,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE};
        sharePopWindow = new SharePopWindow(mContext, this,share_names,share_imgs,share_keys);
    }


    /**
     * Shows the window over the given parent and always builds the default window, even when
     * filePath is set.
     */
    public void startShare(View parent){
        if(sharePopWindow == null) {
            sharePopWindow = new SharePopWindow(mContext, this);
            Activity mContext = (Activity) this.mContext;
            sharePopWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            sharePopWindow.setOnShareCancelListener(onShareCancelListener);
        }
    }


    @Override
    public void onShareClick(SHARE_MEDIA share_media) {
        // The share runs asynchronously, so the window is closed right away without waiting for
        // the image check or the share result.
        share(share_media);
        closeShareWindow();
    }

    private void share(SHARE_MEDIA share_media) {
        TestImageExistTask task = new TestImageExistTask(share_media);
        task.execute();
    }

    /**
     * Runs the same image check and share as onShareClick when a UMeng share board reports a
     * click, but does not close the pop-up window.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            TestImageExistTask task = new TestImageExistTask(share_media);
            task.execute();
        }
    };

    public void closeShareWindow(){
        if (sharePopWindow != null) {
            sharePopWindow.dismiss();
            sharePopWindow = null;
        }
    }


    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

            Toast.makeText(mContext,"分享成功",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(mContext,platform+" 分享失败啦",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Besides the toast, a cancel is forwarded to the listener set through
            // setOnShareCancelListener, if one is set.
            Toast.makeText(mContext,platform + " 分享取消了",Toast.LENGTH_SHORT).show();
            if (null != onShareCancelListener){
                onShareCancelListener.shareCance();
            }
        }
    };




    public interface OnShareCancelListener{
        void shareCance();
    }


    private class TestImageExistTask extends AsyncTask<String, Void, Boolean>{

        private SHARE_MEDIA share_media;
        public TestImageExistTask(SHARE_MEDIA share_media) {
            this.share_media = share_media;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params){
            // Starts false, so any failure leads to the fallback icon, including a null or
            // malformed imageUrl that makes the URL constructor throw.
            Boolean isExist = false;
            try {

                // Redirects are followed for this connection only; other connections are untouched.
                HttpURLConnection con = (HttpURLConnection) new URL(imageUrl).openConnection();
                con.setInstanceFollowRedirects(true);
                // HEAD asks only for the status line and headers, so the image itself is not
                // downloaded; only status 200 counts as existing, and a 404 or 500 gives false.
                con.setRequestMethod("HEAD");
                isExist = con.getResponseCode() == HttpURLConnection.HTTP_OK;

            }catch (Exception e){
                e.printStackTrace();
            }
            return isExist;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the UI thread after the check; a file share ignores the check result and
            // sends the local file.
            if(!TextUtils.isEmpty(filePath)){
                shareWithImage(mContext,filePath,share_media);
            }else {

                // 如果是分享到新浪的话做一下处理
                StringBuffer textStr = new StringBuffer();
                textStr.append(targetUrl).append("\n");
                // Builds the same text as the Sina branch of shareWithImage, but sinaContent takes
                // priority and the cut is at 140 characters.
                if (!TextUtils.isEmpty(sinaContent)) {
                    textStr.append(sinaContent);
                } else if (null == summary || "".equals(summary.trim())) {
                    textStr.append(title);
                } else {
                    textStr.append(summary);
                }
                String sinnaText = null;
                if (textStr.length() > 140) {
                    sinnaText = textStr.substring(0, 140);
                } else {
                    sinnaText = textStr.toString();
                }

                UMImage umImage = null;
                // The remote image is used only when the HEAD request returned 200; otherwise the
                // launcher icon stands in, so the share still carries a picture.
                if (aBoolean) {
                    umImage = new UMImage((Activity) mContext, imageUrl);
                } else {
                    umImage = new UMImage((Activity) mContext, R.drawable.ic_app_lanucher);
                }
                if (share_media.compareTo(SHARE_MEDIA.SINA) == 0) {
                    new ShareAction((Activity) mContext).setPlatform(share_media) //传入平台
                            .setCallback(umShareListener)//设置回调监听
                            .withTitle(title)
                            .withText(sinnaText)
                            .withMedia(umImage)
                            .share();
                } else {
                    String contentText = null;
                    if (summary != null && summary.length() > 130) {
                        contentText = summary.substring(0, 130);
                    } else {
                        contentText = summary;
                    }
                    new ShareAction((Activity) mContext).setPlatform(share_media) //传入平台
                            .setCallback(umShareListener)//设置回调监听
                            .withTargetUrl(targetUrl)
                            .withTitle(title)
                            .withText(contentText)
                            .withMedia(umImage)
                            .share();
                }
            }
        }
    }

    public void setOnShareCancelListener(OnShareCancelListener onShareCancelListener) {
        this.onShareCancelListener = onShareCancelListener;
    }

    /**
     * 分享图片和文字
     */
    public void shareWithImage(Context context,String filePath,SHARE_MEDIA share_media) {
        try{
            UMImage umImage = null;
            // SHARE_MEDIA.WEIXIN and WEIXIN_CIRCLE get a bitmap decoded by ScreenshotUtil, and
            // every other platform gets the file itself.
            if(share_media.compareTo(SHARE_MEDIA.WEIXIN) == 0 || share_media.compareTo(SHARE_MEDIA.WEIXIN_CIRCLE) == 0){
                Bitmap bitmap = ScreenshotUtil.getImage(filePath);
                if(bitmap == null){
                    // A file that cannot be decoded is reported as an error with no throwable,
                    // which shows the failure toast, and nothing is shared.
                    umShareListener.onError(share_media, null);
                    return;
                }
                umImage = new UMImage(context,bitmap);
            }else{
                umImage = new UMImage(context, new File(filePath));
            }
            if(share_media.compareTo(SHARE_MEDIA.SINA) == 0){
                new ShareAction((Activity) mContext).setPlatform(share_media) //传入平台
                        .setCallback(umShareListener)//设置回调监听
                        .withTitle(title)
                        .withText(summary)
                        .withMedia(umImage)
                        .share();
            }else{
                String movieTitle = summary;
                // Platforms other than Sina receive only the image, with no title and no text.
                new ShareAction((Activity) mContext).setPlatform(share_media) //传入平台
                        .setCallback(umShareListener)//设置回调监听
                        .withMedia(umImage)
                        .share();
            }
        }catch(Exception ex){
            ex.printStackTrace();
            // Any exception while building or starting the share shows the same failure toast as a
            // platform error.
            umShareListener.onError(share_media, ex);
        }
    }
}
