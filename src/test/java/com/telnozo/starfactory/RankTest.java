/*
 * Drives the leaderboard screens under Robolectric against the test server. The first test goes
 * from the show fragment's user button to the board list, opens the fourth board, follows a listed
 * user and then checks the follow on the server. The second opens the more-list screen directly,
 * goes to the signed-in user's homepage and on to the head-photo detail. Rows are read by building
 * them through the list adapters rather than from laid-out children. Every wait goes through
 * waitFor, so replies arriving on other threads are handled first.
 */
package com.telnozo.starfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.leaderboard.ActivityRankDetail;
import com.telnozo.starfactory.show.ui.FragmentShow;
import com.telnozo.starfactory.square.ActivityMoreList;
import com.telnozo.starfactory.user.ui.ActivityPersonalHomepage;
import com.telnozo.starfactory.user.ui.ActivityUserHeadDetail;
import com.telnozo.starfactory.v1.activity.main.ActivityMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class RankTest extends AppTestBase {

    /** The row views of a list, built by its adapter (headers and footers left out). */
    private static List<View> rows(ListView lv) {
        List<View> out = new ArrayList<>();
        // Walks adapter positions from the header count up to the count minus the footers: with
        // one header, one footer and six positions this builds positions 1 to 4. Each view is a
        // fresh one from getView with no convertView, not the one on screen.
        for (int k = lv.getHeaderViewsCount(); k < lv.getAdapter().getCount() - lv.getFooterViewsCount(); k++) {
            out.add(lv.getAdapter().getView(k, null, lv));
        }
        return out;
    }

    /**
     * Returns the first built row whose texts include the exact string, or null, which lets
     * waitFor poll until the row arrives.
     */
    private static View rowWith(ListView lv, String text) {
        for (View row : rows(lv)) {
            if (texts(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void rankButtonOpensTheBoardsAndARowIsFollowed() throws Exception {
        String me = signIn(newUser()).result.id;
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The show fragment is looked up by the tag it is added with; a different tag would give
        // null and the click below would throw.
        FragmentShow show = (FragmentShow) main.getSupportFragmentManager().findFragmentByTag("zhibo");
        show.getView().findViewById(R.id.ib_user).performClick();
        ActivityMoreList more = next(main, ActivityMoreList.class);
        ListView boards = more.findViewById(R.id.lv_rank_list);
        // Waits for the board list to fill; position 3, the fourth entry, must then read only the
        // fans board.
        assertTrue(waitFor(() -> boards.getAdapter().getCount() == 4));
        assertEquals("[Fans]", texts(boards.getAdapter().getView(3, null, boards)).toString());

        // The click goes to a freshly built row, so it works only because the adapter gives each
        // row its click handling in getView.
        boards.getAdapter().getView(3, null, boards).performClick();
        ActivityRankDetail fans = next(more, ActivityRankDetail.class);
        // The fans board opens the detail screen with rank type 4 in its intent.
        assertEquals(4, fans.getIntent().getIntExtra("RankType", 0));
        ListView lv = ((PullToRefreshListView) fans.findViewById(R.id.lv_rank_detail)).getRefreshableView();
        assertTrue(waitFor(() -> rowWith(lv, "Luna") != null));
        assertTrue(texts(rowWith(lv, "Luna")).contains("Follow"));

        // The row text switches to the following state once the follow reply comes back, and the
        // server is then asked directly whether this user follows id 10001.
        rowWith(lv, "Luna").findViewById(R.id.tv_rank_attention).performClick();
        assertTrue(waitFor(() -> texts(rowWith(lv, "Luna")).contains("Following")));
        assertTrue(post("bcs/user/isfocus", "id=" + me + "&focusId=10001").contains("\"retcode\":1"));
    }

    @Test
    public void userButtonOpensOwnHomepageWhoseHeadShowsThePhoto() throws Exception {
        String me = signIn(newUser()).result.id;
        // Opened directly with the extras a caller gives it, so the home screen plays no part in
        // this test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMoreList.class);
        intent.putExtra("PARAM_TYPE_TITLE", "Leaderboard");
        intent.putExtra("PARAM_TYPE_CONTENT", 3);
        ActivityMoreList more = Robolectric.buildActivity(ActivityMoreList.class, intent).setup().get();
        more.findViewById(R.id.ib_user).performClick();
        ActivityPersonalHomepage home = next(more, ActivityPersonalHomepage.class);
        assertEquals(me, home.getIntent().getStringExtra("Userid"));
        View header = home.findViewById(R.id.iv_personal_header);
        // the page's own head image has come in too: a late one would push the detail's out of the
        // memory cache (it keeps one size of an image)
        assertTrue(waitFor(() -> header.hasOnClickListeners()
                && ImageLoader.getInstance().getLoadingUriForView((ImageView) header) == null));

        header.performClick();
        ActivityUserHeadDetail detail = next(home, ActivityUserHeadDetail.class);
        String photo = detail.getIntent().getStringExtra("photo");
        assertTrue(photo, photo.endsWith("bcs/user/head/" + me));
        ImageView image = (ImageView) ((ViewGroup) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertTrue(waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && MemoryCacheUtils.findCachedBitmapsForImageUri(photo, ImageLoader.getInstance().getMemoryCache())
                        .contains(((BitmapDrawable) image.getDrawable()).getBitmap())));
    }
}
