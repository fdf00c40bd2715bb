/*
 * Drives the settings screen as a user would, starting from the home screen's third tab. Each test
 * signs in, opens settings through `openSettings`, and clicks rows. It then follows the screen
 * each click starts, using `next` or `started`, which consume the next started intent and check
 * its class. The checks read the kept state: the drawable ids shown by the toggles, the
 * preferences file, toasts, the clipboard, and the rows of pull-to-refresh lists found with `row`.
 * One test destroys settings and rebuilds it, so the toggle state must outlive a single instance.
 */
package com.telnozo.starfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.ui.ActivityFeedback;
import com.telnozo.starfactory.user.ui.ActivityFieldControlled;
import com.telnozo.starfactory.user.ui.ActivityNetworkDiagnose;
import com.telnozo.starfactory.user.ui.ActivitySetting;
import com.telnozo.starfactory.user.ui.ActivityUserInfoJump;
import com.telnozo.starfactory.v1.activity.login.ActivityLogin;
import com.telnozo.starfactory.v1.activity.main.ActivityMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Settings, reached from the "me" tab: switches, voice, cache, feedback, diagnosis, room admins, logout. */
public class SettingsTest extends AppTestBase {

    /** Home, tab 2 ("me"), then its settings entry. */
    private static ActivityController<ActivitySetting> openSettings(ActivityMain main) {
        ((TabHost) main.findViewById(R.id.tabHost)).getTabWidget().getChildTabViewAt(2).performClick();
        // The pause lets the tab switch put the "me" fragment in place before its settings row is
        // looked up.
        idleFor(100);
        main.findViewById(R.id.rl_user_setting).performClick();
        return started(main, ActivitySetting.class);
    }

    /**
     * Builds a fresh home screen and keeps only the settings activity, for tests that never need
     * to move it through its life.
     */
    private static ActivitySetting openSettings() {
        return openSettings(Robolectric.buildActivity(ActivityMain.class).setup().get()).get();
    }

    /** Like next(), but keeps the controller to move the screen through its life. */
    private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        // `peekNextStartedActivity` waits without consuming the intent; `getNextStartedActivity`
        // then consumes it, so a later call sees the start after it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checking the class name fails the test when a click opened some other screen than the
        // one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The screen is built from the intent that was actually started, so it gets the extras its
        // caller put in.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Gives the resource id of the drawable the `ImageView` shows now, so toggles are compared by
     * which icon they display.
     */
    private static int icon(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static SharedPreferences prefs() {
        // The assertions read this named preferences file directly to see the values that clicks
        // stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("lizhimi", Context.MODE_PRIVATE);
    }

    /** The row of a pull list holding the given text, after the list has laid out its items. */
    private static View row(PullToRefreshListView list, String text) {
        ListView lv = list.getRefreshableView();
        // `populateItems` makes the `ListView` create its row views from the adapter, so
        // `getChildAt` finds them without a real layout pass.
        shadowOf(lv).populateItems();
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (texts(lv.getChildAt(i)).contains(text)) {
                return lv.getChildAt(i);
            }
        }
        // Returns null when no row holds the text, so callers can wait both for a row to appear
        // and for it to go.
        return null;
    }

    @Test
    public void switchesAreKeptAndVoiceAndCacheSet() throws Exception {
        signIn(newUser());
        ActivityController<ActivitySetting> ctl = openSettings(Robolectric.buildActivity(ActivityMain.class).setup().get());
        ActivitySetting settings = ctl.get();
        // Whichever of the two icons the push toggle shows now, `off` is the other one, which is
        // what one click should leave after a restart.
        int off = icon(settings, R.id.iv_push_tog) == R.drawable.ic_shezhi_list_dagai
                ? R.drawable.ic_shezhi_list_guanbi : R.drawable.ic_shezhi_list_dagai;
        settings.findViewById(R.id.iv_push_tog).performClick();
        settings.findViewById(R.id.iv_wifi_tog).performClick();
        settings.findViewById(R.id.ll_remove_cache).performClick();
        // After the cache is cleared, its size label must read exactly "0M".
        assertEquals("0M", ((TextView) settings.findViewById(R.id.tv_cache_size)).getText().toString());
        settings.findViewById(R.id.ll_set_yuyan).performClick();
        ActivityUserInfoJump voice = next(settings, ActivityUserInfoJump.class);
        voice.findViewById(R.id.rl_voice_english).performClick();
        // `voice_type` reads 0 when it is missing, so 1 means picking English stored a value.
        assertEquals(1, prefs().getInt("voice_type", 0));
        // The Wi-Fi icon is recorded after its click, as the value a rebuilt screen must show
        // again.
        int wifi = icon(settings, R.id.iv_wifi_tog);
        ctl.pause().stop().destroy();
        // A new instance, built with no intent after the old one is destroyed, can only show the
        // clicked states if they were kept outside the activity.
        ActivitySetting again = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        assertEquals(off, icon(again, R.id.iv_push_tog));
        assertEquals(wifi, icon(again, R.id.iv_wifi_tog));
    }

    @Test
    public void feedbackIsSent() throws Exception {
        signIn(newUser());
        ActivitySetting settings = openSettings();
        settings.findViewById(R.id.ll_forward).performClick();
        ActivityFeedback feedback = next(settings, ActivityFeedback.class);
        ((EditText) feedback.findViewById(R.id.ed_feedback)).setText("the stream stalls");
        feedback.findViewById(R.id.bt_feedback_commit).performClick();
        String thanks = feedback.getString(R.string.st_hmm_text4031);
        // Sending is asynchronous, so the test waits for the expected resource string to be the
        // latest toast.
        assertTrue(waitFor(() -> thanks.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void networkDiagnoseChecksThisMachine() throws Exception {
        signIn(newUser());
        ActivitySetting settings = openSettings();
        // The device's Wi-Fi answers its DHCP lease (Robolectric's has none until set).
        shadowOf((WifiManager) settings.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
        settings.findViewById(R.id.ll_set_network_diagnose).performClick();
        ActivityNetworkDiagnose diagnose = next(settings, ActivityNetworkDiagnose.class);
        TextView status = (TextView) diagnose.findViewById(R.id.tv_providers_status);
        // Waits for the status text to change to the exact text the diagnosis shows when it is
        // done.
        assertTrue(waitFor(() -> "诊断完成,点击复制结果".equals(status.getText().toString())));
        // The whole window's text must name `localhost` as the domain that was checked, which is
        // where the test environment points.
        assertTrue(texts(diagnose.getWindow().getDecorView()).toString().contains("诊断域名localhost"));
        diagnose.findViewById(R.id.ll_providers).performClick();
        ClipboardManager clip = (ClipboardManager) diagnose.getSystemService(Context.CLIPBOARD_SERVICE);
        // Clicking the providers row copies the result, and the copied text must hold the loopback
        // address as the server ip.
        assertTrue(clip.getText().toString().contains("服务器ip:127.0.0.1"));
    }

    @Test
    public void anchorAddsThenRemovesARoomAdmin() throws Exception {
        // The nickname is "u" followed by the new user's phone from index 7 on; for example,
        // "13812345678" gives "u5678".
        String nick = "u" + newUser().substring(7);
        // Signs in as a fixed, pre-existing account, not the new user, whose nickname is then
        // searched for and made a room admin.
        signIn("13800000003");
        ActivitySetting settings = openSettings();
        settings.findViewById(R.id.ll_setting_field).performClick();
        ActivityController<ActivityFieldControlled> ctl = started(settings, ActivityFieldControlled.class);
        ActivityFieldControlled admins = ctl.get();
        admins.findViewById(R.id.tv_right_item1).performClick();
        ActivityUserInfoJump add = next(admins, ActivityUserInfoJump.class);
        EditText search = (EditText) add.findViewById(R.id.et_user_search);
        search.setText(nick);
        // The search runs from the keyboard's send action, not from a button, so it is triggered
        // through `onEditorAction`.
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        PullToRefreshListView found = (PullToRefreshListView) add.findViewById(R.id.lv_field_control);
        assertTrue(waitFor(() -> row(found, nick) != null));
        // The same row button is used twice: here in the search results it adds the admin, and
        // later in the admin list it removes them.
        row(found, nick).findViewById(R.id.tv_fans_attention).performClick();
        String set = add.getString(R.string.st_hmm_text4323);
        assertTrue(waitFor(() -> set.equals(ShadowToast.getTextOfLatestToast())));
        add.finish();
        // Pausing and resuming the admin screen sends it back through its resume code; the test
        // relies on that to show the newly added admin.
        ctl.pause().resume();
        PullToRefreshListView list = (PullToRefreshListView) admins.findViewById(R.id.lv_field_control);
        assertTrue(waitFor(() -> row(list, nick) != null));
        row(list, nick).findViewById(R.id.tv_fans_attention).performClick();
        // The row disappearing from the admin list shows that the removal took effect.
        assertTrue(waitFor(() -> row(list, nick) == null));
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        signIn(newUser());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The home screen is kept because the login screen is expected to be started from home,
        // not from settings.
        ActivitySetting settings = openSettings(main).get();
        settings.findViewById(R.id.btn_logout).performClick();
        assertTrue(waitFor(() -> UserManager.getInstance().getUserInfo() == null));
        // `next` is called on `main`, so the login start must be the next intent home started.
        next(main, ActivityLogin.class);
    }
}
