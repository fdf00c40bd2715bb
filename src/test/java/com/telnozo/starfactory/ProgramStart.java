/*
 * Runs the app from the splash screen to a live room in one test, moving from each activity to the
 * one it starts with next and reusing the home activity across its tabs. Each wait goes through
 * until, which idles 100 ms before every check, so timers and replies get time to act as they
 * would for a person. The live row is found inside the child fragments of the shows tab, and show
 * prints each screen's texts.
 */
package com.telnozo.starfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.main.ui.ActivitySplash;
import com.telnozo.starfactory.show.ui.FragmentShow;
import com.telnozo.starfactory.show.ui.FragmentShowlist;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.ui.FragmentUserInfo;
import com.telnozo.starfactory.v1.activity.login.ActivityLogin;
import com.telnozo.starfactory.v1.activity.main.ActivityMain;
import com.telnozo.starfactory.v1.activity.room.ActivityLiveRoom;
import com.telnozo.starfactory.view.FragmentTabHostSaveInstance;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * The program from its start, screen by screen, as a person follows it: the splash and its ad, login,
 * sign-in by phone, the home screen's shows tab, the "me" tab, and a live room opened from the hot
 * list. For each screen its class and visible texts go to standard output; each step asserts that it
 * reached its screen. Run: mvn -B test -Dtest=ProgramStart
 */
public class ProgramStart extends AppTestBase {

    @Test
    public void followTheProgramFromItsStart() throws Exception {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        show("splash", splash);
        View skip = splash.findViewById(R.id.btn_splash_skip);
        // The ad counts as shown when the skip button is visible and the splash layer is gone.
        assertTrue("the splash shows its ad", until(() -> skip.isShown()
                && splash.findViewById(R.id.rl_splash).getVisibility() == View.GONE));
        show("splash, its ad with the skip button", splash);
        skip.performClick();

        ActivityLogin login = next(splash, ActivityLogin.class);
        show("login", login);
        // Tapping this image must reveal the phone login form before its fields are filled.
        login.findViewById(R.id.iv_login_photo).performClick();
        assertTrue(until(() -> login.findViewById(R.id.ll_login2).isShown()));
        show("login, by phone", login);
        String phone = newUser();
        ((EditText) login.findViewById(R.id.et_telephone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();

        ActivityMain main = next(login, ActivityMain.class);
        // At first the fragment under this tag must be FragmentShow; liveShow depends on that tag
        // and class.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("zhibo") instanceof FragmentShow);
        assertTrue("the hot list shows a live show", until(() -> liveShow(main) != null));
        show("home, tab 0: shows", main);

        FragmentTabHostSaveInstance tabs = main.findViewById(R.id.tabHost);
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        idleFor(100);
        // The switch must select tab 2 and attach FragmentUserInfo under its tag.
        assertEquals(2, tabs.getCurrentTab());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("gerenzhongxin") instanceof FragmentUserInfo);
        String nickname = UserManager.getInstance().getUserInfo().nickname;
        // Waits until the nickname that UserManager holds appears anywhere on the screen.
        assertTrue(until(() -> texts(main.getWindow().getDecorView()).contains(nickname)));
        show("home, tab 2: me", main);

        tabs.getTabWidget().getChildTabViewAt(0).performClick();
        assertTrue(until(() -> liveShow(main) != null));
        View row = liveShow(main);
        // The anchor's name is read before the click, so the room can be checked for the same
        // name.
        String anchor = ((TextView) row.findViewById(R.id.tv_author)).getText().toString();
        row.findViewById(R.id.cardview).performClick();
        ActivityLiveRoom room = next(main, ActivityLiveRoom.class);
        assertTrue("the room shows its anchor", until(() -> texts(room.getWindow().getDecorView()).contains(anchor)));
        show("live room of " + anchor, room);
    }

    private static void show(String step, Activity activity) {
        // One line names the step and the activity class; the next lists the texts on its screen.
        System.out.println("== " + step + ": " + activity.getClass().getName());
        System.out.println("   " + texts(activity.getWindow().getDecorView()));
    }

    /** Waits, time passing as for a person, until the condition holds (at most about 10 s). */
    private static boolean until(BooleanSupplier condition) {
        // The condition is checked only after each 100 ms idle, never before the first one.
        return waitFor(() -> {
            idleFor(100);
            return condition.getAsBoolean();
        });
    }

    /** The row of the first live show in the hot list, scrolled to as a person would; null before the list has one. */
    private static View liveShow(ActivityMain main) {
        FragmentShow show = (FragmentShow) main.getSupportFragmentManager().findFragmentByTag("zhibo");
        for (Fragment f : show.getChildFragmentManager().getFragments()) {
            if (f instanceof FragmentShowlist) {
                ListView hot = ((PullToRefreshListView) f.getView().findViewById(R.id.listview)).getRefreshableView();
                // The cast holds because ListView wraps its adapter when it has header views; an
                // empty wrapped adapter means no shows yet.
                if (((HeaderViewListAdapter) hot.getAdapter()).getWrappedAdapter().isEmpty()) {
                    return null;
                }
                // While headers fill the top, the list jumps to its first data row so that row's
                // views are laid out and can count as shown.
                if (hot.getFirstVisiblePosition() < hot.getHeaderViewsCount()) {
                    hot.setSelection(hot.getHeaderViewsCount());
                    idleFor(100);
                }
                View row = find(hot, R.id.tv_online_number); // only live rows have it
                // Climbs from the online count view to the direct child of the list, the whole
                // row.
                while (row != null && row.getParent() != hot) {
                    row = (View) row.getParent();
                }
                return row;
            }
        }
        return null;
    }

    private static View find(View v, int id) {
        // Depth first; only a view that is shown can match, so hidden rows are passed over.
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
