// Stands in for the app's backend: live-room HTTP calls (going live, mic queue and co-streaming,
// follows, user cards, contribution, field control, reports, red envelopes, visitors, karaoke).
package com.telnozo.stub.server;

import com.telnozo.stub.server.BackendServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.telnozo.stub.server.BackendServer.code;
import static com.telnozo.stub.server.BackendServer.map;
import static com.telnozo.stub.server.BackendServer.page;
import static com.telnozo.stub.server.BackendServer.ret;
import static com.telnozo.stub.server.RoomSocket.enc;

class ApiRoom {

    static final int SHUTUP_SECONDS = 300;
    static final long KICK_MS = 3600_000L;
    static final int MAX_ADMINS = 5;

    private final BackendServer srv;
    private final State st;

    ApiRoom(BackendServer srv) {
        this.srv = srv;
        this.st = srv.state;
    }

    void register() {
        srv.on("bcs/anchor/live/prestart", r -> pushUrl(r, false));
        srv.on("bcs/anchor/get/pushurl", r -> pushUrl(r, false));
        srv.on("bcs/anchor/live/start", r -> pushUrl(r, true));
        srv.on("bcs/anchor/live/end", this::liveEnd);
        srv.on("bcs/anchor/live/status", r -> {
            State.Room room = st.rooms.get(r.l("id"));
            return ret(room == null ? -1 : 0, "result", room == null ? 0 : room.status);
        });
        srv.on("bcs/msg/broadcast", this::broadcast);
        srv.on("bcs/anchor/mic/list", this::micQueue);
        srv.on("bcs/anchor/mic/open", r -> micStatus(r.l("id"), true));
        srv.on("bcs/anchor/mic/close", r -> micStatus(r.l("id"), false));
        srv.on("bcs/anchor/mic/clean", this::micClean);
        srv.on("bcs/anchor/mic/contend", this::micContend);
        srv.on("bcs/anchor/mic/end", this::micEnd);
        srv.on("bcs/anchor/connmic/invite", this::micInvite);
        srv.on("bcs/anchor/connmic/agree", this::micAgree);
        srv.on("bcs/anchor/connmic/refuse", this::micRefuse);
        srv.on("bcs/anchor/connmic/cancel", this::micCancel);
        srv.on("bcs/user/focus", r -> focus(r.l("id"), r.l("focusId"), true));
        srv.on("bcs/user/focus/cancel", r -> focus(r.l("id"), r.l("focusId"), false));
        srv.on("bcs/user/isfocus", r -> ret(!st.follows(r.l("id"), r.l("focusId")) ? 0
                : st.follows(r.l("focusId"), r.l("id")) ? 2 : 1));
        srv.on("bcs/audience/detail", this::audience);
        srv.on("bcs/user/info", this::userInfo);
        srv.on("api/get-coin-total-list", this::contribution);
        srv.on("bcs/anchor/user/shutup", this::shutup);
        srv.on("bcs/anchor/user/getout", this::getout);
        srv.on("bcs/user/disable", this::disable);
        srv.on("bcs/anchor/report", this::report);
        srv.on("bcs/user/search", this::search);
        srv.on("bcs/anchor/audience/list", this::visitors);
        srv.on("bcs/anchor/admin/list", this::admins);
        srv.on("bcs/anchor/admin/set", this::setAdmin);
        srv.on("bcs/anchor/admin/search", this::searchAdmins);
        srv.on("bcs/anchor/notalk", this::noTalk);
        srv.on("bcs/redpacket/send", this::envelopeSend);
        srv.on("bcs/redpacket/grab", this::envelopeGrab);
        srv.on("bcs/karaoke/song/list", r -> songs(r, ""));
        srv.on("bcs/karaoke/song/search", r -> songs(r, r.s("keys")));
        srv.on("bcs/karaoke/song/play", this::songPlay);
    }

    // ----------------------------------------------------------------------------------------
    // going live

    /** prestart / get/pushurl give the push address; start also puts the room on air. */
    private Object pushUrl(Req r, boolean start) {
        State.User u = st.user(r.l("id"));
        if (u == null) {
            return ret(-1);
        }
        if (u.identity < 99) {
            return ret(-2);
        }
        State.Room room = st.room(u.id);
        if (r.has("screenStatus")) {
            room.screenStatus = r.i("screenStatus", 1);
        }
        if (start) {
            if (room.status != 1) {
                room.status = 1;
                room.utc = System.currentTimeMillis();
                room.goodCount = 0;
                room.watchCount = 0;
                room.visitors.clear();
                room.micing.clear();
                room.micQueue.clear();
            }
            room.notalk = r.i("notalk", room.notalk);
            st.socket.toRoom(room.anchorId, st.socket.micChange(room));
        }
        return ret(0, "result", map("pushUrl", st.pushUrl(u.id), "url", st.playUrl(u.id), "utc", room.utc));
    }

    /** Ends a live (the anchor's own, or admin=1 by a room admin): a replay is kept. */
    private Object liveEnd(Req r) {
        State.Room room = st.rooms.get(r.l("id"));
        if (room == null || room.status != 1) {
            return ret(-1);
        }
        room.status = 0;
        State.Record rec = new State.Record();
        rec.anchorId = room.anchorId;
        rec.utc = room.utc;
        rec.title = room.title.isEmpty() ? room.roomName : room.title;
        rec.image = room.image;
        rec.acId = room.acId;
        rec.screenStatus = room.screenStatus;
        rec.watchCount = room.watchCount;
        rec.goodCount = room.goodCount;
        rec.duration = (System.currentTimeMillis() - room.utc) / 1000;
        st.records.add(0, rec);
        room.micing.clear();
        room.micQueue.clear();
        room.micOpen = false;
        boolean byAdmin = "1".equals(r.s("admin"));
        for (long uid : new ArrayList<>(room.audience)) {
            st.socket.toRoomUser(room.anchorId, uid, map("code", 405, "content",
                    map("anchorId", room.anchorId, "msg", byAdmin ? "closed by the room admin" : "the live is over")));
        }
        if (byAdmin) {
            st.socket.toRoomUser(room.anchorId, room.anchorId, map("code", 405, "content",
                    map("anchorId", room.anchorId, "msg", "closed by the room admin")));
        }
        st.socket.toRoom(room.anchorId, map("code", 406, "content", map("watch_count", room.watchCount)));
        return ret(0);
    }

    /** msgcontent is a JSON object (type 301 away / 302 back...) sent to the room as push 810. */
    private Object broadcast(Req r) {
        State.Room room = st.rooms.get(r.l("roomId"));
        if (room == null) {
            return ret(-1);
        }
        Object content;
        try {
            content = BackendServer.GSON.fromJson(r.s("msgcontent"), Map.class);
        } catch (Exception e) {
            return ret(-1);
        }
        st.socket.toRoom(room.anchorId, map("code", 810, "content", content));
        return ret(0);
    }

    // ----------------------------------------------------------------------------------------
    // mic queue and co-streaming

    private Object micStatus(long id, boolean open) {
        State.Room room = st.rooms.get(id);
        if (room == null) {
            return ret(-1);
        }
        room.micOpen = open;
        if (!open) {
            room.micQueue.clear();
            st.socket.toRoom(id, st.socket.micList(room));
        }
        st.socket.toRoom(id, map("code", 600, "content", map("status", open ? 1 : 0)));
        return ret(0);
    }

    /** MicModel: the queue of users waiting for the mic. */
    private Object micQueue(Req r) {
        State.Room room = st.rooms.get(r.l("anchorId"));
        List<Object> list = new ArrayList<>();
        for (long id : room == null ? List.<Long>of() : room.micQueue) {
            State.User u = st.user(id);
            list.add(map("id", id, "nickname", u.nickname, "photo", st.headUrl(u)));
        }
        return ret(room == null ? -1 : 0, "result", list);
    }

    private Object micClean(Req r) {
        State.Room room = st.rooms.get(r.l("id"));
        if (room == null) {
            return ret(-1);
        }
        room.micQueue.clear();
        st.socket.toRoom(room.anchorId, st.socket.micList(room));
        return ret(0);
    }

    /** A viewer asks for the mic: -1 no room, -2 the mic is closed. */
    private Object micContend(Req r) {
        State.Room room = st.rooms.get(r.l("anchorId"));
        long uid = r.l("userId");
        if (room == null || st.user(uid) == null || room.status != 1) {
            return ret(-1);
        }
        if (!room.micOpen) {
            return ret(-2);
        }
        if (!room.micQueue.contains(uid) && !room.micing.contains(uid)) {
            room.micQueue.add(uid);
        }
        st.socket.toRoom(room.anchorId, st.socket.micList(room));
        return ret(0);
    }

    private Object micEnd(Req r) {
        State.Room room = st.rooms.get(r.l("anchorId"));
        Long uid = r.l("userId");
        if (room == null) {
            return ret(-1);
        }
        room.micQueue.remove(uid);
        st.socket.toRoom(room.anchorId, st.socket.micList(room));
        if (room.micing.remove(uid)) {
            st.socket.toRoom(room.anchorId, st.socket.micChange(room));
        }
        return ret(0);
    }

    private Map<String, Object> micBean(State.Room room, State.User inv, State.User be, int type) {
        return map("invitorId", inv.id, "invitorNickname", enc(inv.nickname), "beinvitorId", be.id,
                "beinvitorNickname", enc(be.nickname), "pushUrl", enc(st.pushUrl(be.id)),
                "timestamp", System.currentTimeMillis(), "screenStatus", room.screenStatus, "image", st.headUrl(be),
                "type", type);
    }

    /** The anchor invites a user onto the mic (type 1 video): -1 unknown, -3 the user is not connected. */
    private Object micInvite(Req r) {
        State.User inv = st.user(r.l("invitor"));
        State.User be = st.user(r.l("beinvitor"));
        State.Room room = inv == null ? null : st.rooms.get(inv.id);
        if (room == null || be == null || room.status != 1) {
            return ret(-1);
        }
        room.invited.add(be.id);
        if (!st.socket.toUser(be.id, map("code", 400, "content", micBean(room, inv, be, r.i("type", 1))))) {
            room.invited.remove(be.id);
            return ret(-3);
        }
        return ret(0);
    }

    private Object micAgree(Req r) {
        State.User inv = st.user(r.l("invitor"));
        State.User be = st.user(r.l("beinvitor"));
        State.Room room = inv == null ? null : st.rooms.get(inv.id);
        if (room == null || be == null || room.status != 1) {
            return ret(-1);
        }
        room.invited.remove(be.id);
        room.micQueue.remove(be.id);
        if (!room.micing.contains(be.id)) {
            room.micing.add(be.id);
        }
        st.socket.toUser(inv.id, map("code", 401, "content", micBean(room, inv, be, 1)));
        st.socket.toRoom(room.anchorId, st.socket.micList(room));
        st.socket.toRoom(room.anchorId, st.socket.micChange(room));
        return ret(0);
    }

    private Object micRefuse(Req r) {
        State.User inv = st.user(r.l("invitor"));
        State.User be = st.user(r.l("beinvitor"));
        State.Room room = inv == null ? null : st.rooms.get(inv.id);
        if (room == null || be == null) {
            return ret(-1);
        }
        room.invited.remove(be.id);
        st.socket.toUser(inv.id, map("code", 402, "content", micBean(room, inv, be, 1)));
        return ret(0);
    }

    /** Ends a co-stream or withdraws an invitation. */
    private Object micCancel(Req r) {
        State.User inv = st.user(r.l("invitor"));
        State.User be = st.user(r.l("beinvitor"));
        State.Room room = inv == null ? null : st.rooms.get(inv.id);
        if (room == null || be == null) {
            return ret(-1);
        }
        if (room.invited.remove(be.id)) {
            st.socket.toUser(inv.id, map("code", 403, "content", micBean(room, inv, be, 1)));
        }
        if (room.micing.remove(be.id)) {
            st.socket.toRoom(room.anchorId, st.socket.micChange(room));
        }
        return ret(0);
    }

    // ----------------------------------------------------------------------------------------
    // follows, user cards, search

    /** Follow / unfollow: 0 ok, -1 no such user, -2 oneself. */
    Object focus(long me, long target, boolean on) {
        State.User u = st.user(me);
        State.User t = st.user(target);
        if (u == null || t == null) {
            return ret(-1);
        }
        if (me == target) {
            return ret(-2);
        }
        if (on && u.focus.add(target) && st.rooms.containsKey(target)) {
            st.socket.toRoom(target, map("code", 305, "content",
                    map("focusId", target, "nickname", enc(u.nickname), "userId", u.id)));
        } else if (!on) {
            u.focus.remove(target);
        }
        return ret(0);
    }

    /** A user card: AudienceModel. */
    private Object audience(Req r) {
        State.User u = st.user(r.l("id"));
        long me = r.l("myid");
        if (u == null) {
            return ret(-1);
        }
        State.Room mine = st.rooms.get(me);
        State.Room his = st.rooms.get(u.id);
        Map<String, Object> m = card(u, me);
        m.put("admin", mine != null && mine.admins.contains(u.id) ? 1 : 0);
        m.put("goodCount", his == null ? 0L : his.goodCount);
        return ret(0, "result", m);
    }

    Map<String, Object> card(State.User u, long me) {
        Map<String, Object> m = map("id", u.id, "nickname", u.nickname, "sign", u.sign, "photo", st.headUrl(u),
                "sex", u.sex, "addr", u.addr, "identity", u.identity, "fansCount", st.fans(u.id).size(),
                "focusCount", u.focus.size(), "playCount", count(u.id), "liveCount", count(u.id),
                "isMyFocus", st.follows(me, u.id) ? 1 : 0, "relation", st.relation(me, u.id),
                "online", st.socket.toUserCount(u.id) > 0 ? 1 : 0, "isAnchor", u.identity >= 99 ? 1 : 0,
                "fansLevel", String.valueOf(st.level(u)), "description", u.description, "birthday", u.birthday);
        return m;
    }

    private int count(long anchor) {
        int n = 0;
        for (State.Record rec : st.records) {
            if (rec.anchorId == anchor) {
                n++;
            }
        }
        return n;
    }

    private Object userInfo(Req r) {
        State.User u = st.user(r.l("id"));
        if (u == null) {
            return ret(-1);
        }
        Map<String, Object> m = st.userInfo(u, false);
        // The profile carries the bound phone: the own profile shows it and keeps it as the user's.
        m.put("phone", u.phone);
        State.Room room = st.rooms.get(u.id);
        m.put("liveCount", count(u.id));
        m.put("playCount", count(u.id));
        m.put("onlineCount", room == null ? 0 : st.online(room));
        return ret(0, "result", m);
    }

    /** Contribution list of a room: ContributionModel {list:[{id, nickname, contribution, relation}]}. */
    private Object contribution(Req r) {
        State.Room room = st.rooms.get(r.l("anchorid"));
        long me = r.l("userid");
        List<Object> list = new ArrayList<>();
        if (room != null) {
            List<Map.Entry<Long, Long>> es = new ArrayList<>(room.contribution.entrySet());
            es.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            for (Map.Entry<Long, Long> e : es) {
                State.User u = st.user(e.getKey());
                list.add(map("id", u.id, "nickname", u.nickname, "photo", st.headUrl(u), "contribution",
                        e.getValue(), "relation", st.relation(me, u.id)));
            }
        }
        return code(200, "success", "retcode", 0, "list", list);
    }

    /** SearchUserModel: nickname contains the key, or the id is the key. */
    Object search(Req r) {
        String key = r.has("keys") ? r.s("keys") : r.s("key");
        long me = r.has("myid") ? r.l("myid") : r.l("uid");
        List<Object> all = new ArrayList<>();
        for (State.User u : st.users.values()) {
            if (!key.isEmpty() && (u.nickname.toLowerCase().contains(key.toLowerCase()) || key.equals("" + u.id))) {
                all.add(card(u, me));
            }
        }
        int size = r.i("pagesize", 20);
        return ret(0, "result", map("totalCount", all.size(), "list", page(all, r.i("pageindex", 0), size)));
    }

    /** Users who entered the current live: VisitorModel {result:{list:[...]}}. */
    private Object visitors(Req r) {
        long roomId = r.has("anchorId") ? r.l("anchorId") : r.l("roomId");
        State.Room room = st.rooms.get(roomId);
        List<Object> all = new ArrayList<>();
        if (room != null) {
            List<Long> ids = new ArrayList<>(room.audience);
            for (long id : room.visitors) {
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
            for (long id : ids) {
                Map<String, Object> m = card(st.user(id), r.l("myid"));
                m.put("userId", id);
                all.add(m);
            }
        }
        List<Object> pg = page(all, r.i("pageindex", 0), r.i("pagesize", 20));
        return ret(0, "result", map("totalCount", all.size(), "pageCount", 1, "list", pg));
    }

    // ----------------------------------------------------------------------------------------
    // field control

    private Object shutup(Req r) {
        State.Room room = st.rooms.get(r.l("id"));
        State.User u = st.user(r.l("userId"));
        if (room == null || u == null) {
            return ret(-1);
        }
        if (u.id == room.anchorId || room.admins.contains(u.id)) {
            return ret(-2);
        }
        long now = System.currentTimeMillis();
        room.shutup.put(u.id, new long[] {now, SHUTUP_SECONDS});
        st.socket.toRoomUser(room.anchorId, u.id, map("code", 500, "content",
                map("userId", u.id, "duration", SHUTUP_SECONDS, "utc", now, "roomId", room.anchorId)));
        st.socket.toRoom(room.anchorId, map("code", 307, "content",
                map("content", enc(u.nickname + " may not talk for " + SHUTUP_SECONDS / 60 + " minutes"), "userId", u.id)));
        return ret(0);
    }

    private Object getout(Req r) {
        State.Room room = st.rooms.get(r.l("id"));
        State.User u = st.user(r.l("userId"));
        if (room == null || u == null) {
            return ret(-1);
        }
        if (u.id == room.anchorId || room.admins.contains(u.id)) {
            return ret(-2);
        }
        room.kicked.put(u.id, System.currentTimeMillis() + KICK_MS);
        room.micQueue.remove(u.id);
        st.socket.toRoom(room.anchorId, map("code", 805, "content", map("roomid", room.anchorId, "userid", u.id)));
        st.socket.toRoom(room.anchorId, map("code", 307, "content",
                map("content", enc(u.nickname + " was asked to leave"), "userId", u.id)));
        room.audience.remove(u.id);
        return ret(0);
    }

    /** A monitor bans a user from the service: -1 no such monitor account, -2 not a monitor, -3 no such user. */
    private Object disable(Req r) {
        State.User admin = st.user(r.l("adminid"));
        State.User u = st.user(r.l("userid"));
        if (admin == null) {
            return ret(-1);
        }
        if (!admin.monitor) {
            return ret(-2);
        }
        if (u == null) {
            return ret(-3);
        }
        u.disabled = true;
        st.socket.toUser(u.id, map("code", 801, "content", map("userId", u.id)));
        return ret(0);
    }

    /** A report: 0 kept, -1 no such reporter, -3 no such reported user (the codes the app tells apart). */
    private Object report(Req r) {
        long from = r.l("userId");
        long who = r.l("anchorId");
        if (st.user(from) == null) {
            return ret(-1);
        }
        if (st.user(who) == null) {
            return ret(-3);
        }
        st.reports.add(map("from", from, "who", who, "content", r.s("content"), "utc", System.currentTimeMillis()));
        return ret(0);
    }

    /** Admins of a user's room: FieldControlledEntry {result:[...]}. */
    private Object admins(Req r) {
        State.Room room = st.room(r.l("id"));
        List<Object> list = new ArrayList<>();
        if (room != null) {
            for (long id : room.admins) {
                list.add(card(st.user(id), room.anchorId));
            }
        }
        return ret(room == null ? -1 : 0, "result", list);
    }

    /** remark "0" makes the user an admin, "1" removes: -2 too many admins, -3 unknown user. */
    private Object setAdmin(Req r) {
        State.Room room = st.room(r.l("id"));
        State.User u = st.user(r.l("userId"));
        if (room == null || u == null || u.id == room.anchorId) {
            return ret(-3);
        }
        boolean set = "0".equals(r.s("remark"));
        if (set && !room.admins.contains(u.id) && room.admins.size() >= MAX_ADMINS) {
            return ret(-2);
        }
        if (set) {
            room.admins.add(u.id);
        } else {
            room.admins.remove(u.id);
        }
        st.socket.toRoomUser(room.anchorId, u.id, map("code", 308, "content", map("userId", u.id, "setadmin", set ? 1 : 0)));
        return admins(r);
    }

    private Object searchAdmins(Req r) {
        State.Room room = st.room(r.l("id"));
        String key = r.s("key");
        List<Object> all = new ArrayList<>();
        for (State.User u : st.users.values()) {
            if (room != null && u.id != room.anchorId && !key.isEmpty()
                    && (u.nickname.toLowerCase().contains(key.toLowerCase()) || key.equals("" + u.id))) {
                Map<String, Object> m = card(u, room.anchorId);
                m.put("admin", room.admins.contains(u.id) ? 1 : 0);
                all.add(m);
            }
        }
        return ret(0, "result", map("totalCount", all.size(), "list",
                page(all, r.i("pageindex", 0), r.i("pagesize", 20))));
    }

    /** The anchor mutes (type 1) or opens (type 0) the room chat: push 103. */
    private Object noTalk(Req r) {
        State.Room room = st.rooms.get(r.l("anchorId"));
        if (room == null) {
            return ret(-1);
        }
        room.notalk = r.i("type", 0) == 0 ? 0 : 1;
        st.socket.toRoom(room.anchorId, map("code", 103, "content", map("notalk", room.notalk,
                "content", enc(room.notalk == 0 ? "the chat is open" : "the chat is closed"))));
        return ret(0);
    }

    // ----------------------------------------------------------------------------------------
    // red envelopes

    /**
     * srcid room, srcPCcid sender nickname, rs_type (0 viewer to all, 1 anchor to all, 2 to the
     * anchor), title, up_id sender, copies, total coins: 200 ok, -1 error, -4 balance too low.
     */
    private Object envelopeSend(Req r) {
        State.Room room = st.rooms.get(r.l("srcid"));
        State.User u = st.user(r.l("up_id"));
        long total = r.l("total");
        int copies = (int) Math.max(1, Math.min(r.l("copies"), total));
        int type = r.i("rs_type", 0);
        if (room == null || u == null || total <= 0 || room.status != 1) {
            return ret(-1);
        }
        if (u.coin < total) {
            return ret(-4);
        }
        u.coin -= total;
        st.book(u.id, "coin", -total, "red envelope " + r.s("title"));
        room.contribution.merge(u.id, total, Long::sum);
        State.Envelope e = new State.Envelope();
        e.id = st.serial();
        e.roomId = room.anchorId;
        e.senderId = u.id;
        e.senderNick = u.nickname;
        e.title = r.s("title");
        Map<String, Object> push = map("type", type == 2 ? 401 : 400, "envid", e.id, "nick", u.nickname,
                "desc", e.title, "photo", st.headUrl(u), "up_id", u.id);
        if (type == 2) {
            State.User anchor = st.user(room.anchorId);
            anchor.giftCoin += total;
            st.book(anchor.id, "gift", total, "red envelope from " + u.nickname);
            st.socket.toRoom(room.anchorId, map("code", 810, "content", push));
            st.socket.toRoomUser(room.anchorId, room.anchorId, map("code", 810, "content", map("type", 421)));
        } else {
            long left = total;
            for (int i = copies; i > 0; i--) {
                long share = i == 1 ? left : 1 + st.rnd.nextInt((int) Math.max(1, 2 * (left - i) / i + 1));
                share = Math.min(share, left - (i - 1));
                e.shares.add(share);
                left -= share;
            }
            st.envelopes.put(e.id, e);
            st.socket.toRoom(room.anchorId, map("code", 810, "content", push));
        }
        return ret(200);
    }

    /** rs_id envelope, up_id grabber, nick: 200 + result{type 0 got value coins / 1 none left or had one}. */
    private Object envelopeGrab(Req r) {
        State.Envelope e = st.envelopes.get(r.l("rs_id"));
        State.User u = st.user(r.l("up_id"));
        if (e == null || u == null) {
            return ret(-1);
        }
        if (e.grabbed.containsKey(u.id) || e.shares.isEmpty()) {
            return ret(200, "result", map("type", 1, "value", "0", "unit", "coins"));
        }
        long share = e.shares.remove(0);
        e.grabbed.put(u.id, share);
        u.coin += share;
        st.book(u.id, "coin", share, "red envelope of " + e.senderNick);
        st.socket.toRoom(e.roomId, map("code", 810, "content", map("type", 420, "send_id", e.senderId,
                "send_nick", e.senderNick, "receive_id", u.id, "receive_nick", u.nickname,
                "receive_coin", String.valueOf(share))));
        return ret(200, "result", map("type", 0, "value", String.valueOf(share), "unit", "coins"));
    }

    // ----------------------------------------------------------------------------------------
    // karaoke

    /** KaraokeModel: the most played first. */
    private Object songs(Req r, String key) {
        List<State.Song> songs = new ArrayList<>(st.songs.values());
        songs.sort((a, b) -> b.plays - a.plays);
        List<Object> all = new ArrayList<>();
        for (State.Song s : songs) {
            if (key.isEmpty() || s.name.toLowerCase().contains(key.toLowerCase())
                    || s.singer.toLowerCase().contains(key.toLowerCase())) {
                all.add(map("id", String.valueOf(s.id), "songName", s.name, "singerName", s.singer,
                        "songTime", String.valueOf(s.seconds)));
            }
        }
        return ret(0, "result", map("totalCount", all.size(), "list", page(all, r.i("pageindex", 0), r.i("pagesize", 20))));
    }

    /** id user, songId: the accompaniment and lyrics file URLs; counts a play. */
    private Object songPlay(Req r) {
        State.Song s = st.songs.get(r.l("songId"));
        if (s == null || st.user(r.l("id")) == null) {
            return ret(-1);
        }
        s.plays++;
        return ret(0, "result", map("s_url", st.base() + "files/song/" + s.id + ".mp3",
                "s_lrc", st.base() + "files/song/" + s.id + ".lrc"));
    }
}
