// Stands in for the app's backend: show lists, banners, previews, replays, gifts, init config,
// version check, movie tickets and plays, stream lookup, served files and web pages.
package com.telnozo.stub.server;

import com.telnozo.stub.server.BackendServer.Raw;
import com.telnozo.stub.server.BackendServer.Req;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.telnozo.stub.server.BackendServer.code;
import static com.telnozo.stub.server.BackendServer.map;
import static com.telnozo.stub.server.BackendServer.page;
import static com.telnozo.stub.server.BackendServer.ret;

class ApiShow {

    static final int TICKET_PRICE = 30;

    private final BackendServer srv;
    private final State st;

    ApiShow(BackendServer srv) {
        this.srv = srv;
        this.st = srv.state;
    }

    void register() {
        srv.on("api/get-init-config", this::initConfig);
        srv.on("bcs/rcmb/get", this::banner);
        srv.on("api/get-places", this::places);
        srv.on("bcs/gift/list", r -> ret(0, "result", map("list", gifts(r))));
        srv.on("bcs/user/gift/send", this::giftSend);
        srv.on("bcs/anchor/notice/list", this::heralds);
        srv.on("bcs/anchor/room/list", this::roomList);
        srv.on("bcs/user/focus/anchor/list", this::focusList);
        srv.on("bcs/anchor/detail", this::anchorDetail);
        srv.on("bcs/live/record/list", this::recordList);
        srv.on("bcs/live/record/search", r -> search(r, false));
        srv.on("bcs/live/search", r -> search(r, true));
        srv.on("bcs/rank/all", this::rankAll);
        srv.on("api/get-rank-contribute", this::rankContribute);
        srv.on("api/get-rank-mycontribute", this::myContribute);
        srv.on("bcs/rank/anchor/list", this::rankAnchors);
        srv.on("api/get-vod", this::recordList);
        srv.on("bcs/record/statistics", this::recordWatch);
        srv.on("bcs/record/praise", this::recordPraise);
        srv.on("bcs/live/record/delete", this::recordDelete);
        srv.on("api/get-coin-total", r -> code(200, "success", "data",
                String.valueOf(total(st.rooms.get(r.l("anchorid"))))));
        srv.on("api/set-message", this::liveNotice);
        srv.on("api/get-version", r -> code(200, "success", "data", map("verson", st.appVersion,
                "force", st.appForce, "description", st.appDescription,
                "downloadUrl", st.base() + "files/app/app-" + st.appVersion + ".apk")));
        srv.on("api/get-ticket-info", r -> code(200, "success", "data", map("name", "Movie ticket",
                "desc", "One ticket for the show", "price", String.valueOf(TICKET_PRICE)),
                "list", List.of(map("totalcount", "1", "price", String.valueOf(TICKET_PRICE)),
                        map("totalcount", "5", "price", String.valueOf(5 * TICKET_PRICE)),
                        map("totalcount", "10", "price", String.valueOf(10 * TICKET_PRICE)))));
        srv.on("api/create-ticket", this::buyTicket);
        srv.on("api/get-ticket", this::tickets);
        srv.on("api/share-ticket", this::shareTickets);
        srv.on("bcs/movie/play", this::moviePlay);
        srv.on("stream/lookup", this::streamLookup);
        srv.onPrefix("bcs/user/head/", this::head);
        srv.onPrefix("files/", this::file);
        srv.onPrefix("web/", this::web);
    }

    private Object initConfig(Req r) {
        String b = st.base();
        return code(200, "success", "data", map("eula", b + "web/eula", "agreement", b + "web/agreement",
                "anchoragreement", b + "web/anchoragreement", "aboutus", b + "web/aboutus",
                "artcapitalfaqs", b + "web/faq", "tags", "Music,Dance,Talk,Games,Outdoor,Comedy",
                "AnchorShare", b + "web/share/anchor", "liveshare", b + "web/share/live",
                "vodshare", b + "web/share/vod", "movieshare", b + "web/share/movie",
                "codeshare", b + "web/share/invite", "shareurl", b + "web/share/app", "shareimg", st.img("share"),
                "max_gift", "99", "speed_gift", "10", "activityurl", "", "activityimg", "", "myaccount", "",
                "boundphone", "0", "karaoke", "1",
                "everysendtime", List.of(map("count", 10, "speed", 300), map("count", 50, "speed", 150),
                        map("count", 100, "speed", 80))));
    }

    private Object banner(Req r) {
        int id = r.i("id", 0);
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> m : st.banners.getOrDefault(id, List.of())) {
            Map<String, Object> c = new java.util.LinkedHashMap<>(m);
            for (String k : new String[] {"image1", "image2"}) {
                String v = (String) c.get(k);
                if (v.startsWith("@img:")) {
                    c.put(k, st.img(v.substring(5)));
                }
            }
            c.put("remark", st.base() + "web/" + c.get("remark")); // the page a tap opens
            items.add(c);
        }
        return ret(0, "result", map("id", id, "name", "rcmb" + id, "items", items));
    }

    private Object places(Req r) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> m : st.banners.getOrDefault(r.i("p_id", 1000), List.of())) {
            String img = (String) m.get("image1");
            list.add(map("p_id", m.get("id"), "title", m.get("title"), "img", img.startsWith("@img:")
                    ? st.img(img.substring(5)) : img, "url", st.base() + "web/" + m.get("remark")));
        }
        return code(200, "success", "list", list);
    }

    private List<Object> gifts(Req r) {
        List<Object> all = new ArrayList<>();
        for (State.Gift g : st.gifts.values()) {
            all.add(st.giftJson(g));
        }
        return r.has("pagesize") ? page(all, r.i("pageindex", 0), r.i("pagesize", 20)) : all;
    }

    /** Gift: 0 ok, -1 error, -2 no such gift, -3 the anchor is not live, -4 balance too low. */
    private Object giftSend(Req r) {
        State.User from = st.user(r.l("sender"));
        State.User to = st.user(r.l("receiver"));
        State.Gift g = st.gifts.get(r.l("giftId"));
        int cnt = Math.max(1, r.i("giftCnt", 1));
        if (from == null || to == null || from.disabled) {
            return ret(-1);
        }
        if (g == null) {
            return ret(-2);
        }
        State.Room room = st.rooms.get(to.id);
        if (room == null || room.status != 1) {
            return ret(-3);
        }
        long cost = (long) g.value * cnt;
        if (from.coin < cost) {
            return ret(-4);
        }
        int levelBefore = st.level(from);
        from.coin -= cost;
        to.giftCoin += cost;
        st.book(from.id, "coin", -cost, "gift " + g.name + " x" + cnt + " to " + to.nickname);
        st.book(to.id, "gift", cost, "gift " + g.name + " x" + cnt + " from " + from.nickname);
        room.contribution.merge(from.id, cost, Long::sum);
        st.socket.toRoom(room.anchorId, map("code", 200, "content", map("onlineCount", st.online(room), "list",
                List.of(map("userId", from.id, "nickname", RoomSocket.enc(from.nickname), "giftId", g.id,
                        "giftCnt", cnt, "giftName", RoomSocket.enc(g.name), "giftImage", RoomSocket.enc(st.giftIcon(g)),
                        "limit", g.limit, "speed", g.speed, "giftValue", g.value, "type", g.type)))));
        if (st.level(from) > levelBefore) {
            st.socket.toRoom(room.anchorId, map("code", 300, "content", List.of(map("userId", from.id,
                    "nickname", RoomSocket.enc(from.nickname), "desp", RoomSocket.enc("level " + st.level(from))))));
        }
        return ret(0);
    }

    static long total(State.Room room) {
        long sum = 0;
        if (room != null) {
            for (long v : room.contribution.values()) {
                sum += v;
            }
        }
        return sum;
    }

    private Object heralds(Req r) {
        long now = System.currentTimeMillis();
        List<Object> all = new ArrayList<>();
        st.heralds.sort(Comparator.comparingLong(h -> h.utc));
        for (State.Herald h : st.heralds) {
            if (h.utc > now) {
                all.add(map("id", h.id, "anchorId", h.anchorId, "nickname", st.nick(h.anchorId), "title", h.title,
                        "description", h.description, "image", h.image.isEmpty() ? st.img("herald" + h.id) : h.image,
                        "utc", h.utc));
            }
        }
        return ret(0, "result", map("totalCount", all.size(), "list",
                page(all, r.i("pageindex", 0), r.i("pagesize", 20))));
    }

    private Object list(Req r, List<Object> all) {
        int size = r.i("pagesize", 20);
        return ret(0, "result", map("totalCount", all.size(), "pageCount", size <= 0 ? 1 : (all.size() + size - 1) / size,
                "list", page(all, r.i("pageindex", 0), size)));
    }

    /** verflag=2 newest first, otherwise the busiest first; onlineOnly=1 keeps live rooms only. */
    private Object roomList(Req r) {
        List<State.Room> rooms = new ArrayList<>();
        for (State.Room room : st.rooms.values()) {
            if (room.status == 1 || !"1".equals(r.s("onlineOnly"))) {
                rooms.add(room);
            }
        }
        if ("2".equals(r.s("verflag"))) {
            rooms.sort((a, b) -> Long.compare(b.utc, a.utc));
        } else {
            rooms.sort((a, b) -> Long.compare(st.online(b) * 1000 + b.goodCount, st.online(a) * 1000 + a.goodCount));
        }
        long me = me(r);
        List<Object> all = new ArrayList<>();
        for (State.Room room : rooms) {
            all.add(st.roomEntry(room, me));
        }
        return list(r, all);
    }

    /** Anchors the user follows: their live rooms, and with verflag=1 their replays after them. */
    private Object focusList(Req r) {
        State.User u = st.user(r.l("id"));
        List<Object> all = new ArrayList<>();
        if (u != null) {
            for (long id : u.focus) {
                State.Room room = st.rooms.get(id);
                if (room != null && room.status == 1) {
                    all.add(st.roomEntry(room, u.id));
                }
            }
            if ("1".equals(r.s("verflag"))) {
                for (State.Record rec : st.records) {
                    if (u.focus.contains(rec.anchorId)) {
                        all.add(st.recordEntry(rec, u.id));
                    }
                }
            }
        }
        return list(r, all);
    }

    private Object recordList(Req r) {
        long anchor = r.l("anchorId");
        List<Object> all = new ArrayList<>();
        for (State.Record rec : st.records) {
            if ((anchor == 0 || rec.anchorId == anchor) && (!"1".equals(r.s("rcmb")) || rec.rcmb == 1)) {
                all.add(st.recordEntry(rec, me(r)));
            }
        }
        return list(r, all);
    }

    /** One room, live (status 1) or not (status 0). */
    private Object anchorDetail(Req r) {
        State.Room room = st.room(r.l("id"));
        return room == null ? ret(-1) : ret(0, "result", st.roomEntry(room, me(r)));
    }

    private static boolean hit(String key, String... texts) {
        for (String t : texts) {
            if (t != null && t.toLowerCase().contains(key.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /** Records (and with live=true live rooms first) whose title, room or anchor name holds keys. */
    private Object search(Req r, boolean live) {
        String key = r.s("keys");
        List<Object> all = new ArrayList<>();
        if (!key.isEmpty()) {
            for (State.Room room : st.rooms.values()) {
                if (live && room.status == 1 && hit(key, room.title, room.roomName, st.nick(room.anchorId))) {
                    all.add(st.roomEntry(room, me(r)));
                }
            }
            for (State.Record rec : st.records) {
                if (hit(key, rec.title, st.nick(rec.anchorId))) {
                    all.add(st.recordEntry(rec, me(r)));
                }
            }
        }
        return list(r, all);
    }

    // ----------------------------------------------------------------------------------------
    // leaderboards

    /** Coins a user gave in all rooms. */
    private long spent(long uid) {
        long n = 0;
        for (State.Room room : st.rooms.values()) {
            n += room.contribution.getOrDefault(uid, 0L);
        }
        return n;
    }

    /** Users who gave coins, most first. */
    private List<State.User> givers() {
        List<State.User> list = new ArrayList<>();
        for (State.User u : st.users.values()) {
            if (spent(u.id) > 0) {
                list.add(u);
            }
        }
        list.sort((a, b) -> Long.compare(spent(b.id), spent(a.id)));
        return list;
    }

    /** An anchor's number for a board: 2 likes, 3 watched, 4 fans. */
    private long metric(State.User a, int type) {
        if (type == 4) {
            return st.fans(a.id).size();
        }
        State.Room room = st.rooms.get(a.id);
        long n = room == null ? 0 : type == 2 ? room.goodCount : room.watchCount;
        for (State.Record rec : st.records) {
            if (rec.anchorId == a.id && rec.utc != (room == null ? -1 : room.utc)) {
                n += type == 2 ? rec.goodCount : rec.watchCount;
            }
        }
        return n;
    }

    private List<State.User> anchors(int type) {
        List<State.User> list = new ArrayList<>();
        for (State.User u : st.users.values()) {
            if (u.identity >= 99) {
                list.add(u);
            }
        }
        list.sort((a, b) -> Long.compare(metric(b, type), metric(a, type)));
        return list;
    }

    /** RankListModel: the top three of each board (1 contribution, 2 likes, 3 watched, 4 fans). */
    private Object rankAll(Req r) {
        List<Object> boards = new ArrayList<>();
        String[] names = {"", "Contribution", "Likes", "Watched", "Fans"};
        for (int type = 1; type <= 4; type++) {
            List<State.User> users = type == 1 ? givers() : anchors(type);
            List<Object> top = new ArrayList<>();
            for (State.User u : users.subList(0, Math.min(3, users.size()))) {
                top.add(map("id", u.id, "nickname", u.nickname, "photo", st.headUrl(u),
                        "value", String.valueOf(type == 1 ? spent(u.id) : metric(u, type))));
            }
            boards.add(map("type", type, "name", names[type], "list", top));
        }
        return ret(0, "list", boards);
    }

    private Object rankContribute(Req r) {
        long me = r.l("uid");
        List<Object> list = new ArrayList<>();
        List<State.User> users = givers();
        int limit = r.i("limit", 50);
        for (State.User u : users.subList(0, Math.min(limit <= 0 ? users.size() : limit, users.size()))) {
            list.add(map("rd_uid", String.valueOf(u.id), "rd_nickname", u.nickname, "rd_money", String.valueOf(spent(u.id)),
                    "myfocus", st.follows(me, u.id) ? 1 : 0));
        }
        return code(200, "success", "list", list);
    }

    private Object myContribute(Req r) {
        long me = r.l("uid");
        int place = 0;
        List<State.User> users = givers();
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).id == me) {
                place = i + 1;
            }
        }
        return code(200, "success", "data", map("rd_ranking", place, "rd_money", String.valueOf(spent(me))));
    }

    /** RankLiveModel: anchors by type (2 likes, 3 watched, 4 fans); aSort = the asking user's place. */
    private Object rankAnchors(Req r) {
        int type = r.i("type", 2);
        long me = r.l("id");
        List<State.User> users = anchors(type);
        List<Object> all = new ArrayList<>();
        int place = 0;
        for (State.User a : users) {
            if (a.id == me) {
                place = all.size() + 1;
            }
            State.Room room = st.room(a.id);
            all.add(map("id", a.id, "anchorName", a.nickname, "roomName", room.roomName, "watchCount", metric(a, 3),
                    "goodCount", metric(a, 2), "fansCount", metric(a, 4), "relation", st.relation(me, a.id)));
        }
        return ret(0, "result", map("totalCount", all.size(), "aSort", place, "list",
                page(all, r.i("pageindex", 0), r.i("pagesize", 20))));
    }

    private Object recordWatch(Req r) {
        State.Record rec = st.record(r.l("anchorId"), r.l("utc"));
        if (rec == null) {
            return ret(-1);
        }
        rec.watchCount++;
        return ret(0);
    }

    private Object recordPraise(Req r) {
        State.Record rec = st.record(r.l("anchorId"), r.l("utc"));
        if (rec == null) {
            return ret(-1);
        }
        rec.goodCount++;
        return ret(0, "goodCount", rec.goodCount);
    }

    /** anchorId, utc = one utc or "utc1,utc2". */
    private Object recordDelete(Req r) {
        long anchor = r.l("anchorId");
        int n = 0;
        for (String u : r.s("utc").split(",")) {
            State.Record rec = st.record(anchor, BackendServer.toLong(u, -1));
            if (rec != null) {
                st.records.remove(rec);
                n++;
            }
        }
        return n > 0 ? ret(0) : ret(-1);
    }

    /** An anchor went live: each fan gets a private note from the anchor. */
    private Object liveNotice(Req r) {
        State.User a = st.user(r.l("uid"));
        if (a == null) {
            return code(201, "no such user", "data", "");
        }
        State.Room room = st.room(a.id);
        int n = 0;
        for (long fan : st.fans(a.id)) {
            st.socket.privateTalk(a.id, fan, a.nickname + " is live: " + room.title);
            n++;
        }
        return code(200, "success", "data", String.valueOf(n));
    }

    /** Buys movie tickets: 200 ok, 704 balance too low. */
    private Object buyTicket(Req r) {
        State.User u = st.user(r.l("uid"));
        long count = Math.max(1, r.l("count"));
        if (u == null) {
            return code(201, "no such user");
        }
        long cost = count * TICKET_PRICE;
        if (u.coin < cost) {
            return code(704, "balance too low");
        }
        u.coin -= cost;
        st.book(u.id, "coin", -cost, "movie ticket x" + count);
        State.Room room = st.rooms.get(r.l("anchorid"));
        if (room != null) {
            room.contribution.merge(u.id, cost, Long::sum);
            st.user(room.anchorId).giftCoin += cost;
        }
        for (int i = 0; i < count; i++) {
            st.tickets.add(new long[] {st.serial(), u.id, System.currentTimeMillis() / 1000 + 30 * 86400L, 0});
        }
        if (room != null) {
            st.socket.toRoom(room.anchorId, map("code", 810, "content", map("type", 220, "extra", map("count", count,
                    "uid", u.id, "uname", RoomSocket.enc(u.nickname), "msg", RoomSocket.enc("bought movie tickets"),
                    "unit", RoomSocket.enc("tickets"), "prefix", "x", "icon", RoomSocket.enc(st.img("ticket"))))));
        }
        return code(200, "success");
    }

    /** share-ticket uid, count, uname: count unused tickets become shared (status 2); data = share code. */
    private Object shareTickets(Req r) {
        List<long[]> unused = new ArrayList<>();
        for (long[] t : st.tickets) {
            if (t[1] == r.l("uid") && t[3] == 0 && t[2] >= System.currentTimeMillis() / 1000) {
                unused.add(t);
            }
        }
        long count = r.l("count");
        if (count <= 0 || count > unused.size()) {
            return code(201, "not that many unused tickets");
        }
        for (int i = 0; i < count; i++) {
            unused.get(i)[3] = 2;
        }
        return code(200, "success", "data", "S" + st.serial());
    }

    /** get-ticket?uid=&status=&pageindex=&rowcount= ; status 0 unused (tickets are not used up here). */
    private Object tickets(Req r) {
        List<Object> all = new ArrayList<>();
        for (long[] t : st.tickets) {
            if (t[1] == r.l("uid") && (!r.has("status") || t[3] == r.l("status")
                    || "-1".equals(r.s("status")) && t[2] < System.currentTimeMillis() / 1000)) {
                all.add(map("name", "Movie ticket", "expires", t[2], "no", String.valueOf(t[0]), "usedate", 0L,
                        "usetarget", "", "status", t[3] == 2 ? 10 : (int) t[3]));
            }
        }
        return code(200, "success", "count", all.size(), "list", page(all, r.i("pageindex", 0), r.i("rowcount", 20)));
    }

    /** A movie's play address (id, userId): -1 no such user or movie; a priced movie needs an unused ticket (-2). */
    private Object moviePlay(Req r) {
        Long price = st.movies.get(r.l("id"));
        if (st.user(r.l("userId")) == null || price == null) {
            return ret(-1);
        }
        boolean ticket = false;
        for (long[] t : st.tickets) {
            ticket |= t[1] == r.l("userId") && t[3] == 0 && t[2] >= System.currentTimeMillis() / 1000;
        }
        if (price > 0 && !ticket) {
            return map("retcode", -2, "retmsg", "this movie takes a movie ticket");
        }
        return ret(0, "result", map("url", "rtmp://" + st.host() + "/vod/movie/" + r.l("id")));
    }

    /** Pull/push address lookup: header WS_URL = the stream URL without its scheme. */
    private Object streamLookup(Req r) {
        String ws = r.headers.getOrDefault("ws_url", r.s("WS_URL"));
        int slash = ws.indexOf('/');
        String path = slash >= 0 ? ws.substring(slash) : "/live/" + ws;
        return "rtmp://" + r.hostName() + path + "\n";
    }

    private Object head(Req r) {
        String rest = r.path.substring("bcs/user/head/".length());
        int end = 0;
        while (end < rest.length() && Character.isDigit(rest.charAt(end))) {
            end++;
        }
        long id = BackendServer.toLong(rest.substring(0, end), -1);
        State.User u = st.user(id);
        if (u == null) {
            return new Raw(404, "text/plain", "no such user".getBytes(StandardCharsets.UTF_8));
        }
        int at = u.photo.indexOf("/files/");
        byte[] b = at >= 0 ? st.files.get(u.photo.substring(at + 1)) : null;
        if (b == null) {
            b = st.files.computeIfAbsent("files/img/head" + id + ".png", k -> State.png(u.nickname));
        }
        return new Raw(200, "image/png", b);
    }

    private Object file(Req r) {
        byte[] b = st.files.get(r.path);
        if (b == null && r.path.matches("files/img/[A-Za-z0-9_]+\\.png")) {
            b = State.png(r.path.substring(10, r.path.length() - 4));
            st.files.put(r.path, b);
        }
        Matcher vod = Pattern.compile("files/vod/(\\d+)/(\\d+)\\.wav").matcher(r.path);
        State.Record rec = vod.matches() ? st.record(Long.parseLong(vod.group(1)), Long.parseLong(vod.group(2))) : null;
        if (rec != null) {
            b = State.wav(rec.duration); // a replay lasts as long as its show
        }
        if (b == null) {
            return new Raw(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        }
        String type = r.path.endsWith(".png") ? "image/png" : r.path.endsWith(".jpg") ? "image/jpeg"
                : r.path.endsWith(".lrc") ? "text/plain; charset=utf-8" : "application/octet-stream";
        return new Raw(200, type, b);
    }

    private Object web(Req r) {
        String name = r.path.substring(4);
        String html = "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>" + name
                + "</h1><p>" + r.headers.getOrDefault("host", "") + "</p></body></html>";
        return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static long me(Req r) {
        for (String k : new String[] {"myid", "uid", "userId", "id"}) {
            if (r.has(k)) {
                return r.l(k);
            }
        }
        return 0;
    }
}
