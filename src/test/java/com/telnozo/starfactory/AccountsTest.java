/*
 * Robolectric tests that drive the account screens opened from the home screen's third tab against
 * the test HTTP server, checking both what the screens show and what the server records. A typical
 * test registers a fresh user, signs in, often tops up its coins through recharge, then opens a
 * screen by clicking its row. It then runs the main looper until the loaded rows or texts appear.
 * The static helpers reach list rows past any header views, read texts and JSON fields, and click
 * views by their text inside dialogs.
 */
package com.telnozo.starfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.chip.model.CapitalEntry;
import com.telnozo.starfactory.user.model.UserBalanceEntry;
import com.telnozo.starfactory.user.ui.AcitivityBuyCapitalinJection;
import com.telnozo.starfactory.user.ui.ActivityAccountDetail;
import com.telnozo.starfactory.user.ui.ActivityCapitalDetail;
import com.telnozo.starfactory.user.ui.ActivityCoinDetail;
import com.telnozo.starfactory.user.ui.ActivityRechargeStar;
import com.telnozo.starfactory.user.ui.ActivityTradingHall;
import com.telnozo.starfactory.user.ui.ActivityUserInfoJump;
import com.telnozo.starfactory.v1.activity.main.ActivityMain;
import com.telnozo.stub.server.Payments;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountsTest extends AppTestBase {

    /** The home screen on its "me" tab, once the balances have loaded. */
    static ActivityMain meTab() {
        // setup() takes the activity through create, start and resume.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ((TabHost) main.findViewById(R.id.tabHost)).setCurrentTab(2);
        // A non-empty coin text shows that the balance request has been answered.
        assertTrue(waitFor(() -> {
            TextView coin = (TextView) main.findViewById(R.id.tv_user_coin);
            return coin != null && coin.length() > 0;
        }));
        return main;
    }

    static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        // The click must start an activity; next waits for it and fails if another type starts.
        from.findViewById(id).performClick();
        return next(from, type);
    }

    static String uid(String phone) {
        // signIn stores this user and token, so screens opened afterwards load this user's data;
        // the latest sign-in wins.
        return signIn(phone).result.id;
    }

    static String field(String json, String name) {
        // Takes the first "name": value, quoted or not, up to a quote, comma or brace: name
        // retcode in {"retcode":0,...} gives "0". A missing field fails the assertion with the
        // whole JSON as the message.
        Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
        assertTrue(json, m.find());
        return m.group(1);
    }

    static String coins(String uid) throws Exception {
        return field(post("api/get-reguser-info", "uid=" + uid), "reg_coin");
    }

    static ListView list(Activity a) {
        // The pull-to-refresh wrapper holds the real ListView.
        return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
    }

    static int rows(Activity a) {
        ListView list = list(a);
        // The adapter count includes header and footer rows; subtracting them leaves only data
        // rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static View row(Activity a, int i) {
        ListView list = list(a);
        // Builds the row view straight from the adapter, offset past the headers, without laying
        // out the list.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void clickText(View root, String text) {
        // Every matching TextView in the tree is clicked, not only the first.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    @Test
    public void accountDetailFromMeTab() throws Exception {
        String uid = uid(newUser());
        // Goods 2 is the 310-coin recharge.
        recharge(uid, 2);
        ActivityMain main = meTab();
        ActivityAccountDetail detail = open(main, R.id.rl_user_account_detail, ActivityAccountDetail.class);
        // waitFor gives up after 10 seconds and returns false, so the assertion fails rather than
        // hanging.
        assertTrue(waitFor(() -> rows(detail) == 1));
        assertTrue(texts(row(detail, 0)).contains("3000"));
        assertEquals("0", text(detail, R.id.tv_balance));
        open(detail, R.id.bt_recharge, ActivityRechargeStar.class);
    }

    @Test
    public void starAccountDetailFromMeTab() throws Exception {
        String uid = uid(newUser());
        recharge(uid, 2);
        ActivityUserInfoJump jump = open(meTab(), R.id.rl_user_star_account, ActivityUserInfoJump.class);
        // Waits for both the single row and the 310 balance from the recharge.
        assertTrue(waitFor(() -> rows(jump) == 1 && "310".equals(text(jump, R.id.tv_balance))));
        // The row's third visible text must start with the amount; on failure, the message lists
        // all of the row's texts.
        assertTrue(texts(row(jump, 0)).toString(), texts(row(jump, 0)).get(2).startsWith("310"));
    }

    @Test
    public void coinAndCapitalDetailsWithTheirCallersExtras() throws Exception {
        String uid = uid(newUser());
        recharge(uid, 2);
        String capitals = post("api/get-artcapital-list", "");
        // Buys 3 of the first capital in the list for this user.
        String acId = field(capitals, "ac_id");
        post("api/set-artcapital", "ac_id=" + acId + "&ac_buy_num=3&ac_buy_uid=" + uid);

        // These screens take their input from intent extras, so the test builds the intents its
        // callers would send.
        UserBalanceEntry balance = new Gson().fromJson(post("api/get-reguser-info", "uid=" + uid), UserBalanceEntry.class);
        Intent coinIntent = new Intent(RuntimeEnvironment.getApplication(), ActivityCoinDetail.class)
                .putExtra("uid", uid).putExtra("userBalanceEntry", balance);
        ActivityCoinDetail coin = Robolectric.buildActivity(ActivityCoinDetail.class, coinIntent).setup().get();
        assertTrue(waitFor(() -> rows(coin) == 1 && "280".equals(text(coin, R.id.tv_star_coin))));

        // The user's first held capital, the one just bought.
        CapitalEntry.Entry entry = new Gson().fromJson(post("api/get-myartcapital", "uid=" + uid), CapitalEntry.class).list.get(0);
        Intent capIntent = new Intent(RuntimeEnvironment.getApplication(), ActivityCapitalDetail.class)
                .putExtra("entry", entry).putExtra("uid", uid);
        ActivityCapitalDetail cap = Robolectric.buildActivity(ActivityCapitalDetail.class, capIntent).setup().get();
        assertEquals("3", text(cap, R.id.tv_total_number));
        assertTrue(waitFor(() -> rows(cap) == 1));
    }

    @Test
    public void exchangeGiftIncomeForCoins() throws Exception {
        String fan = uid(newUser());
        recharge(fan, 2);
        // The fan sends 10 of gift 3 to receiver 10001; retcode 0 means the server accepted it.
        assertEquals(0, Integer.parseInt(field(post("bcs/user/gift/send",
                "sender=" + fan + "&receiver=10001&giftId=3&giftCnt=10"), "retcode")));
        // Signing in here makes the "me" tab show this account, not the fan.
        String anchor = uid("13800000001");
        ActivityUserInfoJump jump = open(meTab(), R.id.rl_user_exchange, ActivityUserInfoJump.class);
        // Waits for the gift income total and for all three exchange options.
        assertTrue(waitFor(() -> text(jump, R.id.tv_my_girtmonery_total).length() > 0
                && ((ViewGroup) jump.findViewById(R.id.ll_goods)).getChildCount() == 3));
        int gift = Integer.parseInt(text(jump, R.id.tv_my_girtmonery_total));
        String before = coins(anchor);
        jump.findViewById(R.id.bt_confirm_exchange).performClick();
        // Confirms the dialog by clicking the view whose text is the confirm string.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(R.string.st_confirm));
        // The exchange takes 100 from the gift income and, as checked below, adds 10 coins.
        assertTrue(waitFor(() -> text(jump, R.id.tv_my_girtmonery_total).equals(String.valueOf(gift - 100))));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.st_hmm_text4370), ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.parseInt(before) + 10, Integer.parseInt(coins(anchor)));
    }

    @Test
    public void rechargeFromMeTabStaysUnpaidAndANoticeIsRefused() throws Exception {
        String uid = uid(newUser());
        ActivityRechargeStar recharge = open(meTab(), R.id.rl_user_recharge, ActivityRechargeStar.class);
        ViewGroup goods = (ViewGroup) recharge.findViewById(R.id.ll_goods);
        // Four recharge options load, and the fresh user's balance starts with 0.
        assertTrue(waitFor(() -> goods.getChildCount() == 4 && text(recharge, R.id.tv_balance).startsWith("0")));
        goods.getChildAt(1).findViewById(R.id.tv_recharge_monery).performClick();
        // The first confirm comes before the payment choice is clicked and only shows a toast.
        recharge.findViewById(R.id.bt_confirm_recharge).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.st_hmm_text59_5),
                ShadowToast.getTextOfLatestToast());
        recharge.findViewById(R.id.cb_weixin_pay).performClick();
        recharge.findViewById(R.id.bt_confirm_recharge).performClick();
        // After choosing that payment, confirming makes the server record an order for the user.
        assertTrue(waitFor(() -> Payments.lastOrderNo(server, uid) != null));
        idleFor(500);
        // A bare notify claiming success is answered "fail", and the user's coins stay at 0.
        assertEquals("fail", post("bcs/pay/wx/notify", "out_trade_no=" + Payments.lastOrderNo(server, uid)
                + "&result_code=SUCCESS"));
        assertEquals("0", coins(uid));
    }

    @Test
    public void buySharesInTheTradingHall() throws Exception {
        String uid = uid(newUser());
        ActivityTradingHall hall = open(meTab(), R.id.rl_user_trading_hall, ActivityTradingHall.class);
        assertTrue(waitFor(() -> rows(hall) > 0));
        row(hall, 0).performClick();
        AcitivityBuyCapitalinJection buy = next(hall, AcitivityBuyCapitalinJection.class);
        ((TextView) buy.findViewById(R.id.edit_buycount)).setText("2");
        // Buying 2 shows a total of 20.00 and a fee of 0.10, computed on the screen.
        assertEquals("20.00", text(buy, R.id.tv_total));
        assertEquals("0.10", text(buy, R.id.tv_poundage));
        buy.findViewById(R.id.btn_buy).performClick();
        // A fresh user has no coins, so the first buy fails; after the recharge the same button
        // succeeds and the screen finishes.
        assertTrue(waitFor(() -> "买入失败，余额不足!".equals(ShadowToast.getTextOfLatestToast())));

        recharge(uid, 2);
        buy.findViewById(R.id.btn_buy).performClick();
        assertTrue(waitFor(buy::isFinishing));
        assertEquals("买入成功!", ShadowToast.getTextOfLatestToast());
        // Coins left from the 310 recharge after the purchase.
        assertEquals("289", coins(uid));
    }

    @Test
    public void invitationListsWhoRegisteredWithTheShownCode() throws Exception {
        String uid = uid(newUser());
        ActivityMain main = meTab();
        ActivityUserInfoJump first = open(main, R.id.rl_user_invitation, ActivityUserInfoJump.class);
        String code = text(first, R.id.tv_invit_code);
        // A random 137 number, kept apart from the 139 numbers newUser hands out.
        String phone = String.valueOf(13700000000L + System.nanoTime() % 100000000L);
        post("bcs/PIN/get", "phone=" + phone + "&type=1");
        post("bcs/user/register", "id=" + phone + "&password=123456&nickname=guest&invitecode=" + code
                + "&PIN=" + server.lastSmsCode(phone));
        // Opened again so the list loads after the registration.
        ActivityUserInfoJump again = open(main, R.id.rl_user_invitation, ActivityUserInfoJump.class);
        assertTrue(waitFor(() -> rows(again) == 1));
        assertEquals("已邀请用户(1)", text(again, R.id.tv_has_invited));
        again.findViewById(R.id.ib_refresh).performClick();
        // The refresh button shows a popup window.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}
