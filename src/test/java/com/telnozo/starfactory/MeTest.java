/*
 * Drives the signed-in user's own screens under Robolectric and checks every change against the
 * server with post, not only in the views. Each test makes a fresh user with newUser, signs in,
 * then reaches a screen either through the "me" tab of ActivityMain or by building the activity
 * with the extras its caller would pass. It then acts on the views and uses waitFor to wait for
 * the screen to finish, a row to appear or a toast before it queries the server. The helpers read
 * rows of pull-to-refresh lists, drag wheel pickers with synthetic touch events and call the
 * list's private refresh listener by reflection. ActivityUserModify copies the user that
 * UserManager holds, so modify works only after signIn.
 */
package com.telnozo.starfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.base.player.films.ActivityLivePlayer;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.pesonalmovie.MovieListModel;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.user.model.UserModel;
import com.telnozo.starfactory.user.ui.ActivityAccountSafety;
import com.telnozo.starfactory.user.ui.ActivityAddress;
import com.telnozo.starfactory.user.ui.ActivityFansAndFocus;
import com.telnozo.starfactory.user.ui.ActivityModifyPhoneVerify;
import com.telnozo.starfactory.user.ui.ActivityMovieTicket;
import com.telnozo.starfactory.user.ui.ActivityPersonalData;
import com.telnozo.starfactory.user.ui.ActivitySetting;
import com.telnozo.starfactory.user.ui.ActivityUserInfoJump;
import com.telnozo.starfactory.user.ui.ActivityUserModify;
import com.telnozo.starfactory.v1.activity.main.ActivityMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Calendar;

/** The "me" tab (home, tab 2) and the user's own screens: profile, fans and follows, videos, tickets. */
public class MeTest extends AppTestBase {

    /** Home, tab 2: the "me" tab of the signed-in user. */
    private static ActivityMain openMe() {
        // setup() takes the activity through create, start and resume, so the tab widget and its
        // children exist before the click.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        TabHost tabs = (TabHost) main.findViewById(R.id.tabHost);
        // Child 2 is the third tab. idleFor(100) runs before returning so the work that the click
        // posted has time to run.
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        idleFor(100);
        return main;
    }

    /**
     * Casts to TextView, so the id must name a TextView; an id absent from the layout ends in a
     * NullPointerException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the user as the server holds it, from the result field of the info reply. Checked
     * exceptions are rethrown as AssertionError so the helper can run inside the lambdas given to
     * waitFor, which cannot throw them.
     */
    private static UserInfo serverUser(String id) {
        try {
            return new Gson().fromJson(post("bcs/user/info", "id=" + id), UserModel.class).result;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** ActivityUserModify as FragmentPersonDataMe opens it. */
    private static ActivityUserModify modify(int type) {
        // The extras mirror what the profile screen sends: the type picks which field the screen
        // edits, and the user is the one UserManager holds at this moment.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityUserModify.class);
        intent.putExtra("param_type", type);
        intent.putExtra("param_user", UserManager.getInstance().getUserInfo());
        return Robolectric.buildActivity(ActivityUserModify.class, intent).setup().get();
    }

    /**
     * Looks only at the latest toast, so a later toast with other text makes this false even if
     * the wanted one was shown.
     */
    private static boolean toast(Activity a, int text) {
        return a.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * The right-hand title button saves. The save counts as done only once the activity finishes;
     * if waitFor gives up, it returns false and the assertion fails.
     */
    private static void save(ActivityUserModify modify) {
        modify.findViewById(R.id.tv_right_item1).performClick();
        assertTrue(waitFor(modify::isFinishing));
    }

    /** A slow drag down by dy pixels on a wheel, then the finger lifted. */
    private static void drag(View wheel, int dy) {
        // The finger goes down at y 0 and moves to dy after 100 ms. The second move repeats dy
        // about 4.9 s later, so at the lift the finger has been still and the wheel has no speed
        // to fling with.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 10, dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 5000, MotionEvent.ACTION_MOVE, 10, dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 5000, MotionEvent.ACTION_UP, 10, dy, 0));
        for (int i = 0; i < 30; i++) { // the frames that draw the wheel move it to its row
            idleFor(20);
            wheel.computeScroll();
        }
    }

    /**
     * Logs in through the server with the password 123456 used for new users, not through the
     * login screen, and returns the user's id.
     */
    private static String idOf(String phone) throws Exception {
        return new Gson().fromJson(post("bcs/user/login", "type=2&id=" + phone + "&password=123456"),
                UserModel.class).result.id;
    }

    private static boolean follows(String id, String focusId) throws Exception {
        // The test is inverted: true when the reply lacks "retcode":0. Any reply without that
        // text, an error included, counts as following.
        return !post("bcs/user/isfocus", "id=" + id + "&focusId=" + focusId).contains("\"retcode\":0");
    }

    private static int rows(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        // The adapter count includes the pull-to-refresh header and footer views, so they are
        // subtracted; for example, 52 items with one header and one footer give 50 rows.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The row holding the text, after the list has laid out its items. */
    private static View row(PullToRefreshListView list, String text) {
        ListView lv = list.getRefreshableView();
        // populateItems makes the list create child views from its adapter. Only those children
        // are searched, so a row that gets no child view gives null.
        shadowOf(lv).populateItems();
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (texts(lv.getChildAt(i)).contains(text)) {
                return lv.getChildAt(i);
            }
        }
        return null;
    }

    /** Clicks the view of the tree that shows the text. */
    private static boolean click(View root, String text) {
        // Depth first, the first TextView whose text equals the given text exactly is clicked.
        // performClick is true only if a click listener ran; otherwise the search goes on with the
        // next siblings.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (click(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The user pulls the list up at its end (the library keeps the listener to itself). */
    @SuppressWarnings("unchecked")
    private static void pullUp(PullToRefreshListView list) throws Exception {
        // Calling the listener directly skips the pull gesture. The cast and call assume the
        // screen registered an OnRefreshListener2 on this list.
        Field f = PullToRefreshBase.class
                .getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list))
                .onPullUpToRefresh(list);
    }

    @Test
    public void meTabShowsTheUserAndLeadsToSettings() throws Exception {
        // The fan, a second fresh user, follows this user through the server first, so the fans
        // count should read 1. The nickname is "u" plus the phone from index 7; for 13800001234
        // that is "u1234".
        String phone = newUser();
        String id = signIn(phone).result.id;
        post("bcs/user/focus", "id=" + idOf(newUser()) + "&focusId=" + id);
        ActivityMain main = openMe();
        // the user and the balance come in two replies
        assertTrue(waitFor(() -> "1".equals(text(main, R.id.tv_user_fans)) && nothingLoading()));
        assertEquals("u" + phone.substring(7), text(main, R.id.tv_user_name));
        assertEquals("0", text(main, R.id.tv_user_coin));
        main.findViewById(R.id.rl_user_setting).performClick();
        next(main, ActivitySetting.class);
    }

    @Test
    public void personalDataEditsTheNickname() throws Exception {
        String phone = newUser();
        String id = signIn(phone).result.id;
        ActivityMain main = openMe();
        // The profile row opens ActivityPersonalData. The wait on the nickname makes sure that
        // screen's data has loaded before its row is clicked.
        main.findViewById(R.id.ll_user_info).performClick();
        ActivityPersonalData data = next(main, ActivityPersonalData.class);
        assertTrue(waitFor(() -> ("u" + phone.substring(7)).equals(text(data, R.id.tv_usernickname_data))));
        data.findViewById(R.id.rv_usernickname).performClick();
        ActivityUserModify modify = next(data, ActivityUserModify.class);
        ((EditText) modify.findViewById(R.id.ed_modify_nickname)).setText("Neo");
        save(modify);
        // Checks the server, not the screen, so the save must have gone through.
        assertEquals("Neo", serverUser(id).nickname);
    }

    @Test
    public void sexBirthdaySignAndDescriptionAreSaved() throws Exception {
        // Each field is saved through its own ActivityUserModify, built after the previous save
        // finished, so it starts from the user that UserManager holds then.
        String id = signIn(newUser()).result.id;
        ActivityUserModify sex = modify(ActivityUserModify.PARAP_SEX);
        sex.findViewById(R.id.rl_modify_man).performClick();
        save(sex);
        ActivityUserModify age = modify(ActivityUserModify.PARAP_AGE);
        // A 600 px drag on the year wheel. The last assertion holds only if this leaves a year
        // before the current one.
        drag(age.findViewById(R.id.year), 600);
        save(age);
        ActivityUserModify sign = modify(ActivityUserModify.PARAP_SIGN);
        ((EditText) sign.findViewById(R.id.ed_modify_sign)).setText("hello");
        save(sign);
        ActivityUserModify about = modify(ActivityUserModify.PARAP_DESCRIPTION);
        ((EditText) about.findViewById(R.id.ed_modify_description)).setText("about me");
        save(about);
        UserInfo user = serverUser(id);
        assertEquals(1, user.sex);
        assertEquals("hello", user.sign);
        assertEquals("about me", user.description);
        // The expected birthday uses colons between year, month and day, as in 1990:01:01.
        assertTrue(user.birthday, user.birthday.matches("\\d{4}:\\d\\d:\\d\\d"));
        assertTrue(Integer.parseInt(user.birthday.substring(0, 4)) < Calendar.getInstance().get(Calendar.YEAR));
    }

    @Test
    public void addressIsChosenByProvinceThenCity() throws Exception {
        String id = signIn(newUser()).result.id;
        // Item 2 of the province list opens ActivityAddress. Item 1 of its city list must close
        // both screens, the address then the editor, before the server holds the joined text.
        ActivityUserModify modify = modify(ActivityUserModify.PARAP_ADDR);
        ListView provinces = (ListView) modify.findViewById(R.id.lv_modify_province);
        shadowOf(provinces).populateItems();
        shadowOf(provinces).performItemClick(2);
        ActivityAddress address = next(modify, ActivityAddress.class);
        ListView cities = (ListView) address.findViewById(R.id.lv_address);
        shadowOf(cities).populateItems();
        shadowOf(cities).performItemClick(1);
        assertTrue(waitFor(address::isFinishing));
        assertTrue(waitFor(modify::isFinishing));
        assertEquals("河北省 唐山市", serverUser(id).addr);
    }

    @Test
    public void headPhotoIsUploadedThenItsUrlSaved() throws Exception {
        String id = signIn(newUser()).result.id;
        // No gallery or crop app runs here, so the test answers the two result requests itself:
        // first the pick, with a content URI, then the crop.
        ActivityUserModify modify = modify(ActivityUserModify.PARAP_HEADER);
        modify.findViewById(R.id.ll_from_photo).performClick();
        Intent pick = shadowOf(modify).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(modify).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(modify).getNextStartedActivityForResult().intent;
        // The crop app writes its output where the intent says.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The PNG is written before the crop result is delivered, so the file is at the output
        // path when the screen gets that result.
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        shadowOf(modify).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The photo URL is polled because the upload and the save run after the result; it is
        // taken as saved once it holds the user's id followed by "/image/".
        assertTrue(waitFor(() -> serverUser(id).photo.contains(id + "/image/")));
    }

    @Test
    public void passwordIsChangedFromAccountSafety() throws Exception {
        String phone = newUser();
        signIn(phone);
        // The screen is built straight away rather than through settings; it still acts for the
        // signed-in user.
        ActivityAccountSafety safety = Robolectric.buildActivity(ActivityAccountSafety.class).setup().get();
        safety.findViewById(R.id.ll_user_modify_pwd).performClick();
        ActivityUserModify modify = next(safety, ActivityUserModify.class);
        ((EditText) modify.findViewById(R.id.ed_modify_old_pwd)).setText("654321");
        ((EditText) modify.findViewById(R.id.ed_modify_new_pwd)).setText("abc12345");
        ((EditText) modify.findViewById(R.id.ed_modify_new_pwd2)).setText("abc12345");
        modify.findViewById(R.id.tv_right_item1).performClick();
        assertTrue(waitFor(() -> toast(modify, R.string.st_hmm_text4062))); // the current password is wrong
        ((EditText) modify.findViewById(R.id.ed_modify_old_pwd)).setText("123456");
        save(modify);
        // Logging in with the new password and getting retcode 0 proves the server stored it.
        assertTrue(post("bcs/user/login", "type=2&id=" + phone + "&password=abc12345").contains("\"retcode\":0"));
    }

    @Test
    public void boundPhoneIsChangedAfterTheOldOneIsVerified() throws Exception {
        String phone = newUser();
        signIn(phone);
        // The login type is written before openMe, so the screens read it when they are created.
        RuntimeEnvironment.getApplication().getSharedPreferences("lizhimi", Context.MODE_PRIVATE)
                .edit().putString("login_type", "3").commit();
        ActivityMain main = openMe();
        main.findViewById(R.id.rl_user_setting).performClick();
        ActivitySetting settings = next(main, ActivitySetting.class);
        settings.findViewById(R.id.ll_user_account_safrty).performClick();
        ActivityAccountSafety safety = next(settings, ActivityAccountSafety.class);
        // The account safety screen must show the signed-in phone as bound.
        assertEquals(phone, text(safety, R.id.tv_user_bound_status));
        safety.findViewById(R.id.ll_user_bound_phone).performClick();
        ActivityModifyPhoneVerify verify = next(safety, ActivityModifyPhoneVerify.class);
        verify.findViewById(R.id.bt_bound_verify).performClick();
        assertTrue(waitFor(() -> toast(verify, R.string.st_hmm_text4080))); // the code is sent
        ((EditText) verify.findViewById(R.id.et_bound_verify)).setText("0");
        verify.findViewById(R.id.btn_update_nex).performClick();
        assertTrue(waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()))); // the screen shows retmsg
        ((EditText) verify.findViewById(R.id.et_bound_verify)).setText(server.lastSmsCode(phone));
        verify.findViewById(R.id.btn_update_nex).performClick();
        ActivityUserModify modify = next(verify, ActivityUserModify.class);
        // The new number is the old one plus 50, as a long so 11 digits fit; for 13800001234 that
        // is 13800001284.
        String newPhone = String.valueOf(Long.parseLong(phone) + 50);
        ((EditText) modify.findViewById(R.id.et_bound_telephone)).setText(newPhone);
        modify.findViewById(R.id.bt_bound_verify).performClick();
        assertTrue(waitFor(() -> toast(modify, R.string.st_hmm_text4080)));
        ((EditText) modify.findViewById(R.id.et_bound_verify)).setText("0");
        modify.findViewById(R.id.btn_bound).performClick();
        assertTrue(waitFor(() -> toast(modify, R.string.st_hmm_text5031)));
        ((EditText) modify.findViewById(R.id.et_bound_verify)).setText(server.lastSmsCode(newPhone));
        modify.findViewById(R.id.btn_bound).performClick();
        assertTrue(waitFor(modify::isFinishing));
        // The old password 123456 now logs in with the new number.
        assertTrue(post("bcs/user/login", "type=2&id=" + newPhone + "&password=123456").contains("\"retcode\":0"));
    }

    @Test
    public void fanIsFollowedBackThenUnfollowed() throws Exception {
        String phone = newUser();
        String id = signIn(phone).result.id;
        String fanPhone = newUser();
        String fan = idOf(fanPhone);
        String fanNick = "u" + fanPhone.substring(7);
        post("bcs/user/focus", "id=" + fan + "&focusId=" + id);
        ActivityMain main = openMe();
        main.findViewById(R.id.ll_user_fans).performClick();
        ActivityFansAndFocus fans = next(main, ActivityFansAndFocus.class);
        PullToRefreshListView fanList = (PullToRefreshListView) fans.findViewById(R.id.lv_my_fans);
        assertTrue(waitFor(() -> row(fanList, fanNick) != null));
        // The button on the fan's row follows the fan back. It is polled through the server, and
        // an exception while polling counts as not yet.
        row(fanList, fanNick).findViewById(R.id.tv_fans_attention).performClick();
        assertTrue(waitFor(() -> {
            try {
                return follows(id, fan);
            } catch (Exception e) {
                return false;
            }
        }));
        // The follow list is opened from the home screen again, not from the fans screen. It uses
        // the same activity class and list id as the fans list.
        main.findViewById(R.id.ll_user_focus).performClick();
        ActivityFansAndFocus focus = next(main, ActivityFansAndFocus.class);
        PullToRefreshListView focusList = (PullToRefreshListView) focus.findViewById(R.id.lv_my_fans);
        assertTrue(waitFor(() -> row(focusList, fanNick) != null));
        row(focusList, fanNick).findViewById(R.id.tv_fans_attention).performClick();
        // Clicking the same button on the follow list unfollows; the row must leave the list and
        // the server must agree.
        assertTrue(waitFor(() -> row(focusList, fanNick) == null));
        assertFalse(follows(id, fan));
    }

    @Test
    public void fansLoadMoreShowsEachFanOnce() throws Exception {
        String phone = newUser();
        // The id comes from idOf so that the 51 follows can be made before the app signs in.
        String id = idOf(phone);
        for (int i = 0; i < 51; i++) {
            post("bcs/user/focus", "id=" + idOf(newUser()) + "&focusId=" + id);
        }
        signIn(phone);
        // Type 0 with the user's own id opens the fans list as the home screen would.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFansAndFocus.class)
                .putExtra("Type", 0).putExtra("UserId", id);
        ActivityFansAndFocus fans = Robolectric.buildActivity(ActivityFansAndFocus.class, intent).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) fans.findViewById(R.id.lv_my_fans);
        // The first page is expected to hold 50 rows, so the 51st fan arrives only with the pull
        // up.
        assertTrue(waitFor(() -> rows(list) == 50));
        pullUp(list);
        assertTrue(waitFor(() -> rows(list) > 50));
        // The extra 500 ms lets any late reply land, so a fan repeated by the second page would
        // show as more than 51 rows.
        idleFor(500);
        assertEquals(51, rows(list));
    }

    @Test
    public void ownVideosAreListedThenDeleted() throws Exception {
        String phone = newUser();
        String id = idOf(phone);
        // Becoming an anchor, then starting and ending a live show, gives the user one recorded
        // video through the server alone.
        post("bcs/anchor/apply", "id=" + id + "&realname=Ann&phone=" + phone + "&idCard=110101199001011234");
        post("bcs/anchor/live/start", "id=" + id);
        post("bcs/anchor/live/end", "id=" + id);
        signIn(phone);
        ActivityMain main = openMe();
        main.findViewById(R.id.rl_user_video).performClick();
        ActivityUserInfoJump videos = next(main, ActivityUserInfoJump.class);
        View empty = videos.findViewById(R.id.ll_personal_video_null);
        ListView list = (ListView) videos.findViewById(R.id.ph_video);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        // The right-hand title button, then select all and delete, lead to a confirmation dialog.
        // The dialog's button is found by its text, st_confirm.
        videos.findViewById(R.id.tv_right_item1).performClick();
        videos.findViewById(R.id.tv_video_selectall).performClick();
        videos.findViewById(R.id.tv_video_delete).performClick();
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                videos.getString(R.string.st_confirm)));
        assertTrue(waitFor(() -> empty.getVisibility() == View.VISIBLE));
        // The server's record list for the anchor must be empty too, not just the screen.
        assertTrue(post("bcs/live/record/list", "anchorId=" + id).contains("\"list\":[]"));
    }

    @Test
    public void movieTicketsAreListedThenShared() throws Exception {
        String phone = newUser();
        String id = signIn(phone).result.id;
        recharge(id, 1); // 60 coins: two tickets
        // Two tickets are created for the user, so the list must show exactly two rows.
        post("api/create-ticket", "count=2&uid=" + id);
        ActivityMain main = openMe();
        main.findViewById(R.id.rl_user_movie).performClick();
        ActivityMovieTicket tickets = next(main, ActivityMovieTicket.class);
        PullToRefreshListView list = (PullToRefreshListView) tickets.findViewById(R.id.lv_movie_list);
        assertTrue(waitFor(() -> rows(list) == 2));
        tickets.findViewById(R.id.ib_refresh).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_movie_share_num)).setText("1");
        dialog.findViewById(R.id.btn_movie_share).performClick();
        assertTrue(waitFor(() -> rows(list) == 1));
        assertTrue(post("api/get-ticket", "uid=" + id + "&status=2").contains("\"count\":1"));
        // sharing the last one empties the list
        tickets.findViewById(R.id.ib_refresh).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_movie_share_num)).setText("1");
        dialog.findViewById(R.id.btn_movie_share).performClick();
        assertTrue(waitFor(() -> rows(list) == 0));
    }

    @Test
    public void pricedMoviePlaysOnlyWithATicket() throws Exception {
        String id = signIn(newUser()).result.id;
        // The entry carries only the movie id and its stream URL; the player gets it in the
        // mediabean extra.
        MovieListModel.Model.Entry movie = new MovieListModel.Model.Entry();
        movie.mvideoId = 2; // the stand-in's priced movie; an entry without a price counts as priced
        movie.url = "rtmp://localhost/vod/movie/2";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLivePlayer.class).putExtra("mediabean", movie);
        ActivityLivePlayer refused = Robolectric.buildActivity(ActivityLivePlayer.class, intent).setup().get();
        // Without a ticket the player shows the toast and finishes.
        assertTrue(waitFor(refused::isFinishing));
        assertEquals("this movie takes a movie ticket", ShadowToast.getTextOfLatestToast());
        recharge(id, 1);
        post("api/create-ticket", "count=1&uid=" + id);
        // The same intent, now that the user has one ticket, must leave the player open once
        // loading has stopped.
        ActivityLivePlayer played = Robolectric.buildActivity(ActivityLivePlayer.class, intent).setup().get();
        assertTrue(waitFor(AppTestBase::nothingLoading));
        assertFalse(played.isFinishing());
    }
}
