/*
 * Robolectric tests of the home screen and the pages it leads to: the hot, follows and newest
 * tabs, the bind-phone banner, previews, search and user homepages. Each test first sets up data
 * with post calls to the server (new users, approved anchors, live sessions and replays), then
 * builds the real activities and drives them with clicks, touches and idle time. settle advances
 * the clock in 100 ms steps until a condition holds, because lists and banners arrive in later
 * replies. started takes the next launched activity from the queue, so each click that opens a
 * screen is matched by one started or next call, in order. A test that starts a live session ends
 * it in finally, so later tests do not see that anchor live.
 */
package com.telnozo.starfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.base.live.data.MsgBeanChat;
import com.base.live.data.RoomBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.banner.ShowImageFragment;
import com.telnozo.starfactory.chip.ui.ActivityWebDetail;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.main.ui.ActivitySplash;
import com.telnozo.starfactory.notice.ActivityNoticeMore;
import com.telnozo.starfactory.search.ActivitySearch;
import com.telnozo.starfactory.search.FragmentSearchUser;
import com.telnozo.starfactory.search.FragmentSearchVideo;
import com.telnozo.starfactory.show.model.ShowEntry;
import com.telnozo.starfactory.show.ui.ActivityHerald;
import com.telnozo.starfactory.show.ui.ActivityShowTrailer;
import com.telnozo.starfactory.show.ui.ActivityShowTrailerNomal;
import com.telnozo.starfactory.show.ui.FragmentAttentionList;
import com.telnozo.starfactory.show.ui.FragmentNewList;
import com.telnozo.starfactory.show.ui.FragmentShow;
import com.telnozo.starfactory.show.ui.FragmentShowlist;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtil;
import com.telnozo.starfactory.user.model.UserModel;
import com.telnozo.starfactory.user.ui.ActivityPersonalHomepage;
import com.telnozo.starfactory.user.ui.ActivityUserModify;
import com.telnozo.starfactory.v1.config.PhoneInfoConfig;
import com.telnozo.starfactory.v1.activity.main.ActivityMain;
import com.telnozo.starfactory.v1.activity.room.ActivityLiveRoom;
import com.telnozo.starfactory.v1.activity.room.ActivityRecordRoom;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HomeTest extends AppTestBase {

    /** The user id of a phone's account on the backend stand-in. */
    static String idOf(String phone) throws Exception {
        // Takes the first "id":"digits" pair from the login reply; the assertion fails the test if
        // the reply holds none.
        Matcher m = Pattern.compile("\"id\":\"(\\d+)\"")
                .matcher(post("bcs/user/login", "type=2&id=" + phone + "&password=123456"));
        assertTrue(m.find());
        return m.group(1);
    }

    /** A new anchor (its application approved) with the given number of replays: {id, nickname}. */
    static String[] anchor(int replays) throws Exception {
        String phone = newUser();
        String id = idOf(phone);
        // Only the id varies in the application; the other form fields are fixed values.
        post("bcs/anchor/apply", "id=" + id + "&realname=A&phone=1&idCard=1");
        for (int i = 0; i < replays; i++) {
            // Each start and end pair leaves one replay, so anchor(21) gives 21 replays.
            post("bcs/anchor/live/start", "id=" + id);
            Thread.sleep(2);
            post("bcs/anchor/live/end", "id=" + id);
        }
        // The nickname is "u" plus the phone from its eighth character on, the same rule ChatTest
        // checks on the homepage.
        return new String[] {id, "u" + phone.substring(7)};
    }

    static ActivityMain home() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Half a second of idle time lets the tabs attach and the first replies arrive before the
        // test looks at them.
        idleFor(500);
        return main;
    }

    static FragmentShow show(ActivityMain main) {
        // The show fragment is looked up by the tag "zhibo" it was added with.
        return (FragmentShow) main.getSupportFragmentManager().findFragmentByTag("zhibo");
    }

    static <T extends Fragment> T tab(Fragment parent, Class<T> type) {
        return tab(parent.getChildFragmentManager(), type);
    }

    static <T extends Fragment> T tab(FragmentActivity parent, Class<T> type) {
        return tab(parent.getSupportFragmentManager(), type);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(FragmentManager manager, Class<T> type) {
        // Returns the first fragment of the type; with none, it throws an AssertionError that
        // names the type.
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static ListView list(Fragment f) {
        return ((PullToRefreshListView) f.getView().findViewById(R.id.listview)).getRefreshableView();
    }

    static BaseAdapter rows(ListView list) {
        // The pull-to-refresh list wraps its adapter with header and footer views. Unwrapping
        // gives only the data rows, so counts and positions refer to data rows alone.
        return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Moves time until the condition holds (list replies, the pull header's animation). */
    static boolean settle(BooleanSupplier condition) {
        // Each check idles 100 ms before it runs, so even a condition that already holds moves
        // time forward; settle(() -> true) advances the clock once.
        return waitFor(() -> {
            idleFor(100);
            return condition.getAsBoolean();
        });
    }

    static Intent started(Activity from, Class<?> type) {
        // getNextStartedActivity removes the intent from the queue. A null intent is compared as
        // null against the class name, so the assertion fails with both names shown.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Hot tab: its first page holds the live rooms; a card opens the room, the avatar the homepage. */
    @Test
    public void hotRowsOpenTheLiveRoomAndTheHomepage() throws Exception {
        String[] anchor = anchor(0);
        String live = anchor[0];
        // Starting the session puts the anchor in the hot tab's live list.
        post("bcs/anchor/live/start", "id=" + live);
        try {
            signIn(newUser());
            ActivityMain main = home();
            FragmentShowlist hot = tab(show(main), FragmentShowlist.class);
            // Item 1 of the pager is the hot tab, which the home screen opens on.
            assertEquals(1, ((ViewPager) show(main).getView().findViewById(R.id.pager)).getCurrentItem());
            ListView list = list(hot);
            assertTrue(settle(() -> row(list, anchor[1]) != null));
            View row = row(list, anchor[1]);

            row.findViewById(R.id.cardview).performClick();
            // The live room gets the anchor's room as a RoomBean whose id equals the anchor's user
            // id.
            RoomBean room = (RoomBean) started(main, ActivityLiveRoom.class).getSerializableExtra("roombean");
            assertEquals(Long.parseLong(live), room.id);
            row.findViewById(R.id.iv_live_userprofile).performClick();
            assertEquals(live, started(main, ActivityPersonalHomepage.class).getStringExtra("Userid"));

            // the banners come in a reply of their own
            assertTrue(settle(() -> hot.getChildFragmentManager().getFragments().stream()
                    .anyMatch(ShowImageFragment.class::isInstance)));
            Fragment banner = tab(hot, ShowImageFragment.class);
            banner.getView().performClick();
            // The first banner opens a web page whose url ends with /web/banner/1100/0.
            assertTrue(started(main, ActivityWebDetail.class).getStringExtra("url").endsWith("/web/banner/1100/0"));
        } finally {
            post("bcs/anchor/live/end", "id=" + live);
        }
    }

    /** Follows tab: empty, its link goes to the newest tab; then the replays of a followed anchor, page by page. */
    @Test
    public void followsTabShowsTheEmptyLinkThenReplaysPageByPage() throws Exception {
        // 21 replays: enough to fill the first page with 20 and leave one for the second.
        String[] anchor = anchor(21);
        String me = signIn(newUser()).result.id;
        ActivityMain main = home();
        ViewPager pager = show(main).getView().findViewById(R.id.pager);
        FragmentAttentionList follows = tab(show(main), FragmentAttentionList.class);
        pager.setCurrentItem(0);
        View empty = follows.getView().findViewById(R.id.ll_show_no_attention);
        // With nothing followed, the empty block is shown.
        assertTrue(settle(() -> empty.getVisibility() == View.VISIBLE));
        follows.getView().findViewById(R.id.tv_show_go).performClick();
        // The empty block's link moves the pager to item 2, the newest tab.
        assertTrue(settle(() -> pager.getCurrentItem() == 2));

        post("bcs/user/focus", "id=" + me + "&focusId=" + anchor[0]);
        pager.setCurrentItem(0); // the tab reloads itself when shown while it holds nothing
        ListView list = list(follows);
        // the "nobody is live" row, then the replays two by two: 20 of them on the first page
        assertTrue(settle(() -> rows(list).getCount() == 11));
        assertEquals(View.GONE, empty.getVisibility());
        scrollToEnd(list);
        // Reaching the end loads the second page, whose single replay adds a 12th row.
        assertTrue(settle(() -> rows(list).getCount() == 12));

        View replay = row(list, anchor[1]);
        replay.findViewById(R.id.cv_item).performClick();
        // The replay opens the record room with a RoomBean whose id equals the anchor's id.
        RoomBean room = (RoomBean) started(main, ActivityRecordRoom.class).getSerializableExtra("roombean");
        assertEquals(Long.parseLong(anchor[0]), room.id);
    }

    /** A user signed in without a phone (QQ) sees the bind-phone banner: it opens the binding, its cross hides it. */
    @Test
    public void bindPhoneBannerForAUserWithoutPhone() {
        // A third-party login with an empty phone gives a user whose home screen shows the bind
        // banner.
        UserModel qq = UserUtil.loginFromQQWeixin("4", "qq" + System.nanoTime(), "1", "", "qq user");
        UserManager.getInstance().updateUserInfo(qq.result);
        PhoneInfoConfig.token = qq.result.token;
        ActivityMain main = home();
        View banner = show(main).getView().findViewById(R.id.rl_show_bound_phone);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        // The banner opens the modify screen with param_type 9, the same value the chat's bind
        // dialog uses.
        assertEquals(9, started(main, ActivityUserModify.class).getIntExtra("param_type", 0));
        show(main).getView().findViewById(R.id.iv_show_close).performClick();
        assertEquals(View.GONE, banner.getVisibility());
    }

    /** Newest tab's preview header → the previews → one preview, shared through the share stand-in. */
    @Test
    public void previewsFromTheNewestTab() throws Exception {
        signIn(newUser());
        ActivityMain main = home();
        ((ViewPager) show(main).getView().findViewById(R.id.pager)).setCurrentItem(2);
        View heralds = tab(show(main), FragmentNewList.class).getView().findViewById(R.id.rl_herald);
        // The preview header shows the count of upcoming previews once its reply arrives.
        assertTrue(settle(() -> texts(heralds).contains("3 upcoming shows")));
        heralds.performClick();
        ActivityHerald previews = next(main, ActivityHerald.class);
        ListView list = ((PullToRefreshListView) previews.findViewById(R.id.lv_herald_list)).getRefreshableView();
        assertTrue(settle(() -> row(list, "Coming up: Kai") != null));
        row(list, "Coming up: Kai").findViewById(R.id.rl_item).performClick();

        ActivityShowTrailer preview = next(previews, ActivityShowTrailer.class);
        View page = preview.findViewById(android.R.id.content);
        assertTrue(texts(page).containsAll(List.of("Kai", "Coming up: Kai", "Kai goes live soon")));
        preview.findViewById(R.id.ib_share).performClick();
        // The share board is the latest popup window; its first child is the grid of platforms,
        // and item 0 is the first platform. The test then checks the toast that follows.
        ViewGroup board = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        GridView platforms = (GridView) board.getChildAt(0);
        platforms.performItemClick(null, 0, 0);
        assertTrue(settle(() -> "WEIXIN 分享失败啦".equals(ShadowToast.getTextOfLatestToast())));

        // the older entries' preview (JumpMethod.jumpToShowDetai; nothing in the program calls it)
        ShowEntry.Entry old = new ShowEntry.Entry();
        // onlive 0 and the uid and title are the only fields set; the older preview page shows the
        // title.
        old.uid = "10002";
        old.title = "Kai's first show";
        old.onlive = 0;
        JumpMethod.jumpToShowDetai(preview, old);
        View oldPage = next(preview, ActivityShowTrailerNomal.class).findViewById(android.R.id.content);
        assertTrue(texts(oldPage).containsAll(List.of("Upcoming show", "Kai's first show")));
    }

    /** Search from home's search button: the empty-word hint, a category, a name with its counts, follow and play. */
    @Test
    public void searchFromHome() throws Exception {
        String[] anchor = anchor(1);
        String me = signIn(newUser()).result.id;
        // through the splash, which loads the init config that holds the categories
        ActivityMain main = next(Robolectric.buildActivity(ActivitySplash.class).setup().get(), ActivityMain.class);
        idleFor(500);
        show(main).getView().findViewById(R.id.ib_menu).performClick();
        ActivitySearch search = next(main, ActivitySearch.class);
        search.findViewById(R.id.ib_search).performClick();
        // Searching with an empty word only shows a hint toast.
        assertEquals(search.getString(R.string.st_hmm_text61_1), ShadowToast.getTextOfLatestToast());

        RecyclerView categories = search.findViewById(R.id.recycle_categories);
        assertTrue(settle(() -> texts(categories).contains("Dance")));
        // Child 1 is the second category view, "Dance". Picking it fills the search box and hides
        // the category panel.
        categories.getChildAt(1).performClick();
        EditText word = search.findViewById(R.id.et_search);
        assertEquals("Dance", word.getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.ll_cagegory).getVisibility());
        View noUser = tab(search, FragmentSearchUser.class).getView().findViewById(R.id.tv_search_no_content);
        View noVideo = tab(search, FragmentSearchVideo.class).getView().findViewById(R.id.tv_search_no_content);
        // Both result tabs show their no-content view for "Dance", because no user or video
        // matches it.
        assertTrue(settle(() -> noUser.getVisibility() == View.VISIBLE && noVideo.getVisibility() == View.VISIBLE));

        word.setText(anchor[1]);
        search.findViewById(R.id.ib_search).performClick();
        View tabs = search.findViewById(R.id.indicator);
        // The tab titles carry their counts, one user and one video for the anchor's nickname.
        assertTrue(settle(() -> texts(tabs).containsAll(List.of("用户 (1)", "视频 (1)"))));
        ListView users = list(tab(search, FragmentSearchUser.class));
        row(users, anchor[1]).findViewById(R.id.tv_search_attention).performClick();
        assertTrue(settle(() -> search.getString(R.string.st_hmm_text4073).equals(ShadowToast.getTextOfLatestToast())));
        // The follow from the search row is confirmed on the server with retcode 1.
        assertTrue(post("bcs/user/isfocus", "id=" + me + "&focusId=" + anchor[0]).contains("\"retcode\":1"));

        ListView videos = list(tab(search, FragmentSearchVideo.class));
        row(videos, anchor[1]).findViewById(R.id.ll_item).performClick();
        RoomBean replay = (RoomBean) started(search, ActivityRecordRoom.class).getSerializableExtra("roombean");
        // The video row opens the anchor's replay in the record room with the anchor's id.
        assertEquals(Long.parseLong(anchor[0]), replay.id);
    }

    /** An anchor's homepage from its avatar in the hot tab: profile, live banner, follow and unfollow, report, message, videos, info. */
    @Test
    public void homepageFromAHotRow() throws Exception {
        String[] anchor = anchor(1);
        // The sign and address set here are what the homepage and its info view are checked
        // against.
        post("bcs/user/modify", "id=" + anchor[0] + "&sign=Sings+every+night&addr=Foshan");
        post("bcs/anchor/live/start", "id=" + anchor[0]);
        try {
            String me = signIn(newUser()).result.id;
            ActivityMain main = home();
            ListView hot = list(tab(show(main), FragmentShowlist.class));
            assertTrue(settle(() -> row(hot, anchor[1]) != null));
            row(hot, anchor[1]).findViewById(R.id.iv_live_userprofile).performClick();
            ActivityPersonalHomepage page = next(main, ActivityPersonalHomepage.class);
            View root = page.findViewById(android.R.id.content);
            View live = page.findViewById(R.id.ll_personal_live);
            Button follow = page.findViewById(R.id.btn_personal_focus);
            // the page has loaded, the follow state too (a late answer would undo the follow below)
            assertTrue(settle(() -> texts(root).containsAll(List.of(anchor[1] + "的主页", "Sings every night"))
                    && live.getVisibility() == View.VISIBLE && nothingLoading()));
            live.performClick();
            started(page, ActivityLiveRoom.class);

            follow.performClick();
            TextView fans = page.findViewById(R.id.iv_personal_fans);
            // Following raises the fan count from 0 to 1; unfollowing brings it back to 0, and the
            // button label switches each time.
            assertTrue(settle(() -> "1".equals(fans.getText().toString())));
            assertEquals(page.getString(R.string.st_hmm_text4071), follow.getText().toString());
            assertTrue(post("bcs/user/isfocus", "id=" + me + "&focusId=" + anchor[0]).contains("\"retcode\":1"));
            follow.performClick();
            assertTrue(settle(() -> "0".equals(fans.getText().toString())));
            assertEquals(page.getString(R.string.st_hmm_text4167), follow.getText().toString());

            page.findViewById(R.id.tv_right_item1).performClick();
            // The report menu is the latest popup; clicking its first reason sends the report.
            ListView reasons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    .getContentView().findViewById(R.id.listview);
            reasons.performItemClick(null, 0, 0);
            assertTrue(settle(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast())));

            page.findViewById(R.id.btn_personal_msg).performClick();
            Intent chat = started(page, ActivityNoticeMore.class);
            // The message button opens a chat whose bean carries the anchor's user id.
            assertEquals(Long.parseLong(anchor[0]), ((MsgBeanChat) chat.getSerializableExtra("PARAM_BEAN")).userId);

            ListView videos = ((PullToRefreshListView) page.findViewById(R.id.listview)).getRefreshableView();
            assertTrue(settle(() -> row(videos, anchor[1]) != null));
            row(videos, anchor[1]).findViewById(R.id.cv_item).performClick();
            started(page, ActivityRecordRoom.class);
            page.findViewById(R.id.tv_personal_data).performClick();
            // The info view reuses the same list, so the row with the address "Foshan" shows that
            // it switched.
            assertTrue(settle(() -> row(videos, "Foshan") != null));
        } finally {
            post("bcs/anchor/live/end", "id=" + anchor[0]);
        }
    }

    /** On one's own homepage (as the user tab opens it) follow and message only say why not. */
    @Test
    public void ownHomepageRefusesFollowAndMessage() throws Exception {
        String me = signIn(newUser()).result.id;
        ActivityPersonalHomepage page = Robolectric.buildActivity(ActivityPersonalHomepage.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityPersonalHomepage.class).putExtra("Userid", me))
                .setup().get();
        page.findViewById(R.id.btn_personal_focus).performClick();
        assertEquals(page.getString(R.string.st_hmm_text4228), ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.btn_personal_msg).performClick();
        assertEquals(page.getString(R.string.st_hmm_text4285), ShadowToast.getTextOfLatestToast());
        // One settle step gives a delayed start time to occur, so the null check below also covers
        // late launches.
        settle(() -> true);
        assertNull(shadowOf(page).getNextStartedActivity());
        // totalCount 0 shows that the refused follow never reached the server.
        assertTrue(post("bcs/user/focus/list", "id=" + me).contains("\"totalCount\":0"));
    }

    /** Scrolls a list to its end as a finger does: the list reports the end once the scroll stops. */
    static void scrollToEnd(ListView list) {
        // Jumps to count minus two, which is close to the end because the count includes the
        // header and footer.
        list.setSelection(list.getCount() - 2);
        idleFor(100);
        long t = SystemClock.uptimeMillis();
        int x = list.getWidth() / 2;
        int y = list.getHeight() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves of 20 px each, 100 ms apart, drag the list up by 100 px in all. The finger
        // lifts at t+600, after which the scroll stops and the list reports its end.
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - 100, 0));
    }

    /** The list row (as the adapter makes it) that shows the given text, or null. */
    static View row(ListView list, String text) {
        BaseAdapter adapter = rows(list);
        for (int i = 0; i < adapter.getCount(); i++) {
            // A fresh row is built for each position; the search runs from the top and returns the
            // first row whose texts include the given text.
            View row = adapter.getView(i, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        return null;
    }
}
