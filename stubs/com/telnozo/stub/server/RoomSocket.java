// Stands in for the app's backend: the room message socket (server side of
// com/base/live/data/RoomMsgHandler). Frames are HTTP/1.1-shaped in both directions: the client
// writes "POST <path> HTTP/1.1" + headers + form body; the server answers and pushes
// "HTTP/1.1 200 OK" frames with "Content-Length: N" and, for replies, "SessionId: n", then JSON.
package com.telnozo.stub.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.telnozo.stub.server.BackendServer.map;

class RoomSocket {

    static final int ENTER = 1987;
    static final int DANMU = 1988;
    static final int HEART = 1989;
    static final int DANMU_COST = 1;

    /** One client connection. */
    class Conn {
        final Socket s;
        final OutputStream out;
        long uid = -1; // signed-in user (login or UID header), -1 none
        long roomId = -1; // room entered, -1 none
        long roomUser = -1; // userId given on enter (0 = guest)

        Conn(Socket s) throws IOException {
            this.s = s;
            this.out = s.getOutputStream();
        }

        long who() {
            return roomUser > 0 ? roomUser : uid;
        }
    }

    private final State st;
    private final ServerSocket server;
    private final List<Conn> conns = new ArrayList<>();
    private volatile boolean running = true;
    final List<Map<String, Object>> pendingPrivate = new ArrayList<>(); // 101 items not yet delivered

    RoomSocket(State st, int port, InetAddress bind) throws IOException {
        this.st = st;
        server = new ServerSocket(port, 50, bind);
    }

    int getPort() {
        return server.getLocalPort();
    }

    void start() {
        Thread t = new Thread(() -> {
            while (running) {
                try {
                    Socket s = server.accept();
                    s.setKeepAlive(true);
                    Conn c = new Conn(s);
                    synchronized (st) {
                        conns.add(c);
                    }
                    Thread r = new Thread(() -> read(c), "room-socket-conn");
                    r.setDaemon(true);
                    r.start();
                } catch (IOException e) {
                    if (running) {
                        e.printStackTrace();
                    }
                }
            }
        }, "room-socket");
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        synchronized (st) {
            for (Conn c : conns) {
                try {
                    c.s.close();
                } catch (IOException ignored) {
                }
            }
            conns.clear();
        }
    }

    // ----------------------------------------------------------------------------------------
    // reading frames

    private void read(Conn c) {
        byte[] buf = new byte[0];
        byte[] chunk = new byte[4096];
        try {
            InputStream in = c.s.getInputStream();
            int n;
            while (running && (n = in.read(chunk)) > 0) {
                buf = Arrays.copyOf(buf, buf.length + n);
                System.arraycopy(chunk, 0, buf, buf.length - n, n);
                while (true) {
                    int start = BackendServer.indexOf(buf, "POST ".getBytes(StandardCharsets.ISO_8859_1), 0);
                    if (start < 0) {
                        break;
                    }
                    int headEnd = BackendServer.indexOf(buf, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                    if (headEnd < 0) {
                        break;
                    }
                    String head = new String(buf, start, headEnd - start, StandardCharsets.UTF_8);
                    Map<String, String> h = new HashMap<>();
                    String[] lines = head.split("\r\n");
                    for (int i = 1; i < lines.length; i++) {
                        int colon = lines[i].indexOf(':');
                        if (colon > 0) {
                            h.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
                        }
                    }
                    int len = (int) BackendServer.toLong(h.get("content-length"), 0);
                    if (buf.length < headEnd + 4 + len) {
                        break;
                    }
                    String body = new String(buf, headEnd + 4, len, StandardCharsets.UTF_8);
                    buf = Arrays.copyOfRange(buf, headEnd + 4 + len, buf.length);
                    String path = lines[0].split(" ")[1];
                    Map<String, String> p = new HashMap<>();
                    BackendServer.form(body, p);
                    int sid = (int) BackendServer.toLong(h.get("sessionid"), 0);
                    synchronized (st) {
                        long uidHead = BackendServer.toLong(h.get("uid"), 0);
                        if (c.uid <= 0 && uidHead > 0 && st.user(uidHead) != null) {
                            c.uid = uidHead;
                        }
                        handle(c, path, p, sid);
                    }
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            synchronized (st) {
                conns.remove(c);
                if (c.roomId >= 0) {
                    leave(c);
                }
            }
            try {
                c.s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void handle(Conn c, String path, Map<String, String> p, int sid) {
        long userId = BackendServer.toLong(p.get("userId"), 0);
        switch (path) {
            case "/bcs/user/login":
                login(c, p, sid);
                break;
            case "/bcs/user/logout":
                c.uid = -1;
                reply(c, sid, BackendServer.ret(0));
                break;
            case "/bcs/anchor/chat/room/enter":
                enter(c, userId, BackendServer.toLong(p.get("roomId"), -1), "1".equals(p.get("live")), sid);
                break;
            case "/bcs/anchor/chat/room/quit":
                if (c.roomId >= 0) {
                    leave(c);
                }
                break;
            case "/bcs/chat/room/talk":
                talk(c, userId, BackendServer.toLong(p.get("roomId"), -1), p.getOrDefault("content", ""), false, sid);
                break;
            case "/bcs/chat/screen/msg":
                talk(c, userId, BackendServer.toLong(p.get("roomId"), -1), p.getOrDefault("content", ""), true, sid);
                break;
            case "/bcs/chat/private/talk":
                privateTalk(userId, BackendServer.toLong(p.get("receiverId"), 0), p.getOrDefault("content", ""));
                break;
            case "/bcs/anchor/room/praise": {
                State.Room r = st.rooms.get(BackendServer.toLong(p.get("anchorId"), -1));
                if (r != null) {
                    r.goodCount += Math.max(0, BackendServer.toLong(p.get("praiseCount"), 1));
                    toRoom(r.anchorId, map("code", 301, "content", map("goodCount", r.goodCount)));
                }
                break;
            }
            case "/bcs/anchor/chat/room/heart":
                reply(c, sid, BackendServer.ret(0));
                break;
            default:
                if (sid > 0) {
                    reply(c, sid, BackendServer.ret(-1));
                }
        }
    }

    private void login(Conn c, Map<String, String> p, int sid) {
        String type = p.getOrDefault("type", "");
        String id = p.getOrDefault("id", "");
        State.User u = st.byLoginId(type, id);
        int code = 0;
        if (u == null && !"2".equals(type) && !type.isEmpty() && !id.isEmpty()) {
            u = ApiUser.thirdParty(st, type, id, p);
        }
        if (u == null) {
            code = -2;
        } else if (ApiUser.wrongPassword(type, u, p.getOrDefault("password", ""))) {
            code = -1;
        } else if (u.disabled) {
            code = -3;
        }
        if (code != 0) {
            reply(c, sid, BackendServer.ret(code, "result", map("id", id)));
            return;
        }
        for (Conn older : new ArrayList<>(conns)) {
            if (older != c && older.uid == u.id) { // the account is signed in here now: 800 ends the older session
                older.uid = -1;
                send(older, 0, map("code", 800, "content", map("userId", u.id)));
            }
        }
        c.uid = u.id;
        if (u.token.isEmpty()) {
            st.newToken(u);
        }
        reply(c, sid, BackendServer.ret(0, "result", st.userInfo(u, true)));
        deliverPending(u.id);
    }

    private void enter(Conn c, long userId, long roomId, boolean again, int sid) {
        State.Room r = st.rooms.get(roomId);
        if (r == null) {
            reply(c, sid, BackendServer.ret(-1));
            return;
        }
        long now = System.currentTimeMillis();
        Long until = r.kicked.get(userId);
        if (userId > 0 && until != null && until > now) {
            reply(c, sid, BackendServer.ret(-2, "result", map("userGetOutRestTime", (until - now + 999) / 1000)));
            return;
        }
        if (c.roomId >= 0 && c.roomId != roomId) {
            leave(c);
        }
        c.roomId = roomId;
        c.roomUser = userId;
        if (userId > 0 && c.uid <= 0) {
            c.uid = userId;
        }
        boolean anchor = userId == roomId;
        if (userId > 0 && !anchor) {
            r.audience.add(userId);
            if (r.visitors.add(userId)) {
                r.watchCount++;
            }
        } else if (userId <= 0 && !again) {
            r.watchCount++;
        }
        long[] su = r.shutup.getOrDefault(userId, new long[] {0, 0});
        long rest = Math.max(0, (su[0] + su[1] * 1000 - now) / 1000);
        reply(c, sid, BackendServer.ret(0, "result", map("micStatus", r.micOpen ? 1 : 0, "userShutupUtc", su[0],
                "userShutupDuration", su[1], "userShutupRestTime", rest, "fansCnt", st.fans(roomId).size(),
                "onlineCnt", count(roomId), "myFocus", st.follows(userId, roomId) ? 1 : 0,
                "admin", r.admins.contains(userId) ? 1 : 0, "notalk", r.notalk)));
        State.User u = st.user(userId);
        if (u != null && !anchor && !again) {
            toRoom(roomId, map("code", 700, "onlineCount", count(roomId), "content", List.of(map("userId", u.id,
                    "nickname", enc(u.nickname), "fansLevel", String.valueOf(st.level(u)), "vipRes", "", "car", "",
                    "carUrl", ""))));
        }
        if (!r.micing.isEmpty()) {
            send(c, 0, micChange(r));
        }
        if (!r.micQueue.isEmpty()) {
            send(c, 0, micList(r));
        }
    }

    private void leave(Conn c) {
        long roomId = c.roomId;
        long who = c.roomUser;
        c.roomId = -1;
        c.roomUser = -1;
        State.Room r = st.rooms.get(roomId);
        if (r != null && who > 0 && !inRoom(roomId, who)) {
            r.audience.remove(who);
        }
    }

    private void talk(Conn c, long userId, long roomId, String content, boolean danmu, int sid) {
        State.Room r = st.rooms.get(roomId);
        State.User u = st.user(userId);
        long now = System.currentTimeMillis();
        int code = 0;
        if (r == null || u == null || u.disabled) {
            code = -1;
        } else {
            long[] su = r.shutup.get(userId);
            boolean staff = userId == roomId || r.admins.contains(userId);
            if ((su != null && su[0] + su[1] * 1000 > now) || (r.notalk != 0 && !staff)) {
                code = -1;
            } else if (danmu && u.coin < DANMU_COST) {
                code = -2; // the client opens its recharge prompt for -2 only
            }
        }
        if (danmu) {
            reply(c, sid, BackendServer.ret(code));
        }
        if (code != 0) {
            return;
        }
        if (danmu) {
            u.coin -= DANMU_COST;
            st.book(u.id, "coin", -DANMU_COST, "danmu");
            r.contribution.merge(u.id, (long) DANMU_COST, Long::sum);
            st.user(roomId).giftCoin += DANMU_COST;
        }
        Map<String, Object> item = map("userId", u.id, "receiverId", roomId, "utc", now, "nickname", enc(u.nickname),
                "content", enc(content), "photo", enc(st.headUrl(u)), "related", st.relation(roomId, u.id));
        toRoom(roomId, map("code", danmu ? 102 : 100, "type", 0,
                "content", map("onlineCount", count(roomId), "list", List.of(item))));
    }

    void privateTalk(long from, long to, String content) {
        State.User u = st.user(from);
        if (u == null || st.user(to) == null || u.disabled) {
            return;
        }
        long utc = System.currentTimeMillis();
        Map<String, Object> item = map("userId", from, "receiverId", to, "utc", utc, "nickname", enc(u.nickname),
                "content", enc(content), "photo", enc(st.headUrl(u)), "related", st.relation(to, from));
        if (!toUser(to, map("code", 101, "content", List.of(item)))) {
            pendingPrivate.add(item);
        }
    }

    private void deliverPending(long uid) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> m : pendingPrivate) {
            if (((Long) m.get("receiverId")) == uid) {
                mine.add(m);
            }
        }
        if (!mine.isEmpty() && toUser(uid, map("code", 101, "content", mine))) {
            pendingPrivate.removeAll(mine);
        }
    }

    // ----------------------------------------------------------------------------------------
    // pushes used by the HTTP handlers too

    /** 404: the streams on screen, the anchor's first. */
    Map<String, Object> micChange(State.Room r) {
        List<Object> list = new ArrayList<>();
        State.User a = st.user(r.anchorId);
        list.add(map("userId", a.id, "nickname", enc(a.nickname), "photo", enc(st.headUrl(a)), "url",
                enc(st.playUrl(a.id))));
        for (long id : r.micing) {
            State.User u = st.user(id);
            list.add(map("userId", id, "nickname", enc(u.nickname), "photo", enc(st.headUrl(u)), "url",
                    enc(st.playUrl(id))));
        }
        return map("code", 404, "playCount", list.size(), "content", list);
    }

    /** 601: the queue of users waiting for the mic. */
    Map<String, Object> micList(State.Room r) {
        List<Object> list = new ArrayList<>();
        for (long id : r.micQueue) {
            State.User u = st.user(id);
            list.add(map("id", String.valueOf(id), "nickname", enc(u.nickname), "photo", enc(st.headUrl(u))));
        }
        return map("code", 601, "content", list);
    }

    /** Everyone in a room now, the anchor too while connected. */
    int count(long roomId) {
        int n = 0;
        for (Conn c : conns) {
            if (c.roomId == roomId) {
                n++;
            }
        }
        return n;
    }

    boolean inRoom(long roomId, long uid) {
        for (Conn c : conns) {
            if (c.roomId == roomId && c.roomUser == uid) {
                return true;
            }
        }
        return false;
    }

    void toRoom(long roomId, Map<String, Object> json) {
        for (Conn c : new ArrayList<>(conns)) {
            if (c.roomId == roomId) {
                send(c, 0, json);
            }
        }
    }

    /** To every connection of a user in a room; true if one got it. */
    boolean toRoomUser(long roomId, long uid, Map<String, Object> json) {
        boolean sent = false;
        for (Conn c : new ArrayList<>(conns)) {
            if (c.roomId == roomId && c.who() == uid) {
                sent |= send(c, 0, json);
            }
        }
        return sent;
    }

    /** To every connection of a user; true if one got it. */
    boolean toUser(long uid, Map<String, Object> json) {
        boolean sent = false;
        for (Conn c : new ArrayList<>(conns)) {
            if (uid > 0 && (c.uid == uid || c.roomUser == uid)) {
                sent |= send(c, 0, json);
            }
        }
        return sent;
    }

    int toUserCount(long uid) {
        int n = 0;
        for (Conn c : conns) {
            if (uid > 0 && (c.uid == uid || c.roomUser == uid)) {
                n++;
            }
        }
        return n;
    }

    private void reply(Conn c, int sid, Object json) {
        send(c, sid, json);
    }

    /** Writes one frame: status line, Content-Length, SessionId (replies only), JSON body. */
    boolean send(Conn c, int sid, Object json) {
        byte[] body = BackendServer.GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                + (sid > 0 ? "\r\nSessionId: " + sid : "") + "\r\n\r\n";
        try {
            synchronized (c) {
                c.out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                c.out.write(body);
                c.out.flush();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
