package com.telnozo.starfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.main.ui.ActivitySplash;
import com.telnozo.starfactory.v1.activity.login.ActivityLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

    @Test
    public void firstLaunchShowsTheBannerThenOpensLogin() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        View skip = splash.findViewById(R.id.btn_splash_skip);
        idleFor(1500);
        assertTrue(waitFor(() -> skip.getVisibility() == View.VISIBLE));
        assertTrue(waitFor(() -> RuntimeEnvironment.getApplication()
                .getSharedPreferences("lizhimi", Context.MODE_PRIVATE).contains("param_init")));
        idleFor(3000);
        next(splash, ActivityLogin.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signedInUserGoesHome() throws Exception {
        signIn(newUser());
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        next(splash, com.telnozo.starfactory.v1.activity.main.ActivityMain.class);
    }
}
