/*
 * Drives the anchor application form through Robolectric against the local backend server and then
 * reads back what the server kept. Each test registers a fresh user with newUser and signs the app
 * in before building any screen. Fields are filled by setting EditText text directly, images come
 * from pickImage, and the checks go through post and the field and text helpers shared with
 * AccountsTest.
 */
package com.telnozo.starfactory;

import static com.telnozo.starfactory.AccountsTest.field;
import static com.telnozo.starfactory.AccountsTest.meTab;
import static com.telnozo.starfactory.AccountsTest.open;
import static com.telnozo.starfactory.AccountsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.user.ui.ActivityAddress;
import com.telnozo.starfactory.user.ui.ActivityApplyAuthorHint;
import com.telnozo.starfactory.user.ui.ActivityPersonalData;
import com.telnozo.starfactory.user.ui.ActivityUserInfoJump;
import com.telnozo.starfactory.v1.activity.main.ActivityMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class ApplyTest extends AppTestBase {

    /**
     * setText fires the field's text watchers but no focus or key events, so only listeners on
     * text changes see the value.
     */
    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Taps an image slot, chooses the album in the popup and answers the pick with a new PNG. */
    static void pickImage(Activity a, int id) throws Exception {
        // The slot's click must show a popup at once, since the application's latest popup window
        // is read right after it and row 0 of its list is taken as the album choice.
        a.findViewById(id).performClick();
        ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listview);
        choices.performItemClick(null, 0, 0);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // The album choice has to start a pick intent; any other action fails here before a result
        // is faked.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = File.createTempFile("apply", ".png");
        // A real 40×30 RGB PNG goes to a temporary file, so code that decodes or uploads the
        // picked image reads real image bytes.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // The result answers the very intent the activity started for a result, so its
        // onActivityResult gets its own request code, with the file URI as data.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    @Test
    public void applyFromTheStartLiveHint() throws Exception {
        String phone = newUser();
        String uid = signIn(phone).result.id;
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        View live = main.findViewById(R.id.ib_start_live);
        // The start-live button reacts to raw touch events rather than clicks, so a down and an up
        // event are dispatched in place of performClick.
        live.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        live.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ActivityApplyAuthorHint hint = next(main, ActivityApplyAuthorHint.class);
        ActivityUserInfoJump form = open(hint, R.id.bt_hint_apply, ActivityUserInfoJump.class);
        // waitFor runs the main looper until the name field is in the form's view tree; typing
        // earlier would find no view.
        assertTrue(waitFor(() -> form.findViewById(R.id.et_apply_truename) != null));

        type(form, R.id.et_apply_truename, "Ann Lee");
        type(form, R.id.et_apply_height, "168");
        type(form, R.id.et_apply_phone, phone);
        type(form, R.id.et_apply_branch, "Music");
        // With only name, height, phone and branch filled, the commit must not go through: the
        // latest toast has to be the text of st_hmm_text4207.
        form.findViewById(R.id.bt_apply_commit).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.st_hmm_text4207),
                ShadowToast.getTextOfLatestToast());
        ActivityAddress address = open(form, R.id.rl_apply_addr_selcted, ActivityAddress.class);
        ListView places = (ListView) address.findViewById(R.id.lv_address);
        // Row 0 is tapped twice, and the address screen must be finishing after the second tap;
        // its title is compared with the kept address below.
        places.performItemClick(null, 0, 0);
        places.performItemClick(null, 0, 0);
        assertTrue(address.isFinishing());
        form.findViewById(R.id.cb_apply_ispersonal).performClick();
        type(form, R.id.et_apply_specialty, "Singing");
        type(form, R.id.et_apply_homepage, "http://example.com/ann");
        type(form, R.id.et_apply_idcard, "44010619900101123X");
        pickImage(form, R.id.iv_apply_iccard1);
        pickImage(form, R.id.iv_apply_iccard2);
        pickImage(form, R.id.iv_apply_iccard3);
        form.findViewById(R.id.cb_apply_idstar_no).performClick();

        // The second commit, with everything but the photo and the agreement, must stop on the
        // st_hmm_text4215 toast.
        form.findViewById(R.id.bt_apply_commit).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.st_hmm_text4215),
                ShadowToast.getTextOfLatestToast());
        pickImage(form, R.id.tv_apply_photo);
        form.findViewById(R.id.cb_apply_agree).performClick();
        // The third commit is sent to the server, and the form finishes only once the reply comes
        // back on the main looper.
        form.findViewById(R.id.bt_apply_commit).performClick();

        assertTrue(waitFor(form::isFinishing));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.st_hmm_text4232),
                ShadowToast.getTextOfLatestToast());
        // The application is read back from the server by user id, so the check covers what was
        // stored rather than what the screen shows.
        String kept = post("bcs/anchor/apply/status", "id=" + uid);
        assertEquals("Ann Lee", field(kept, "realname"));
        // The title must be non-empty, or the startsWith check below would pass for any address.
        assertFalse(text(address, R.id.tv_title).isEmpty());
        assertTrue(kept, field(kept, "addr").startsWith(text(address, R.id.tv_title)));
        // Each of the four picked images must have been uploaded and kept as an http URL rather
        // than a local file path.
        for (String image : new String[] {"idImage1", "idImage2", "idImage3", "photos"}) {
            assertTrue(kept, field(kept, image).startsWith("http://"));
        }
    }

    @Test
    public void anchorSeesTheKeptApplicationFromPersonalData() throws Exception {
        String phone = newUser();
        String uid = signIn(phone).result.id;
        // The application is posted straight to the server with one photo and no ID images, so
        // only the form's read-only display is under test.
        post("bcs/anchor/apply", "id=" + uid + "&realname=Bo&phone=" + phone + "&idCard=440106199001011234&type=0"
                + "&speciality=Dance&photos=http://example.com/a.png");
        // Signing in again stores the user that the login returns now that the application exists.
        signIn(phone);
        ActivityPersonalData data = open(meTab(), R.id.ll_user_info, ActivityPersonalData.class);
        ActivityUserInfoJump look = open(data, R.id.tv_raight, ActivityUserInfoJump.class);
        assertTrue(waitFor(() -> look.findViewById(R.id.et_apply_truename) != null));
        assertEquals("Bo", text(look, R.id.et_apply_truename));
        assertEquals("Dance", text(look, R.id.et_apply_specialty));
        // For a kept application the form shows its values but disables both the commit button and
        // the fields.
        assertFalse(look.findViewById(R.id.bt_apply_commit).isEnabled());
        assertFalse(look.findViewById(R.id.et_apply_truename).isEnabled());
    }

    @Test
    public void applyForCapitalFromMeTab() throws Exception {
        String uid = signIn(newUser()).result.id;
        ActivityUserInfoJump jump = open(meTab(), R.id.rl_user_apply_capital, ActivityUserInfoJump.class);
        // The status text is set only when the status reply arrives, so both the view and its text
        // are waited for.
        assertTrue(waitFor(() -> jump.findViewById(R.id.tv_capital_status) != null
                && "您还没有申请".equals(text(jump, R.id.tv_capital_status))));
        jump.findViewById(R.id.bt_capital_apply).performClick();
        // After the apply tap the status must change to the second text, and the server must
        // report "2" as data for this user's capital application.
        assertTrue(waitFor(() -> "申请未通过，可以重新申请".equals(text(jump, R.id.tv_capital_status))));
        assertEquals("2", field(post("api/get-artcapital-apply", "aa_uid=" + uid), "data"));
    }
}
