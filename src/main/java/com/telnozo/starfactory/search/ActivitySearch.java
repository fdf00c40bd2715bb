/*
 * Runs a search screen made of a keyword box, a three-column grid of tag categories read from the
 * init parameter "tags", and a two-tab pager of result fragments. A search starts from the IME
 * send or Enter key, the search button, or a category tap. Each of these goes through
 * preparedSearch, which hides the keyboard and the category panel and passes the keyword to
 * TabPagerAdapter.refreshData. refreshData forwards it to whichever result fragments the adapter
 * currently holds. Those fragments report total counts back through searchNumber, which rewrites
 * the matching tab label.
 */
package com.telnozo.starfactory.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.base.SwipeBackActivityBase;
import com.telnozo.starfactory.listener.ISearchNumberListener;
import com.telnozo.starfactory.logic.InitParam;
import com.telnozo.starfactory.show.model.ShowModelBCS;
import com.viewpagerindicator.IcsLinearLayout;
import com.viewpagerindicator.TabPageIndicator;

import java.util.List;

public class ActivitySearch extends SwipeBackActivityBase implements View.OnClickListener,
        ISearchNumberListener{

    private RelativeLayout ll_cagegory;
    private EditText et_search;
    private ImageButton ib_close;
    private String[] catogories;
    private SearchCategoryAdapter searchCategoryAdapter;
    private TabPagerAdapter tabPagerAdapter;
    private ViewPager pager;
    /**
     * Array order fixes the tab positions: index 0 is the user-result page and index 1 the video
     * page. getCount returns this length, so the pager has two pages, and searchNumber later
     * overwrites these labels.
     */
    private String[] SHOW_TYPES = new String[] { "用户 (0)", "视频 (0)" };
    private TabPageIndicator tabIndicator;
    private  List<ShowModelBCS.Model.Entry> showEntries;
    private int pageIndex = 0;
    private int pageSize = 20;
    private boolean isLoadMore = false;
    private boolean hasMore = true;
    private boolean isVisiable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_search);
        initTitle();
        initViews();
    }


    private void initViews() {
        ImageButton ib_search = (ImageButton) findViewById(R.id.ib_search);
        ib_search.setOnClickListener(this);
        ib_close = (ImageButton) findViewById(R.id.ib_close);
        ib_close.setOnClickListener(this);

        et_search = (EditText)findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean ret = false;
                // IME actions can arrive with a null KeyEvent, so the event is null-checked before
                // its key code is read. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || ((keyEvent != null) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    // The text is passed untrimmed, so only a completely empty box reaches the
                    // empty-keyword toast in preparedSearch.
                    preparedSearch(et_search.getText().toString());
                    ret = true;
                }
                return ret;
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button is shown only when the trimmed text is non-empty; a box holding
                // just "  " keeps it hidden.
                String searText = et_search.getText().toString().trim();
                if("".equals(searText)){
                    ib_close.setVisibility(View.GONE);
                }else{
                    ib_close.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ll_cagegory = (RelativeLayout) findViewById(R.id.ll_cagegory);
        //关键字分类
        catogories = null;
        // Tags arrive as one comma-separated string, so "a,b,c" yields three categories. A null or
        // empty value leaves catogories null, and that null is what the adapter receives.
        String keyValue = InitParam.getInstance().loadInitParamsValue("tags");
        if (keyValue != null && !"".equals(keyValue)) {
            catogories = keyValue.split(",");
        }

        RecyclerView recycle_categories = (RecyclerView) findViewById(R.id.recycle_categories);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycle_categories.setLayoutManager(new GridLayoutManager(mContext, 3));
        searchCategoryAdapter = new SearchCategoryAdapter(mContext, catogories, cagegoryClickListener);
        recycle_categories.setAdapter(searchCategoryAdapter);

        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(tabPagerAdapter);
        // A limit of 3 is more than the two pages, so once both fragments exist the pager keeps
        // both alive, and refreshData can reach both of them.
        pager.setOffscreenPageLimit(3);
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        // The indicator builds its tab views from the adapter's getPageTitle; searchNumber depends
        // on that view layout.
        tabIndicator.setViewPager(pager);
        tabIndicator.setCurrentItem(0);
    }

    private void initTitle() {
        TextView tv_back =(TextView) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.st_hmm_text60));
        TextView tv_search_cancel = (TextView) findViewById(R.id.tv_search_cancel);
        tv_search_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_search:
                preparedSearch(et_search.getText().toString());
                break;
            case R.id.ib_close:
                // Emptying the text fires the TextWatcher, which hides ib_close. The category
                // panel comes back, but the result pages keep their last results.
                et_search.setText("");
                ll_cagegory.setVisibility(View.VISIBLE);
                break;
        }
    }
    /**
     * An empty keyword only shows a toast. Otherwise the keyboard and the category panel are
     * hidden before the keyword goes to the result fragments.
     */
    private void preparedSearch(String keyWords){

        if ("".equals(keyWords)) {
            Toast.makeText(mContext, getString(R.string.st_hmm_text61_1), Toast.LENGTH_SHORT).show();
        } else {
            hideInputMethod(et_search);
            ll_cagegory.setVisibility(View.GONE);
            tabPagerAdapter.refreshData(keyWords);
        }
    }

    private void hideInputMethod(View view) {
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 分类点击
     */
    ISearchClickListener cagegoryClickListener = new ISearchClickListener() {
        @Override
        public void clickCategory(String cate) {
            // Setting the text triggers the TextWatcher, so the clear button appears, and the
            // cursor is moved to the end before the search runs.
            et_search.setText(cate);
            if (!TextUtils.isEmpty(cate)) {
                et_search.setSelection(cate.length());
            }
            preparedSearch(cate);
        }

        @Override
        public void clickSearchContenItem(ShowModelBCS.Model.Entry entry) {

        }

    };

    /**
     * The type selects both the label and the tab: 0 is users, 1 is videos, and any other value
     * gives an empty title. The indicator's first child is taken as the row of tab TextViews,
     * indexed by type.
     */
    @Override
    public void searchNumber(int type, int number) {
        String title = "";
        if (type == 0) {
            title = "用户 (" + number + ")";
        } else if (1 == type) {
            title = "视频 (" + number + ")";
        }
        ((TextView) ((IcsLinearLayout) tabIndicator.getChildAt(0)).getChildAt(type)).setText(title);
    }

    /**
     * Holds references to the live result fragments so that refreshData can push a new keyword
     * into them.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private FragmentSearchUser fragmentSearchUser;
        private FragmentSearchVideo fragmentSearchVideo;
        @Override
        public Fragment getItem(int i) {
            // Position 0 gets the user fragment and any other position the video fragment. Each
            // one is created with this activity as its count listener.
            if(i == 0){
                fragmentSearchUser = FragmentSearchUser.newInstance(ActivitySearch.this);
                return fragmentSearchUser;
            }else{
                fragmentSearchVideo = FragmentSearchVideo.newInstance(ActivitySearch.this);
                return fragmentSearchVideo;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // When pages are restored from saved state, FragmentStatePagerAdapter can return an
            // existing fragment without calling getItem, so the references are captured again
            // here.
            Object item = super.instantiateItem(container, position);
            if (item instanceof FragmentSearchUser) {
                fragmentSearchUser = (FragmentSearchUser) item;
            } else if (item instanceof FragmentSearchVideo) {
                fragmentSearchVideo = (FragmentSearchVideo) item;
            }
            return item;
        }

        /**
         * A fragment that has not been created yet is skipped and does not receive this keyword.
         */
        public void refreshData(String key){
            if(fragmentSearchUser!=null){
                fragmentSearchUser.setKeyWords(key);
            }
            if(fragmentSearchVideo!=null){
                fragmentSearchVideo.setKeyWords(key);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever
            // notifyDataSetChanged runs, so those pages are destroyed and rebuilt.
            return POSITION_NONE;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return SHOW_TYPES[position];
        }

        @Override
        public int getCount() {
            return SHOW_TYPES == null ? 0 : SHOW_TYPES.length;
        }
    }


    /**
     * clickCategory is the callback given to SearchCategoryAdapter for category taps; it fills the
     * box and runs the search.
     */
    public interface ISearchClickListener {
        void clickCategory(String cate);
        void clickSearchContenItem(ShowModelBCS.Model.Entry entry);
    }
}
