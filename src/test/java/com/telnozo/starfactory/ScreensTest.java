/*
 * Checks two things in a Robolectric run: every layout resource inflates, and a set of manifest
 * screens start and stay open when given the extras their callers give. Both tests collect each
 * failure into a list instead of stopping at the first one. They then compare that list with an
 * empty list, so a single failed run names every broken layout or screen. The `signOut` step after
 * each test clears the stored user and the static token, so each test starts signed out.
 */
package com.telnozo.starfactory;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.base.player.films.ActivityLivePlayer;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.ActivityBase;
import com.telnozo.starfactory.base.SwipeBackActivityBase;
import com.telnozo.starfactory.chip.ui.ActivityWebDetail;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.main.ui.AcivityTest;
import com.telnozo.starfactory.pesonalmovie.MovieListModel;
import com.telnozo.starfactory.show.model.ShowEntry;
import com.telnozo.starfactory.show.ui.ActivityShowDetailLandScape;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.ui.ActivityUserVideo;
import com.telnozo.starfactory.v1.config.PhoneInfoConfig;
import net.dortatra.sunniplayer.SunniplayerActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Every layout inflates, and the screens no job test opens build with the extras their callers give. */
public class ScreensTest extends AppTestBase {

    @After
    public void signOut() {
        UserManager.getInstance().deleteUserInfo();
        PhoneInfoConfig.token = null;
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        // A plain `Activity` built through Robolectric gives a themed context for inflating
        // layouts that no particular screen owns.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        // Each public static int field of `R.layout` is one layout id, so reading them by
        // reflection covers every layout without naming any.
        for (Field f : R.layout.class.getFields()) {
            try {
                // Each layout is attached to a fresh `FrameLayout`, so it gets a parent for its
                // layout params, and no layout sees another's views.
                inflater.inflate(f.getInt(null), new FrameLayout(activity), true);
            } catch (Throwable e) {
                failed.add(f.getName() + ": " + e);
            }
        }
        // Comparing with an empty list makes a failure print every broken layout with its error.
        assertEquals(new ArrayList<String>(), failed);
    }

    /**
     * The manifest's screens that no job test builds, with the extras their callers give; each must come up and stay.
     */
    @Test
    public void screensNoJobOpensBuild() throws Exception {
        // Signing in first means the screens start with a stored user, as they would when their
        // callers open them.
        signIn(newUser());
        // The show's `uid` is given twice below: as the `PARAMS_ENTRY_ID` extra and inside the
        // serialized entry itself.
        ShowEntry.Entry show = new ShowEntry.Entry();
        show.uid = "10001";
        show.onlive = 2;
        MovieListModel.Model.Entry movie = new MovieListModel.Model.Entry();
        movie.mvideoId = 1;
        Intent[] intents = {
                screen(ActivityBase.class), screen(SwipeBackActivityBase.class), screen(AcivityTest.class),
                screen(com.telnozo.starfactory.main.ui.ActivityMain.class), screen(ActivityUserVideo.class),
                screen(ActivityWebDetail.class).putExtra("title", "About").putExtra("url", Urls.HOST_BCS + "web/about")
                        .putExtra("show_bar", true),
                screen(ActivityShowDetailLandScape.class).putExtra("PARAMS_ENTRY_ID", show.uid).putExtra("entry", show),
                screen(ActivityLivePlayer.class).putExtra("mediabean", movie), screen(SunniplayerActivity.class),
        };
        List<String> failed = new ArrayList<>();
        for (Intent intent : intents) {
            try {
                // The class comes from the intent's own component, so the built screen always
                // matches the intent it receives; `asSubclass` throws if the class is not an
                // `Activity`, and the catch below records that.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
                // Ten rounds each sleep 50 ms of real time, so work on other threads can finish,
                // then call `idleFor(100)` for the main thread: about 500 ms of wall time per
                // screen.
                for (int k = 0; k < 10; k++) {
                    Thread.sleep(50);
                    idleFor(100);
                }
                // `isFinishing` is true if the screen called `finish` during start-up or the wait,
                // which counts as failing to stay.
                if (c.get().isFinishing()) {
                    failed.add(type.getSimpleName() + " closed itself");
                }
                // Tearing the screen down runs its pause, stop and destroy code too, and any
                // exception there is recorded like a start-up one.
                c.pause().stop().destroy();
            } catch (Throwable e) {
                // The intent's short class name is used because `type` may not have been resolved
                // when the exception was thrown.
                failed.add(intent.getComponent().getShortClassName() + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }

    /**
     * Builds an explicit intent against the application context; callers chain `putExtra` onto the
     * result.
     */
    private static Intent screen(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }
}
