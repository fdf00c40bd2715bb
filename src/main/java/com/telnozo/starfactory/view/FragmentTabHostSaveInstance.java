/*
 * Hosts one fragment per tab in a separate container and switches between tabs with hide and show,
 * so each fragment stays added and keeps its view. addTab records each tab and, when the view is
 * already attached, hides any fragment the FragmentManager restored under that tab's tag.
 * onAttachedToWindow rebinds all tabs to restored fragments and shows the current one, and
 * onTabChanged and doTabChanged perform each switch in one transaction. setup must run before
 * addTab, because addTab uses the context and fragment manager that setup stores.
 */
package com.telnozo.starfactory.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

/**
 * 底部标签切换 Fragment 的 TabHost。与 support 库的 FragmentTabHost 不同，切换时只隐藏/显示
 * Fragment，不销毁视图，各页保留自己的状态。没有 Fragment 类的标签只占位，选中时不显示页面。
 */
public class FragmentTabHostSaveInstance extends TabHost implements TabHost.OnTabChangeListener {

    /**
     * Per-tab record. Its fragment is filled on first selection, or from the FragmentManager when
     * state was restored.
     */
    private static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    /**
     * TabHost needs content for every spec; this empty view satisfies that while the real page
     * goes into the container.
     */
    private static final class EmptyTabContent implements TabContentFactory {
        private final Context mContext;

        EmptyTabContent(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    private Context mContext;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    private OnTabChangeListener mOnTabChangeListener;
    /**
     * The tab whose fragment is currently shown. It stays null until the first switch, which lets
     * addTab tell that nothing is displayed yet.
     */
    private TabInfo mLastTab;
    /**
     * While false, switching is deferred and onAttachedToWindow performs it.
     */
    private boolean mAttached;

    public FragmentTabHostSaveInstance(Context context) {
        super(context, null);
    }

    public FragmentTabHostSaveInstance(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        // The TabWidget and tabcontent must exist before super.setup(), which looks them up by
        // these ids and throws if the tab widget is missing.
        ensureHierarchy(context);
        super.setup();
        mContext = context;
        mFragmentManager = manager;
        mContainerId = containerId;
        // Makes this class the TabHost listener. The overridden setOnTabChangedListener stores a
        // caller's listener separately, so it cannot replace this one, and onTabChanged forwards
        // each change to it.
        super.setOnTabChangedListener(this);
        // 已经在窗口上时（先 attach 后 setup），之后加的标签立即生效
        mAttached = isAttachedToWindow();
    }

    /** 布局里没有 TabWidget / tabcontent 时补上 */
    private void ensureHierarchy(Context context) {
        if (findViewById(android.R.id.tabs) != null) {
            return;
        }
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        addView(ll, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TabWidget tw = new TabWidget(context);
        tw.setId(android.R.id.tabs);
        tw.setOrientation(TabWidget.HORIZONTAL);
        ll.addView(tw, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));
        FrameLayout fl = new FrameLayout(context);
        fl.setId(android.R.id.tabcontent);
        // The tabcontent is zero-size because pages are added to containerId instead.
        ll.addView(fl, new LinearLayout.LayoutParams(0, 0, 0));
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        mOnTabChangeListener = l;
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new EmptyTabContent(mContext));
        String tag = tabSpec.getTag();
        TabInfo info = new TabInfo(tag, clss, args);
        if (mAttached) {
            // 已恢复的 Fragment 先藏起来，等选中时再显示
            info.fragment = mFragmentManager.findFragmentByTag(tag);
            if (info.fragment != null && !info.fragment.isHidden()) {
                mFragmentManager.beginTransaction().hide(info.fragment).commit();
            }
        }
        mTabs.add(info);
        // Counts are taken before super.addTab so the code can detect where the new indicator
        // ended up.
        int childCount = getChildCount();
        TabWidget tabWidget = getTabWidget();
        int tabCount = tabWidget == null ? 0 : tabWidget.getTabCount();
        addTab(tabSpec);
        if (tabWidget != null && tabWidget.getTabCount() == tabCount && getChildCount() == childCount + 1) {
            // 某些 TabHost 实现（如单元测试环境里的）把标签按钮直接加在 TabHost 上，挪回 TabWidget
            View indicator = getChildAt(childCount);
            removeView(indicator);
            tabWidget.addView(indicator);
        }
        if (mAttached && mLastTab == null && tag.equals(getCurrentTabTag())) {
            // 第一个标签没有触发 onTabChanged 时，在这里显示它
            FragmentTransaction ft = doTabChanged(tag, null);
            if (ft != null) {
                ft.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public TabWidget getTabWidget() {
        return (TabWidget) findViewById(android.R.id.tabs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mFragmentManager == null) {
            return;
        }
        String currentTag = getCurrentTabTag();
        FragmentTransaction ft = null;
        for (TabInfo tab : mTabs) {
            tab.fragment = mFragmentManager.findFragmentByTag(tab.tag);
            // A visible restored fragment of another tab is hidden, and the current tab's visible
            // fragment becomes mLastTab so that doTabChanged does not add it again. Example: with
            // tabs A and B, B current and both restored visible, A is hidden, mLastTab is B, and
            // the transaction holds only that hide.
            if (tab.fragment != null && !tab.fragment.isHidden()) {
                if (tab.tag.equals(currentTag)) {
                    mLastTab = tab;
                } else {
                    if (ft == null) {
                        ft = mFragmentManager.beginTransaction();
                    }
                    ft.hide(tab.fragment);
                }
            }
        }
        mAttached = true;
        // The switch joins the same transaction as the hides. If the current tab had no restored
        // fragment, it is instantiated and added here.
        ft = doTabChanged(currentTag, ft);
        if (ft != null) {
            // commitAllowingStateLoss commits even after the activity saved its state; a change
            // made then is missing from that saved state.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        // While the view is detached no fragment changes; the caller's listener still hears every
        // change.
        if (mAttached) {
            FragmentTransaction ft = doTabChanged(tabId, null);
            if (ft != null) {
                ft.commitAllowingStateLoss();
            }
        }
        if (mOnTabChangeListener != null) {
            mOnTabChangeListener.onTabChanged(tabId);
        }
    }

    private FragmentTransaction doTabChanged(String tabId, FragmentTransaction ft) {
        TabInfo newTab = null;
        // The loop has no break, so with duplicate tags the last matching tab wins.
        for (TabInfo tab : mTabs) {
            if (tab.tag.equals(tabId)) {
                newTab = tab;
            }
        }
        // For an unknown tag or the tab already shown, the passed transaction is returned
        // unchanged, possibly null, so callers commit only when it is non-null.
        if (newTab == null || mLastTab == newTab) {
            return ft;
        }
        if (ft == null) {
            ft = mFragmentManager.beginTransaction();
        }
        if (mLastTab != null && mLastTab.fragment != null) {
            ft.hide(mLastTab.fragment);
        }
        // A tab registered with a null class shows no page, yet it still becomes mLastTab, so the
        // previous page stays hidden.
        if (newTab.clss != null) {
            if (newTab.fragment == null) {
                // The fragment is added under the tab tag so that findFragmentByTag finds it again
                // after a restore.
                newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
                ft.add(mContainerId, newTab.fragment, newTab.tag);
            } else {
                ft.show(newTab.fragment);
            }
        }
        mLastTab = newTab;
        return ft;
    }
}
