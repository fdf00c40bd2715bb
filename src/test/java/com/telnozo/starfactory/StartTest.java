/*
 * Follows the paths a user takes from launch to the home screen, against the test server the base
 * class runs. The splash tests check the first-launch ad banner, the ad kept for later launches,
 * and the jump to login or home. The sign-in, register and password tests type into forms, click,
 * and read the toast or the next started screen. Some request SMS codes, which they read back from
 * the server's record. The home tests cover tabs, the start-live button, the update offer, a
 * session ended from elsewhere, a disabled account, and leaving with two back presses. Helpers at
 * the end type text, collect sign-in toasts, send touch events and find text in the showing
 * dialog.
 */
package com.telnozo.starfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.banner.ADManager;
import com.telnozo.starfactory.main.ui.ActivitySplash;
import com.telnozo.starfactory.show.ui.FragmentShow;
import com.telnozo.starfactory.upgrade.AppUpdate;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.ui.ActivityApplyAuthorHint;
import com.telnozo.starfactory.user.ui.ActivityForgetPassword;
import com.telnozo.starfactory.user.ui.ActivityRegister;
import com.telnozo.starfactory.user.ui.ActivityStartLive;
import com.telnozo.starfactory.user.ui.ActivityUserModify;
import com.telnozo.starfactory.user.ui.FragmentBoundPhone;
import com.telnozo.starfactory.user.ui.FragmentUserInfo;
import com.telnozo.starfactory.user.ui.SessionTimeOutActivity;
import com.telnozo.starfactory.v1.activity.login.ActivityLogin;
import com.telnozo.starfactory.v1.activity.main.ActivityMain;
import com.telnozo.starfactory.v1.presenter.login.LoginPresenterImpl;
import com.telnozo.starfactory.view.FragmentTabHostSaveInstance;
import com.telnozo.stub.server.Releases;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Each test builds its screens itself and reads results through shadows: started intents, the
 * latest toast, the latest dialog and the window manager's views.
 */
public class StartTest extends AppTestBase {

    // ---- splash

    @Test
    public void firstLaunchShowsTheBannerThenOpensLogin() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        View skip = splash.findViewById(R.id.btn_splash_skip);
        assertEquals(View.GONE, skip.getVisibility()); // no ad yet
        // The skip button stays hidden until the ad arrives, so the test waits 1.5 s on the main
        // looper before expecting it.
        idleFor(1500);
        assertTrue(waitFor(() -> skip.getVisibility() == View.VISIBLE));
        assertTrue("the banner's first image is shown",
                waitFor(() -> splash.findViewById(R.id.rl_splash).getVisibility() == View.GONE));
        assertNotNull(((ImageView) splash.findViewById(R.id.iv_ad)).getDrawable());
        // `is_first` reads true when missing, so false shows the splash has recorded that the
        // first launch happened.
        assertFalse(prefs().getBoolean("is_first", true));
        // The `param_init` value is fetched in the background, so it is waited for instead of read
        // at once.
        assertTrue(waitFor(() -> prefs().contains("param_init")));
        // Three more seconds let the splash's delayed move to login run without a tap on skip.
        idleFor(3000);
        next(splash, ActivityLogin.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterLaunchShowsTheKeptAdAndSkipOpensLogin() {
        ADManager.getInstance().loadAD(); // as home does at each start
        // The kept ad bitmap must be available before the splash starts, or it would have nothing
        // to show.
        assertTrue(waitFor(() -> ADManager.getInstance().getADBitmap(app()) != null));
        // `commit` writes the preference before it returns, so the splash built next already sees
        // a later launch.
        prefs().edit().putBoolean("is_first", false).commit();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        idleFor(1500);
        View skip = splash.findViewById(R.id.btn_splash_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.rl_splash).getVisibility());
        assertNotNull(((ImageView) splash.findViewById(R.id.iv_ad)).getDrawable());
        skip.performClick();
        // Skipping finishes the splash at once, with no further idle time.
        assertTrue(splash.isFinishing());
        next(splash, ActivityLogin.class);
    }

    @Test
    public void signedInUserGoesHome() throws Exception {
        signIn(newUser());
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // With a stored user, the splash's next screen is home, not login.
        next(splash, ActivityMain.class);
    }

    // ---- sign-in

    @Test
    public void signInWithPhoneAndPasswordGoesHome() throws Exception {
        String phone = newUser();
        ActivityLogin login = login();
        type(login, R.id.et_telephone, phone);
        type(login, R.id.et_password, "123456");
        login.findViewById(R.id.bt_login).performClick();
        next(login, ActivityMain.class);
        assertTrue(login.isFinishing());
        assertEquals(phone, UserManager.getInstance().getUserInfo().phone);
        // The stored login type "2" matches the `type=2` the phone sign-ins below send to the
        // server.
        assertEquals("2", prefs().getString("login_type", null));
    }

    @Test
    public void signInErrorsShowTheirMessages() throws Exception {
        ActivityLogin login = login();
        // An empty phone and a seven-digit phone give the same message, which the form shows
        // without a server reply.
        assertEquals(login.getString(R.string.st_hmm_text20), signInWith(login, "", "123456"));
        assertEquals(login.getString(R.string.st_hmm_text20), signInWith(login, "1380000", "123456"));
        // A wrong password for a real account gives the message that the phone and the bound
        // account below are also expected to produce.
        assertEquals(login.getString(R.string.st_hmm_text34_2), signInWith(login, newUser(), "654321"));
        // an account a QQ sign-in made, later bound to a phone
        String qq = post("bcs/user/login", "type=5&id=qq" + System.nanoTime()).replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
        // The time in microseconds, taken modulo 10^8 and padded to eight digits, makes an
        // eleven-digit phone; for example, 123456789012345 ns gives "13756789012".
        String phone = "137" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
        post("bcs/PIN/get", "phone=" + phone + "&type=4");
        // The bind uses the code the server recorded for this phone in the `PIN/get` request just
        // above.
        post("bcs/user/phone/bind", "id=" + qq + "&phone=" + phone + "&PIN=" + server.lastSmsCode(phone));
        assertEquals(login.getString(R.string.st_hmm_text34_2), signInWith(login, phone, "654321"));
        // A number that no account uses gives its own message.
        assertEquals(login.getString(R.string.st_hmm_text4317), signInWith(login, "10000000000", "123456"));
        // After all the failed attempts, no screen was started and no user was stored.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(UserManager.getInstance().getUserInfo());
    }

    @Test
    public void userWithoutPhoneIsSentToBindOne() throws Exception {
        ActivityLogin login = login();
        Map<String, String> qq = new HashMap<>();
        qq.put("openid", "qq" + System.nanoTime());
        qq.put("screen_name", "Qiu");
        qq.put("gender", "男");
        new LoginPresenterImpl(login).loginFromQQ(qq); // what the QQ button ends in once QQ answers
        ActivityUserModify bind = next(login, ActivityUserModify.class);
        // The -1 default means a missing `param_type` extra fails the check, instead of passing by
        // accident.
        assertEquals(ActivityUserModify.BOUND_PHONE, bind.getIntent().getIntExtra("param_type", -1));
        // The bind screen must be showing the bound-phone fragment in its container.
        assertTrue(bind.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof FragmentBoundPhone);
        assertEquals("Qiu", UserManager.getInstance().getUserInfo().nickname);
        type(bind, R.id.et_bound_telephone, newUser()); // another account's phone
        bind.findViewById(R.id.bt_bound_verify).performClick();
        // Binding a phone that another account already uses must end in the expected toast.
        assertTrue(waitFor(() -> bind.getString(R.string.st_hmm_text5027).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void weChatQqAndSinaEndInTheirMessages() {
        ActivityLogin login = login();
        login.findViewById(R.id.iv_weixin_login).performClick();
        // WeChat's message is read right after the click, with no idle time.
        assertEquals(login.getString(R.string.st_hmm_text22), ShadowToast.getTextOfLatestToast());
        for (int button : new int[] {R.id.iv_qq_login, R.id.iv_sina_login}) {
            // The toast is reset before each button, so a toast left from the previous button
            // cannot satisfy the check.
            ShadowToast.reset();
            login.findViewById(button).performClick();
            idleFor(100);
            assertEquals(login.getString(R.string.st_hmm_text18), ShadowToast.getTextOfLatestToast());
        }
        assertNull(UserManager.getInstance().getUserInfo());
    }

    // ---- register and forgotten password

    @Test
    public void registerWithTheSmsCode() throws Exception {
        ActivityLogin login = login();
        login.findViewById(R.id.bt_register).performClick();
        ActivityRegister register = next(login, ActivityRegister.class);
        String phone = "137" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
        type(register, R.id.et_username, "Newbie");
        type(register, R.id.et_telephone, phone);
        register.findViewById(R.id.bt_verify).performClick();
        // The code is only typed once the server has recorded one for this phone.
        assertTrue(waitFor(() -> server.lastSmsCode(phone) != null));
        type(register, R.id.et_verify, server.lastSmsCode(phone));
        type(register, R.id.et_password, "abc123");
        ((CheckBox) register.findViewById(R.id.cb_aggrement)).setChecked(true);
        // a confirmation that differs is refused; an empty one is not asked for
        type(register, R.id.et_re_password, "abc124");
        register.findViewById(R.id.bt_register).performClick();
        // The refusal is read at once and the screen stays open, so the mismatch is caught before
        // any request is sent.
        assertEquals(register.getString(R.string.st_hmm_text4061), ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        type(register, R.id.et_re_password, "");
        register.findViewById(R.id.bt_register).performClick();
        // With the confirmation emptied, registration goes through and the screen finishes itself.
        assertTrue(waitFor(register::isFinishing));
        assertEquals(register.getString(R.string.st_hmm_text35_1), ShadowToast.getTextOfLatestToast());
        assertEquals(phone, UserManager.getInstance().getUserInfo().phone);
        // Signing in straight against the server with the new password must give `retcode` 0.
        assertTrue(post("bcs/user/login", "type=2&id=" + phone + "&password=abc123").contains("\"retcode\":0"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        String phone = newUser();
        ActivityLogin login = login();
        login.findViewById(R.id.bt_forget_password).performClick();
        ActivityForgetPassword forget = next(login, ActivityForgetPassword.class);
        type(forget, R.id.et_telephone, phone);
        forget.findViewById(R.id.bt_verify).performClick();
        assertTrue(waitFor(() -> server.lastSmsCode(phone) != null));
        type(forget, R.id.et_verify, server.lastSmsCode(phone));
        type(forget, R.id.et_password, "abc456");
        forget.findViewById(R.id.bt_confirm).performClick();
        assertTrue(waitFor(forget::isFinishing));
        assertEquals(forget.getString(R.string.st_hmm_text3015), ShadowToast.getTextOfLatestToast());
        // The server must accept the new password once the reset screen closes.
        assertTrue(post("bcs/user/login", "type=2&id=" + phone + "&password=abc456").contains("\"retcode\":0"));
    }

    @Test
    public void smsCodeForTheWrongScreenOffersTheOther() throws Exception {
        ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        type(register, R.id.et_telephone, newUser());
        register.findViewById(R.id.bt_verify).performClick();
        // Asking for a register code with a phone that already has an account must show a dialog
        // with the expected text.
        assertTrue(waitFor(() -> dialogText(register.getString(R.string.st_hmm_text4149)) != null));

        ActivityForgetPassword forget = Robolectric.buildActivity(ActivityForgetPassword.class).setup().get();
        // A number with no account asks for a reset code, so the dialog offers to register
        // instead.
        type(forget, R.id.et_telephone, "10000000001");
        forget.findViewById(R.id.bt_verify).performClick();
        assertTrue(waitFor(() -> dialogText(forget.getString(R.string.st_hmm_text4151)) != null));
        // Clicking that dialog's button must open the register screen and close the reset screen.
        dialogText(forget.getString(R.string.st_hmm_text4150)).performClick();
        next(forget, ActivityRegister.class);
        assertTrue(forget.isFinishing());
    }

    // ---- home

    @Test
    public void homeHasTheShowsAndTheMeTab() throws Exception {
        signIn(newUser());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        FragmentTabHostSaveInstance tabs = main.findViewById(R.id.tabHost);
        // The fragments are looked up by the tags the tab host gives them: the first tab's is
        // checked here, and the third tab's after the click.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("zhibo") instanceof FragmentShow);
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        idleFor(100);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("gerenzhongxin") instanceof FragmentUserInfo);
        String nickname = UserManager.getInstance().getUserInfo().nickname;
        // The "me" tab loads its data asynchronously, so the test waits for the nickname to appear
        // anywhere in the window.
        assertTrue(waitFor(() -> texts(main.getWindow().getDecorView()).contains(nickname)));
    }

    @Test
    public void startLiveButtonOpensStartLiveForAnchorsAndTheApplyHintForOthers() throws Exception {
        // A fixed account opens the start-live screen; then a fresh user, on a new home screen,
        // gets the apply hint.
        signIn("13800000001");
        next(pressStartLive(), ActivityStartLive.class);
        signIn(newUser());
        next(pressStartLive(), ActivityApplyAuthorHint.class);
    }

    @Test
    public void homeOffersANewerVersion() throws Exception {
        // The publish is undone in the `finally` block, so later tests on the same server see no
        // newer version.
        Releases.publish(server, "9.9", 0, "Faster rooms");
        try {
            signIn(newUser());
            ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
            assertTrue(waitFor(() -> dialogText("Faster rooms") != null));
            // The gift list key is expected to be stored once the home screen has started.
            assertTrue(prefs().contains("param_init_key_gift_list"));
            dialogText(main.getString(R.string.confirm)).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            // The request is found through the id that `AppUpdate` keeps in a static field.
            DownloadManager.Request download = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE))
                    .getRequest(AppUpdate.downId);
            shadowOf(download).setStatus(DownloadManager.STATUS_RUNNING); // its size not known yet
            // The running status stays set for 600 ms of real time before the failure, so the
            // download's watcher can see it.
            Thread.sleep(600);
            shadowOf(download).setStatus(DownloadManager.STATUS_FAILED);
            // Once the download fails, the progress dialog must close.
            assertTrue(waitFor(() -> !progress.isShowing()));
        } finally {
            Releases.publish(server, "1.0", 0, "");
        }
    }

    @Test
    public void aSecondSignInOfTheAccountEndsTheSessionHere() throws Exception {
        ActivityMain main = ReplayTest.home(); // signed in on the room socket too
        new ChatTest.Peer(UserManager.getInstance().getLoginParams().id); // the same account signs in elsewhere
        SessionTimeOutActivity timeOut = next(main, SessionTimeOutActivity.class);
        // Backing out of the time-out screen must clear the user and close home.
        timeOut.onBackPressed();
        assertNull(UserManager.getInstance().getUserInfo());
        assertTrue(main.isFinishing());
        next(main, ActivityLogin.class);
    }

    @Test
    public void disabledUserIsToldAndLoggedOut() throws Exception {
        signIn(newUser());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The checks come right after the post with no wait, so the disable event must be handled
        // during `post` itself.
        EventBus.getDefault().post(new EventAction(null, "e_message_user_disable"));
        assertEquals(main.getString(R.string.st_hmm_text4315), ShadowToast.getTextOfLatestToast());
        assertNull(UserManager.getInstance().getUserInfo());
        next(main, ActivityLogin.class);
    }

    @Test
    public void backTwiceLeavesHome() throws Exception {
        signIn(newUser());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The first back press must not close home; it only shows a notice.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // The notice is found among the views the window manager holds, by scanning each one's
        // text.
        ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        String notice = main.getString(R.string.st_back_notice);
        assertTrue(waitFor(() -> windows.getViews().stream().anyMatch(v -> texts(v).contains(notice))));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // ---- helpers

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static android.content.SharedPreferences prefs() {
        return app().getSharedPreferences("lizhimi", Context.MODE_PRIVATE);
    }

    private static ActivityLogin login() {
        return Robolectric.buildActivity(ActivityLogin.class).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Signs in through the form and gives the toast it ends in. */
    private static String signInWith(ActivityLogin login, String phone, String password) {
        // Resetting the toast first means the wait below only ends on a toast caused by this
        // attempt.
        ShadowToast.reset();
        type(login, R.id.et_telephone, phone);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.bt_login).performClick();
        // The result of the wait is ignored, so if no toast comes the method returns null and the
        // caller's comparison fails.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Home with the signed-in user; the start-live button pressed and let go. */
    private static ActivityMain pressStartLive() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        View button = main.findViewById(R.id.ib_start_live);
        long t = SystemClock.uptimeMillis();
        // A down and an up event at (1,1), 50 ms apart, go through the view's touch handling
        // instead of calling `performClick`.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        return main;
    }

    /** The view showing this text in the showing dialog, or null. */
    private static View dialogText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is searched, and only while it is showing; otherwise the
        // result is null.
        return dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search that returns the first `TextView` whose whole text equals `text`, or null
     * if none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
