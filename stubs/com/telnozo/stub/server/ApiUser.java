// Stands in for the app's backend: accounts (SMS codes, register, sign-in, passwords, phone
// binding), profiles and head images, follows and fans, coin balances, recharge orders (never
// paid: payment notices are refused), account lines, exchanges, invitations, anchor applications, feedback.
package com.telnozo.stub.server;

import com.telnozo.stub.server.BackendServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.telnozo.stub.server.BackendServer.code;
import static com.telnozo.stub.server.BackendServer.map;
import static com.telnozo.stub.server.BackendServer.page;
import static com.telnozo.stub.server.BackendServer.ret;

class ApiUser {

    static final long SMS_VALID_MS = 10 * 60_000L;

    private final BackendServer srv;
    private final State st;

    ApiUser(BackendServer srv) {
        this.srv = srv;
        this.st = srv.state;
    }

    void register() {
        srv.on("bcs/PIN/get", this::sms);
        srv.on("bcs/user/register", this::signUp);
        srv.on("bcs/user/login", this::login);
        srv.on("bcs/user/password/set", this::forgotPassword);
        srv.on("bcs/user/password/change", this::changePassword);
        srv.on("bcs/user/phone/code", this::phoneCheckCode);
        srv.on("bcs/user/phone/verify", this::phoneCheck);
        srv.on("bcs/user/phone/bind", this::bindPhone);
        srv.on("bcs/user/modify", this::modify);
        srv.on("bcs/file/upload", this::upload);
        srv.on("bcs/user/fans/list", r -> people(r, true));
        srv.on("bcs/user/focus/list", r -> people(r, false));
        srv.on("api/get-reguser-info", this::balance);
        srv.on("api/get-goods", r -> goods());
        srv.on("api/set-pre-ordercoin", this::order);
        srv.on("api/set-ordercoin", this::order);
        srv.on("bcs/pay/alipay/notify", r -> "fail");
        srv.on("bcs/pay/wx/notify", r -> "fail");
        srv.on("api/get-reguser-detail", r -> lines(r, "money"));
        srv.on("api/get-reguser-coin-detail", r -> lines(r, "coin"));
        srv.on("api/get-exchange", r -> exchangeItems());
        srv.on("api/set-exchange", this::exchange);
        srv.on("bcs/user/invite/list", this::invitations);
        srv.on("bcs/anchor/apply", this::apply);
        srv.on("bcs/anchor/apply/status", this::applyStatus);
        srv.on("bcs/anchor/info/modify", this::anchorInfo);
        srv.on("bcs/anchor/live/check", this::mayGoLive);
        srv.on("api/set-feedback", this::feedback);
        srv.on("api/get-notice-unread", this::unread);
        srv.on("api/get-reguser", this::regUser);
        srv.on("api/get-artcapital-list", r -> capitals(r, 0));
        srv.on("api/get-myartcapital", r -> capitals(r, r.l("uid")));
        srv.on("api/get-artcapital-detail", this::capitalDetail);
        srv.on("api/get-artcapitaltrade-detail", this::capitalTrades);
        srv.on("api/set-artcapital", this::invest);
        srv.on("api/set-artcapital-buy", this::buyShares);
        srv.on("api/get-artcapital-sale", this::sales);
        srv.on("api/set-artcapital-apply", this::capitalApply);
        srv.on("api/get-artcapital-apply", r -> code(200, "success", "data",
                st.capitalApplications.getOrDefault(r.l("aa_uid"), "")));
        srv.on("api/get-chip-types", r -> chipTypes());
        srv.on("api/get-show-types", r -> chipTypes());
        srv.on("api/get-chips", this::chips);
        srv.on("api/get-anchor-apply", r -> code(200, "success", "data",
                st.applications.containsKey(r.l("uid")) ? "1" : "0"));
    }

    // ----------------------------------------------------------------------------------------
    // SMS codes and accounts

    /**
     * type 1 register (-2 phone taken), 2 forgotten password (-3 no such phone), 3 the current phone
     * before a change, 4 bind or change (-4 phone taken; the bind refuses one taken since, -2); -1 not a phone number.
     */
    private Object sms(Req r) {
        String phone = r.s("phone");
        String type = r.s("type");
        if (!phone.matches("1\\d{10}")) {
            return ret(-1);
        }
        State.User u = st.byPhone(phone);
        if ("1".equals(type) && u != null) {
            return ret(-2);
        }
        if ("2".equals(type) && u == null) {
            return ret(-3);
        }
        if ("4".equals(type) && u != null) {
            return ret(-4);
        }
        issue(phone, type);
        return ret(0);
    }

    private void issue(String phone, String type) {
        State.Sms s = new State.Sms();
        s.code = String.format("%06d", st.rnd.nextInt(1_000_000));
        s.type = type;
        s.utc = System.currentTimeMillis();
        st.sms.put(phone, s);
        // The code is not sent as a text message. It is only printed to standard output, so anyone
        // testing registration, a password reset or a phone change must read the code from the
        // console before calling the matching endpoint.
        System.out.println("backend stand-in: SMS code " + s.code + " to " + phone + " (type " + type + ")");
    }

    static final int NO_CODE = 1;
    static final int WRONG_CODE = 2;
    static final int CODE_EXPIRED = 3;

    /** Checks a code and uses it up: 0 right, NO_CODE (none sent to this phone for this use), WRONG_CODE or CODE_EXPIRED. */
    private int useCode(String phone, String type, String code) {
        State.Sms s = st.sms.get(phone);
        if (s == null || !s.type.equals(type)) {
            return NO_CODE;
        }
        if (!s.code.equals(code)) {
            return WRONG_CODE;
        }
        if (System.currentTimeMillis() - s.utc > SMS_VALID_MS) {
            return CODE_EXPIRED;
        }
        st.sms.remove(phone);
        return 0;
    }

    /** Register: 0 ok (signed in), -1 wrong code, -2 phone taken, -3 bad input. */
    private Object signUp(Req r) {
        String phone = r.s("id");
        if (!phone.matches("1\\d{10}") || r.s("password").isEmpty()) {
            return ret(-3);
        }
        if (st.byPhone(phone) != null) {
            return ret(-2);
        }
        if (useCode(phone, "1", r.s("PIN")) != 0) {
            return ret(-1);
        }
        State.User u = st.newUser(phone, r.s("password"), r.s("nickname"));
        u.photo = r.s("photo");
        for (State.User inviter : st.users.values()) {
            if (!r.s("invitecode").isEmpty() && inviter.inviteCode.equalsIgnoreCase(r.s("invitecode"))) {
                u.invitedBy = inviter.id;
            }
        }
        st.newToken(u);
        return ret(0, "result", st.userInfo(u, true));
    }

    /** Sign-in: 0 ok, -1 wrong password, -2 no such user, -3 banned. Third-party types create the user. */
    private Object login(Req r) {
        String type = r.s("type");
        String id = r.s("id");
        State.User u = st.byLoginId(type, id);
        if (u == null && !"2".equals(type) && !type.isEmpty() && !id.isEmpty()) {
            u = thirdParty(st, type, id, r.p);
        }
        if (u == null) {
            return ret(-2);
        }
        if (wrongPassword(type, u, r.s("password"))) {
            return ret(-1);
        }
        if (u.disabled) {
            return ret(-3);
        }
        st.newToken(u);
        return ret(0, "result", st.userInfo(u, true));
    }

    /** A phone sign-in (type 2) needs the password, whoever made the account; an account with none matches none. */
    static boolean wrongPassword(String type, State.User u, String password) {
        return ("2".equals(type) || type.isEmpty()) && (u.password.isEmpty() || !u.password.equals(password));
    }

    static State.User thirdParty(State st, String type, String openId, Map<String, String> p) {
        State.User u = st.newUser("", "", p.getOrDefault("nickname", ""));
        u.openKey = type + ":" + openId;
        u.photo = p.getOrDefault("photo", "");
        String sex = p.getOrDefault("sex", "1");
        u.sex = "2".equals(sex) || "女".equals(sex) ? 2 : 1;
        return u;
    }

    /** Forgotten password: 0 ok, -1 the code is not right (none sent, wrong or expired), -3 no such user. */
    private Object forgotPassword(Req r) {
        State.User u = st.byPhone(r.s("phone"));
        if (u == null) {
            return ret(-3);
        }
        if (useCode(u.phone, "2", r.s("PIN")) != 0) {
            return ret(-1);
        }
        u.password = r.s("passwdNew");
        return ret(0);
    }

    /** Change password: 0 ok, -1 no such user, -2 current password wrong, -3 the two new ones differ. */
    private Object changePassword(Req r) {
        State.User u = st.user(r.l("id"));
        if (u == null) {
            return ret(-1);
        }
        if (!u.password.equals(r.s("passwdOld"))) {
            return ret(-2);
        }
        if (!r.s("passwdNew").equals(r.s("passwdConfirm")) || r.s("passwdNew").isEmpty()) {
            return ret(-3);
        }
        u.password = r.s("passwdNew");
        return ret(0);
    }

    /** Before a phone change: a code to the phone now bound (200 sent, 201 and why: the app shows retmsg). */
    private Object phoneCheckCode(Req r) {
        State.User u = st.user(r.l("id"));
        if (u == null || u.phone.isEmpty() || !u.phone.equals(r.s("phone"))) {
            return ret(201, "retmsg", "This is not the phone bound to your account");
        }
        issue(u.phone, "3");
        return ret(200);
    }

    /** Checks the code sent to the phone now bound: 200, or 201 and why (the app shows retmsg). */
    private Object phoneCheck(Req r) {
        State.User u = st.user(r.l("id"));
        if (u == null || !u.phone.equals(r.s("phone"))) {
            return ret(201, "retmsg", "This is not the phone bound to your account");
        }
        int bad = useCode(u.phone, "3", r.s("PIN"));
        if (bad != 0) {
            return ret(201, "retmsg", bad == NO_CODE ? "Get a verification code first"
                    : bad == WRONG_CODE ? "Wrong verification code" : "The verification code has expired");
        }
        st.phoneVerified.put(u.phone, u.id);
        return ret(200);
    }

    /**
     * Bind or change the phone: 0 ok, -1 no code sent for it, -2 phone taken, -3 wrong code, -4 code
     * expired, -5 no such user, -6 the phone now bound not checked first.
     */
    private Object bindPhone(Req r) {
        State.User u = st.user(r.l("id"));
        String phone = r.s("phone");
        if (u == null) {
            return ret(-5);
        }
        State.User other = st.byPhone(phone);
        if (other != null && other != u) {
            return ret(-2);
        }
        if (!u.phone.isEmpty() && !Long.valueOf(u.id).equals(st.phoneVerified.get(u.phone))) {
            return ret(-6);
        }
        int bad = useCode(phone, "4", r.s("PIN"));
        if (bad != 0) {
            return ret(bad == NO_CODE ? -1 : bad == WRONG_CODE ? -3 : -4);
        }
        st.phoneVerified.remove(u.phone);
        u.phone = phone;
        return ret(0, "result", st.userInfo(u, true));
    }

    /** Profile edit: any of nickname, sign, sex, birthday, description, addr, photo. */
    private Object modify(Req r) {
        State.User u = st.user(r.l("id"));
        if (u == null) {
            return ret(-1);
        }
        if (r.p.containsKey("nickname")) {
            if (r.s("nickname").trim().isEmpty()) {
                return ret(-2);
            }
            u.nickname = r.s("nickname").trim();
        }
        u.sign = r.p.getOrDefault("sign", u.sign);
        u.birthday = r.p.getOrDefault("birthday", u.birthday);
        u.description = r.p.getOrDefault("description", u.description);
        u.addr = r.p.getOrDefault("addr", u.addr);
        u.photo = r.p.getOrDefault("photo", u.photo);
        u.sex = r.i("sex", u.sex);
        return ret(0, "result", st.userInfo(u, true));
    }

    /**
     * Keeps an uploaded file (multipart fields "key" and "file") under files/up/<key> and answers
     * its URL. A head image changes only through bcs/user/modify photo=<url>.
     */
    private Object upload(Req r) {
        byte[] data = r.files.isEmpty() ? r.body : r.files.values().iterator().next();
        if (data.length == 0) {
            return ret(-1);
        }
        String key = r.has("key") ? r.s("key").replaceAll("[^A-Za-z0-9._/-]", "_") : "f" + st.serial();
        String path = "files/up/" + key;
        st.files.put(path, data);
        String url = st.base() + path;
        return ret(0, "url", url, "result", map("url", url));
    }

    // ----------------------------------------------------------------------------------------
    // fans and follows

    /** FansModel: id's fans or follows, relation and myfocus seen from myid. */
    private Object people(Req r, boolean fans) {
        State.User u = st.user(r.l("id"));
        long me = r.has("myid") ? r.l("myid") : r.l("id");
        List<Object> all = new ArrayList<>();
        if (u != null) {
            for (long id : fans ? st.fans(u.id) : u.focus) {
                State.User x = st.user(id);
                all.add(map("id", x.id, "nickname", x.nickname, "sign", x.sign, "photo", st.headUrl(x),
                        "myfocus", st.follows(me, x.id) ? 1 : 0, "relation", st.relation(me, x.id)));
            }
        }
        return ret(u == null ? -1 : 0, "result", map("totalCount", all.size(), "list",
                page(all, r.i("pageindex", 0), r.i("pagesize", 20))));
    }

    // ----------------------------------------------------------------------------------------
    // coins, orders, accounts

    private Object balance(Req r) {
        State.User u = st.user(r.l("uid"));
        if (u == null) {
            return code(201, "no such user");
        }
        return code(200, "success", "data", map("reg_balance", String.valueOf(u.balance),
                "reg_coin", String.valueOf(u.coin), "reg_giftcoin", String.valueOf(u.giftCoin)));
    }

    private Object goods() {
        List<Object> list = new ArrayList<>();
        for (long[] g : State.GOODS) {
            list.add(map("g_id", String.valueOf(g[0]), "g_money", String.valueOf(g[1]), "g_coin", String.valueOf(g[2]),
                    "g_give_coin", String.valueOf(g[3])));
        }
        return code(200, "success", "list", list);
    }

    /**
     * A recharge order (g_id = goods id, oc_paymethod 10 Alipay / 11 WeChat, oc_uid). It stays unpaid: a
     * payment provider's notice can't be verified here, so each is answered as failed and changes nothing.
     */
    private Object order(Req r) {
        State.User u = st.user(r.l("oc_uid"));
        long[] goods = null;
        for (long[] g : State.GOODS) {
            if (String.valueOf(g[0]).equals(r.has("g_id") ? r.s("g_id") : r.s("oc_money"))) {
                goods = g;
            }
        }
        if (u == null || goods == null) {
            return code(201, "no such user or goods");
        }
        State.Order o = new State.Order();
        o.no = "SF" + System.currentTimeMillis() + st.serial();
        o.uid = u.id;
        o.money = goods[1];
        o.coin = goods[2] + goods[3];
        o.payMethod = r.s("oc_paymethod");
        o.utc = System.currentTimeMillis();
        st.orders.put(o.no, o);
        Map<String, Object> data = map("no", o.no, "money", String.valueOf(o.money));
        if ("11".equals(o.payMethod)) {
            String nonce = Long.toHexString(st.rnd.nextLong());
            // WeChat Pay builds sign over the request parameters with the merchant's API key and
            // issues prepay_id itself. Here sign is only a Java string hash of the order number
            // and nonce, prepay_id is made from the order number, and appid and mch_id are fixed
            // strings.
            data.put("weixin", map("appid", "wx-stand-in", "mch_id", "stand-in", "prepay_id", "wx" + o.no,
                    "nonce_str", nonce, "timeStamp", String.valueOf(o.utc / 1000), "wpackage", "Sign=WXPay",
                    "sign", Integer.toHexString((o.no + nonce).hashCode())));
        }
        return code(200, "success", "data", data);
    }

    /** Account lines: AccountChangeEntry (money) or UserBalanceStarEntry (coins). */
    private Object lines(Req r, String kind) {
        List<Object> all = new ArrayList<>();
        for (State.Ledger l : st.ledger) {
            if (l.uid == r.l("uid") && l.kind.equals(kind)) {
                all.add(map("rd_id", String.valueOf(l.id), "rd_type", String.valueOf(l.type), "rd_remark", l.remark,
                        kind.equals("coin") ? "rd_coin" : "rd_money", String.valueOf(l.type == 1 ? l.amount : -l.amount),
                        "rd_time", l.utc / 1000));
            }
        }
        int size = r.has("pagesize") ? r.i("pagesize", 20) : r.i("rowcount", 20);
        return code(200, "success", "count", all.size(), "list", page(all, r.i("page", 0), size));
    }

    private Object exchangeItems() {
        List<Object> list = new ArrayList<>();
        for (long[] e : State.EXCHANGE) {
            list.add(map("eid", String.valueOf(e[0]), "coin", String.valueOf(e[1]), "gift", String.valueOf(e[2])));
        }
        return code(200, "success", "list", list);
    }

    /** Turns received gift value into coins: 200 ok, 201 unknown, 704 not enough gift value. */
    private Object exchange(Req r) {
        State.User u = st.user(r.l("uid"));
        long[] item = null;
        for (long[] e : State.EXCHANGE) {
            if (String.valueOf(e[0]).equals(r.s("eid"))) {
                item = e;
            }
        }
        if (u == null || item == null) {
            return code(201, "unknown user or item", "data", "");
        }
        if (u.giftCoin < item[2]) {
            return code(704, "not enough", "data", "");
        }
        u.giftCoin -= item[2];
        u.coin += item[1];
        st.book(u.id, "coin", item[1], "exchange " + item[2]);
        return code(200, "success", "data", String.valueOf(u.coin));
    }

    private Object invitations(Req r) {
        List<Object> all = new ArrayList<>();
        for (State.User x : st.users.values()) {
            if (x.invitedBy == r.l("id") && x.invitedBy != 0) {
                all.add(map("id", x.id, "nickname", x.nickname, "photo", st.headUrl(x), "utc", x.utc));
            }
        }
        return ret(0, "result", map("totalCount", all.size(), "list", page(all, r.i("pageindex", 0), r.i("pagesize", 20))));
    }

    // ----------------------------------------------------------------------------------------
    // becoming an anchor

    /**
     * An anchor application: 0 ok, -1 no such user or fields missing, -2 applied already. A
     * complete one (real name, phone, id card) is approved at once: the user becomes an anchor.
     */
    private Object apply(Req r) {
        State.User u = st.user(r.l("id"));
        if (u == null || r.s("realname").isEmpty() || r.s("phone").isEmpty() || r.s("idCard").isEmpty()) {
            return ret(-1);
        }
        if (st.applications.containsKey(u.id)) {
            return ret(-2);
        }
        Map<String, Object> info = new java.util.LinkedHashMap<>();
        for (String k : new String[] {"height", "addr", "phone", "speciality", "homepage", "corporationName",
                "corporationType", "idCard", "idImage1", "idImage2", "idImage3", "platform", "realname", "department", "photos"}) {
            info.put(k, r.s(k));
        }
        info.put("type", r.i("type", 0));
        info.put("anchorBefore", r.i("anchorBefore", 0));
        info.put("status", 1);
        st.applications.put(u.id, info);
        u.identity = Math.max(u.identity, 100);
        st.room(u.id);
        return ret(0);
    }

    private Object applyStatus(Req r) {
        Map<String, Object> info = st.applications.get(r.l("id"));
        return info == null ? ret(-1) : ret(0, "info", info);
    }

    /** Room cover, capital project, title, location: 0 ok. */
    private Object anchorInfo(Req r) {
        State.User u = st.user(r.l("id"));
        if (u == null) {
            return ret(-1);
        }
        State.Room room = st.room(u.id);
        room.image = r.p.getOrDefault("image", room.image);
        String acId = r.p.getOrDefault("acId", room.acId);
        room.acId = acId.isEmpty() ? "0" : acId; // the app sends "" for no project
        room.title = r.p.getOrDefault("title", room.title);
        room.liveaddr = r.p.getOrDefault("liveaddr", room.liveaddr);
        return ret(0);
    }

    /** May this user go live: 200 yes; otherwise a reason. */
    private Object mayGoLive(Req r) {
        State.User u = st.user(r.l("id"));
        if (u == null) {
            return ret(201);
        }
        if (u.disabled) {
            return map("retcode", 203, "retmsg", "this account is banned");
        }
        if (u.identity < 99) {
            return map("retcode", 202, "retmsg", "only anchors may go live");
        }
        return ret(200);
    }

    private Object feedback(Req r) {
        if (st.user(r.l("fb_uid")) == null || r.s("fb_content").trim().isEmpty()) {
            return code(201, "empty");
        }
        st.feedback.add(map("uid", r.l("fb_uid"), "content", r.s("fb_content"), "utc", System.currentTimeMillis()));
        return code(200, "success");
    }

    /** Private messages kept for a user who was not connected: NoticeMyUnReadCount {code, data}. */
    private Object unread(Req r) {
        int n = 0;
        for (Map<String, Object> m : st.socket.pendingPrivate) {
            if (((Long) m.get("receiverId")) == r.l("uid")) {
                n++;
            }
        }
        return code(200, "success", "data", String.valueOf(n));
    }

    private Object regUser(Req r) {
        State.User u = st.user(r.l("uid"));
        if (u == null) {
            return code(201, "no such user");
        }
        State.Room room = st.rooms.get(u.id);
        return code(200, "success", "data", map("reg_nickname", u.nickname, "reg_phone", u.phone,
                "reg_signature", u.sign, "reg_sex", String.valueOf(u.sex), "reg_age", u.birthday,
                "reg_live", room != null && room.status == 1 ? "1" : "0", "reg_head", st.headUrl(u)));
    }

    // ----------------------------------------------------------------------------------------
    // crowdfunding ("art capital"): shares bought with coins

    private Map<String, Object> capital(State.Capital c, long uid) {
        long mine = 0;
        long paid = 0;
        for (long[] t : c.trades) {
            if (t[1] == uid) {
                mine += t[2];
                paid += t[3];
            }
        }
        return map("ac_id", String.valueOf(c.id), "ac_name", c.name, "ac_desc", c.desc, "ac_img", st.img("capital" + c.id),
                "url", st.base() + "web/capital/" + c.id, "ac_status", c.status, "ac_attencount", String.valueOf(c.trades.size()),
                "ac_price", String.valueOf(c.price), "ac_num", String.valueOf(c.num), "ac_has_num", String.valueOf(c.sold()),
                "ac_profit_time", "30 days after the end", "ac_begintime", c.begin, "ac_endtime", c.end,
                "act_num", String.valueOf(mine), "act_money", String.valueOf(paid),
                "act_rate", String.format("%.2f", c.num == 0 ? 0.0 : 100.0 * mine / c.num));
    }

    /** CapitalEntry: every raising project (uid 0), or those a user started or holds shares of. */
    private Object capitals(Req r, long uid) {
        List<Object> all = new ArrayList<>();
        for (State.Capital c : st.capitals.values()) {
            boolean holds = false;
            for (long[] t : c.trades) {
                holds |= t[1] == uid;
            }
            if (uid == 0 ? c.status == 1 : (c.owner == uid || holds)) {
                all.add(capital(c, uid));
            }
        }
        return code(200, "success", "count", all.size(), "data", map("total", all.size()), "list",
                page(all, r.i("page", 0), r.i("pagesize", 20)));
    }

    /** InvestModel: one project seen by uid. */
    private Object capitalDetail(Req r) {
        State.Capital c = st.capitals.get(r.l("ac_id"));
        if (c == null) {
            return code(201, "no such project");
        }
        Map<String, Object> m = capital(c, r.l("uid"));
        m.put("ac_has_support", m.get("ac_attencount"));
        m.put("ac_max_person", "100");
        m.put("ac_my_num", Integer.parseInt((String) m.get("act_num")));
        m.put("ac_my_rate", m.get("act_rate"));
        m.put("ac_options", "1|" + c.price + ",5|" + 5 * c.price + ",10|" + 10 * c.price);
        return code(200, "success", "data", m);
    }

    private Object capitalTrades(Req r) {
        List<Object> all = new ArrayList<>();
        State.Capital c = st.capitals.get(r.l("ac_id"));
        if (c != null) {
            for (long[] t : c.trades) {
                if (t[1] == r.l("act_buy_uid")) {
                    all.add(map("act_id", String.valueOf(t[0]), "ac_id", String.valueOf(c.id), "act_num", String.valueOf(t[2]),
                            "act_money", String.valueOf(t[3]), "act_time", t[4]));
                }
            }
        }
        return code(200, "success", "count", all.size(), "list", page(all, r.i("page", 0), r.i("pagesize", 20)));
    }

    /** Buys shares: ac_id, ac_buy_num, ac_buy_uid: 200 ok, 600 balance too low, 705 sold out. The owner's room hears of it (810/210). */
    private Object invest(Req r) {
        State.Capital c = st.capitals.get(r.l("ac_id"));
        State.User u = st.user(r.l("ac_buy_uid"));
        long num = r.l("ac_buy_num");
        if (c == null || u == null || num <= 0 || c.status != 1) {
            return code(201, "no such project");
        }
        if (c.sold() + num > c.num) {
            return code(705, "not enough shares left");
        }
        long cost = num * c.price;
        if (u.coin < cost) {
            return code(600, "balance too low");
        }
        u.coin -= cost;
        st.book(u.id, "coin", -cost, c.name + " x" + num);
        c.trades.add(new long[] {st.serial(), u.id, num, cost, System.currentTimeMillis() / 1000});
        if (c.sold() >= c.num) {
            c.status = 2;
        }
        st.socket.toRoom(c.owner, map("code", 810, "content", map("type", 210, "extra", map("count", num,
                "uid", u.id, "uname", RoomSocket.enc(u.nickname), "msg", RoomSocket.enc("backed " + c.name),
                "unit", RoomSocket.enc("shares"), "prefix", "x", "icon", RoomSocket.enc(st.img("capital" + c.id))))));
        return code(200, "success");
    }

    /** Trading hall: cl_id, unitprice, count, fee (a decimal, charged rounded up), uid: 200 bought, 600 balance too low. */
    private Object buyShares(Req r) {
        State.User u = st.user(r.l("uid"));
        State.Capital c = st.capitals.get(r.l("cl_id"));
        long count = r.l("count");
        long cost = count * r.l("unitprice") + (long) Math.ceil(r.d("fee"));
        if (u == null || c == null || count <= 0) {
            return code(201, "no such offer");
        }
        if (u.coin < cost) {
            return code(600, "balance too low");
        }
        u.coin -= cost;
        st.book(u.id, "coin", -cost, c.name + " x" + count + " (trading hall)");
        c.trades.add(new long[] {st.serial(), u.id, count, cost, System.currentTimeMillis() / 1000});
        return code(200, "success");
    }

    /** TradingHallModel: the shares still offered of each raising project. */
    private Object sales(Req r) {
        List<Object> list = new ArrayList<>();
        for (State.Capital c : st.capitals.values()) {
            if (c.status == 1 && c.num > c.sold()) {
                list.add(map("cse_dayunitprice", String.valueOf(c.price), "cse_num", String.valueOf(c.num - c.sold()),
                        "sale", map("cl_name", c.name, "cl_aid", String.valueOf(c.id))));
            }
        }
        return code(200, "success", "list", list);
    }

    /** ChipTypeEntry: the project categories (one: all projects). */
    private Object chipTypes() {
        return code(200, "success", "list", List.of(map("ca_id", "1", "ca_name", "All", "ca_isattr", 0)));
    }

    /** ChipEntry: projects as funding campaigns (goal = shares x price). */
    private Object chips(Req r) {
        List<Object> all = new ArrayList<>();
        for (State.Capital c : st.capitals.values()) {
            if (!r.has("status") || c.status == r.i("status", 1)) {
                all.add(map("c_id", String.valueOf(c.id), "c_name", c.name, "url", st.base() + "web/capital/" + c.id,
                        "c_img", st.img("capital" + c.id), "c_big_img", st.img("capital" + c.id + "big"),
                        "c_attencount", String.valueOf(c.trades.size()), "c_has_coin", c.sold() * c.price,
                        "c_coin", c.num * c.price, "c_has_support", String.valueOf(c.trades.size()), "c_status", c.status,
                        "c_begintime", c.begin, "c_endtime", c.end));
            }
        }
        return code(200, "success", "count", all.size(), "list", page(all, r.i("page", 0), r.i("pagesize", 20)));
    }

    /** Asks to raise funds: anchors are approved at once ("1"), others refused ("2"); ApplyCapitalModel. */
    private Object capitalApply(Req r) {
        State.User u = st.user(r.l("aa_uid"));
        if (u == null) {
            return code(201, "no such user");
        }
        String status = u.identity >= 99 ? "1" : "2";
        st.capitalApplications.put(u.id, status);
        return code(200, "success", "data", status);
    }
}
