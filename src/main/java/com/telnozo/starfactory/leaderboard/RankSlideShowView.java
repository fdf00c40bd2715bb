/*
 * Builds an auto-advancing image banner. The constructor inflates a header layout that holds a
 * ViewPager and a row of dot indicators, then starts a background task that fills imageUrls. When
 * that task succeeds, initUI creates one dot per URL, sets a BannerPageAdapter on the pager and
 * starts a single-thread scheduler. Every five seconds the scheduler bumps currentPage off the
 * main thread and posts to a main-thread Handler, which moves the pager. The pager's page-selected
 * callback then writes the position back into currentPage and highlights the matching dot;
 * stopPlay shuts the scheduler down.
 */
package com.telnozo.starfactory.leaderboard;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.utils.Options;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 自动轮播的view
 */
public class RankSlideShowView implements ViewPager.OnPageChangeListener {

    /** 轮播任务切换时间（秒） */
    private static final long SLIDE_TIME = 5;
    /** 是否轮播 */
    private static final boolean isAutoPlay = true;
    /** 执行轮播任务的调度器 */
    private ScheduledExecutorService scheduledExecutorService;
    /** 展示图片的适配器 */
    private BannerPageAdapter pagerAdapter;
    
    /**
     * One dot per URL, at the same index as imageUrls; it stays null until the first successful
     * load, and setImageBackground checks for that.
     */
    private ImageView[] points;// 滚动的小圆点
    /** 当前轮播图的位置 */
    private int currentPage;
    /** 是否正在滑动 */
    private boolean isSlide = false;
    /** 当前的 上下文 */
    private Context context;
    /** 本View */
    private View view;

    /**
     * Emptied and refilled on every load, so repeated refreshes replace the dots instead of adding
     * more.
     */
    private LinearLayout ll_points;// 滚动的小圆点父view
    private ViewPager viewPager;// 滚动图片
    private List<ImageView> imageViews;// 滑动的图片集合
    /**
     * Written by GetListTask's worker thread, then read by the scheduler's tick and by
     * onPageSelected.
     */
    private String[] imageUrls;
    private FragmentManager fragmentManager;

    public RankSlideShowView(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        // Inflated with no parent, so the layout is not attached to anything yet.
        view = LayoutInflater.from(context).inflate(R.layout.layout_show_header, null);

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setPageMargin(10);
        // With this listener in place, swipes as well as automatic advances keep currentPage and
        // the dots in step.
        viewPager.addOnPageChangeListener(this);
        
        ll_points = (LinearLayout) view.findViewById(R.id.ll_points);
        // Starts the first load; initUI later runs on the main thread from onPostExecute.
        refreshHeader();
    }

    /**
     * 刷新图片
     */
    public void refreshHeader() {
        //这里处理刷新时业务的逻辑  刷新的图片
        new GetListTask().execute();
    }
    

    /**
     * 开始轮播图切换
     */
    private void startPlay() {
        //是否滑动
        if (isAutoPlay) {
            // Shuts down any scheduler from an earlier load first, otherwise two schedulers would
            // each advance the pager every period.
            stopPlay();
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            // First tick comes 5 seconds after start, then every 5 seconds.
            scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), SLIDE_TIME, SLIDE_TIME, TimeUnit.SECONDS);
        }
    }

    /**
     * 停止轮播图切换 是否滑动
     */
    public void stopPlay() {
        // Before the first load there is no scheduler, and after a shutdown a second call does
        // nothing.
        if ((scheduledExecutorService == null) || (scheduledExecutorService.isShutdown())) {
            return;
        }
        // shutdown lets a tick that is running finish but stops all later periodic runs.
        scheduledExecutorService.shutdown();
    }
    
    /** 换行切换任务 */
    private class SlideShowTask implements Runnable {

        @Override
        public void run() {
            synchronized (viewPager) {
                // Ticks do nothing until the URL list is non-empty.
                if ((imageUrls != null) && (imageUrls.length > 0)) {
                    // currentPage is never wrapped here, so it keeps growing (0, 1, 2, 3, 4, …);
                    // only the dot index is reduced modulo the URL count in onPageSelected.
                    currentPage = (currentPage + 1);
                    // The pager may only be changed on the main thread, so the tick just sends an
                    // empty message to the handler.
                    handler.obtainMessage().sendToTarget();
                }
            }
        }
    }

    /**
     * 换行切换任务
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (viewPager != null) {
                // Reads currentPage when the message is handled, not when it was sent.
                viewPager.setCurrentItem(currentPage);
            }
        }
    };

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Called for both swipes and setCurrentItem; storing the raw position makes the next automatic
     * tick continue from the page the user swiped to.
     */
    @Override
    public void onPageSelected(int position) {
        // Example: with 4 URLs, position 6 gives dot 6 % 4 = 2.
        int posi = position % imageUrls.length;
        currentPage = position;
        setImageBackground(posi);
    }

    /***
     * 设置当前页 小圆点
     * 
     * @param selectItems
     *            当前页面
     */
    private void setImageBackground(int selectItems) {
        // No dots exist yet before the first load.
        if (points == null)
            return;

        if (points.length > 0) {
            for (int i = 0; i < points.length; i++) {
                // Only the dot at selectItems gets the focused drawable; all others get the
                // unfocused one.
                if (i == selectItems) {
                    points[i].setBackgroundResource(R.drawable.page_dot_focused);
                } else {
                    points[i].setBackgroundResource(R.drawable.page_dot_un_focused);
                }
            }
        }
    }

    /**
     * 初始化图片
     */
    private void initUI() {
        // A null or empty list leaves the current banner as it is and starts no scheduler.
        if ((imageUrls != null) && (imageUrls.length > 0)) {
            if (context != null) {
                setImageViewList();
            }
        }
    }

    /**
     * 初始化小圆点和图片适配器
     */
    private void setImageViewList() {
        ll_points.removeAllViews();
        points = new ImageView[imageUrls.length];
        imageViews = new ArrayList<ImageView>();
        
        for (int i = 0; i < imageUrls.length; i++) {
            addPoint(i);
        }
        
        // The pages come from this adapter, built from the URL array.
        pagerAdapter = new BannerPageAdapter(fragmentManager, imageUrls);
        viewPager.setAdapter(pagerAdapter);

        // Reset so that the first tick moves to page 1.
        currentPage = 0;//第一次显示第一张图片
        
        // Auto-play starts only after the adapter is attached.
        startPlay();
    }

    /***
     * 添加图片
     * @param imageUrl 图片地址
     * @param i 图片序号
     */
    private void addImage(String imageUrl, int i){
        ImageView imageView = new ImageView(context);
        // The launcher icon is a placeholder until ImageLoader replaces it; the tag records the
        // image's index.
        imageView.setImageResource(R.drawable.ic_app_lanucher);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag(i);
        // ImageLoader loads the image asynchronously, using the shared banner options.
        ImageLoader.getInstance().displayImage(imageUrl, imageView, Options.getBannerListOption());
        imageViews.add(imageView);
    }
    
    private void addPoint(int i) {
        ImageView image = new ImageView(context);
        
        // The dot wraps its drawable and gets 5 px of margin on the left and right.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        lp.leftMargin = 5;
        lp.rightMargin = 5;
        // 初始化小圆点，并且把第一个小圆点设置选中状态
        if (i == 0) {
            //设置当前图片为选中状态的小圆点
            image.setBackgroundResource(R.drawable.page_dot_focused);
        } else {
            //设置当前图片为未选中状态的小圆点
            image.setBackgroundResource(R.drawable.page_dot_un_focused);
        }
        
        ll_points.addView(image, lp);
        // Stored by index so setImageBackground can reach it.
        points[i] = image;
    }
    
    /**
     * 加载轮播图片地址
     */
    class GetListTask extends AsyncTask<Void, Integer, Boolean> {


        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a worker thread and returns false only if filling the array throws.
            boolean b = true;
            
            try {
                imageUrls = new String[] {
                        "http://images.example/image.png",
                        "http://images.example/image2.png",
                        "http://images.example/image4.png",
                        "http://images.example/image6.png" };
            } catch (Exception e) {
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread, so initUI can touch the views.
            if (result) {
                //数据获取成功刷新UI
                initUI();
            }        
        }
    }

}
