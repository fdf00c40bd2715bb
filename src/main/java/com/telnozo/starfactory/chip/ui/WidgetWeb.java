package com.telnozo.starfactory.chip.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A web page for the app's screens and popups: mMainView holds the WebView (and, when asked for,
 * a loading bar at its top). Links open in the same view; back goes back in the page history
 * first. A page can close its host with the script call AppBridge.back().
 */
public class WidgetWeb {

    public View mMainView;

    private Activity mActivity;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private BackListener mBackListener;
    private FinishedListener mFinishedListener;

    /**
     * @param url          the page the host will load with loadUrl
     * @param showProgress show a loading bar while a page loads
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WidgetWeb(Activity activity, String url, boolean showProgress) {
        mActivity = activity;
        FrameLayout root = new FrameLayout(activity);
        mWebView = new WebView(activity);
        root.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (showProgress) {
            mProgressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            mProgressBar.setMax(100);
            root.addView(mProgressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (3 * activity.getResources().getDisplayMetrics().density)));
        }
        mMainView = root;

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        mWebView.addJavascriptInterface(new AppBridge(), "AppBridge");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
                if (mFinishedListener != null) {
                    mFinishedListener.finished();
                    mFinishedListener.finished(view.getTitle());
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mProgressBar != null) {
                    mProgressBar.setProgress(newProgress);
                }
            }
        });
    }

    public void loadUrl(String url) {
        if (url != null && url.length() > 0) {
            mWebView.loadUrl(url);
        }
    }

    public void setBackListener(BackListener l) {
        mBackListener = l;
    }

    public void setFinishedListener(FinishedListener l) {
        mFinishedListener = l;
    }

    /**
     * Back goes one page back while there is one.
     *
     * @return true when the key was used here
     */
    public boolean onKeyDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public void onResume() {
        mWebView.onResume();
    }

    public void onPause() {
        mWebView.onPause();
    }

    public void onDestroy() {
        ViewGroup parent = (ViewGroup) mWebView.getParent();
        if (parent != null) {
            parent.removeView(mWebView);
        }
        mWebView.destroy();
    }

    private class AppBridge {
        @JavascriptInterface
        public void back() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mBackListener != null) {
                        mBackListener.back();
                    }
                }
            });
        }
    }

    /**
     * 关闭页面
     */
    public interface BackListener {
        void back();
    }

    /**
     * 页面加载完成
     */
    public interface FinishedListener {
        void finished();

        /**
         * @param title the loaded page's title
         */
        void finished(String title);
    }
}
