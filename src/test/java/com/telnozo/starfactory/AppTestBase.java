package com.telnozo.starfactory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.base.live.data.RoomMsgHandler;
import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtil;
import com.telnozo.starfactory.user.model.UserModel;
import com.telnozo.starfactory.v1.config.PhoneInfoConfig;
import com.telnozo.stub.server.BackendServer;
import com.telnozo.stub.server.Payments;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

/** Starts the backend stand-in once, points the app at it, and helps a test move time. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BackendServer server;

    /** Each test class gets a backend stand-in of its own, so no class sees what another left there. */
    @BeforeClass
    public static void startServer() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = BackendServer.start(0, 0);
        Urls.setServer("localhost", server.getHttpPort(), server.getMsgPort());
    }

    /** The device has a back and a front camera (Robolectric's has none unless told). */
    @Before
    public void cameras() {
        for (int facing = Camera.CameraInfo.CAMERA_FACING_BACK; facing <= Camera.CameraInfo.CAMERA_FACING_FRONT; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    private static final Thread.UncaughtExceptionHandler JVM_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Ends what the test left running, as leaving the program would, so the next test starts clean:
     * the activities it built are destroyed (their timers, players, rooms and event registrations
     * go with them), the user signs out (kept in a static), the room socket closes and the event
     * bus starts empty (a delivery the looper reset dropped would block the bus's main-thread
     * deliveries for good); popup windows left open and requests still on the way go too. Umeng's crash handler, which the app's analytics installs, is taken
     * off again: its bytecode does not verify on a JVM, so it turned every exception of a
     * background thread into a VerifyError that hid it.
     */
    @After
    public void leaveTheProgram() {
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
        List<Activity> alive = new ArrayList<>();
        for (Stage stage : EnumSet.range(Stage.CREATED, Stage.RESTARTED)) {
            alive.addAll(monitor.getActivitiesInStage(stage));
        }
        for (Activity activity : alive) {
            Stage stage = monitor.getLifecycleStageOf(activity);
            if (stage == Stage.RESUMED) {
                ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
            }
            if (stage != Stage.CREATED && stage != Stage.STOPPED) {
                ReflectionHelpers.callInstanceMethod(activity, "performStop",
                        ClassParameter.from(boolean.class, true), ClassParameter.from(String.class, "test end"));
            }
            ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
        }
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (View window : new ArrayList<View>(ReflectionHelpers.<List<View>>getField(windows, "mViews"))) {
            windows.removeView(window, true); // popups a test left open
        }
        AppApplication.getRequestQueue(RuntimeEnvironment.getApplication()).cancelAll(request -> true);
        UserManager.getInstance().deleteUserInfo();
        PhoneInfoConfig.token = null;
        RoomMsgHandler.getInstance().destroy();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        Thread.setDefaultUncaughtExceptionHandler(JVM_HANDLER);
    }

    private static final AtomicLong PHONES = new AtomicLong(13900000000L + System.nanoTime() % 1000000 * 100);

    /** Registers a new user on the backend stand-in (SMS code type 1) and returns its phone; password "123456". */
    protected static String newUser() throws Exception {
        String phone = String.valueOf(PHONES.incrementAndGet());
        post("bcs/PIN/get", "phone=" + phone + "&type=1");
        post("bcs/user/register", "id=" + phone + "&password=123456&nickname=u" + phone.substring(7)
                + "&PIN=" + server.lastSmsCode(phone));
        return phone;
    }

    /** Signs in as the program does after a successful login: the user is kept and the token set. */
    protected static UserModel signIn(String phone) {
        UserModel model = UserUtil.login("2", phone, "123456");
        UserManager.getInstance().updateUserInfo(model.result);
        PhoneInfoConfig.token = model.result.token;
        return model;
    }

    /**
     * Test-only: a paid recharge of goods 1 to 4 (60, 310, 1030 or 3180 coins). The order is made by the
     * stand-in's own order handling; the payment stand-ins never pay it, so the test pays it in the stand-in's state.
     */
    protected static void recharge(Object uid, int goods) throws Exception {
        String order = post("api/set-ordercoin", "oc_uid=" + uid + "&g_id=" + goods + "&oc_paymethod=10");
        Payments.pay(server, order.replaceAll(".*\"no\":\"([^\"]+)\".*", "$1"));
    }

    protected static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Urls.HOST_BCS + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds (replies from Volley's threads arrive on it). */
    protected static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Whether every request the app sent has come back and been handled (its Volley queue holds none). */
    protected static boolean nothingLoading() {
        int[] open = {0};
        AppApplication.getRequestQueue(RuntimeEnvironment.getApplication()).cancelAll(request -> {
            open[0]++;
            return false;
        });
        return open[0] == 0;
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity the given one starts (moving time until it does), built and set up. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        waitFor(() -> {
            idleFor(100);
            return shadowOf(from).peekNextStartedActivity() != null;
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Visible texts of a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
