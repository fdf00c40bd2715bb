// Stands in for the app's backend: the in-memory state of the backend stand-in (users, rooms,
// gifts, balances, messages...). Every handler works on this one object under its lock.
package com.telnozo.stub.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import static com.telnozo.stub.server.BackendServer.map;

class State {

    static class User {
        long id;
        String phone = "";
        String password = "";
        String openKey; // "<type>:<openid>" for third-party sign-in
        String nickname = "";
        String photo = ""; // uploaded head URL, "" = the served default
        int sex = 1;
        String birthday = "";
        String addr = "";
        String description = "";
        String sign = "";
        int identity; // 99/100 = star/anchor: may start a live
        boolean monitor; // watches lives for the service; the app knows one by fansLevel 9
        String token = "";
        long coin; // star coins, start at zero
        long giftCoin; // value of gifts received
        long balance; // cash (cents); nothing here pays any in
        boolean disabled;
        String inviteCode = "";
        long invitedBy;
        long utc = System.currentTimeMillis();
        final Set<Long> focus = new LinkedHashSet<>();
    }

    static class Sms {
        String code;
        String type;
        long utc;
    }

    static class Room {
        long anchorId;
        String roomName = "";
        String title = "";
        String image = "";
        String acId = "0"; // "0": no capital project, as the app reads it
        String liveaddr = "";
        int status; // 1 live, 0 not
        int screenStatus = 1; // 1 portrait, 0 landscape
        int notalk;
        long utc; // start of the current (or last) live, ms
        long goodCount;
        long watchCount;
        boolean micOpen;
        final Set<Long> audience = new LinkedHashSet<>(); // users in the room now
        final Set<Long> visitors = new LinkedHashSet<>(); // everyone who entered this live
        final List<Long> micQueue = new ArrayList<>();
        final List<Long> micing = new ArrayList<>();
        final Set<Long> admins = new LinkedHashSet<>();
        final Set<Long> invited = new LinkedHashSet<>(); // asked onto the mic, no answer yet
        final Map<Long, long[]> shutup = new HashMap<>(); // user -> {utc ms, duration s}
        final Map<Long, Long> kicked = new HashMap<>(); // user -> until ms
        final Map<Long, Long> contribution = new HashMap<>(); // user -> coins given
    }

    static class Record {
        long anchorId;
        long utc;
        String title = "";
        String image = "";
        int screenStatus = 1;
        long watchCount;
        long goodCount;
        long duration; // s
        int rcmb;
        String acId = "0"; // the capital project the show was linked to ("0": none)
    }

    static class Herald {
        long id;
        long anchorId;
        long utc;
        String title;
        String description;
        String image;
    }

    static class Gift {
        long id;
        String name;
        int value; // coins
        String icon;
        int limit;
        int speed;
        int type; // full-screen animation type, 0 = plain
    }

    static class Order {
        String no;
        long uid;
        long money; // cents
        long coin;
        String payMethod;
        boolean paid;
        long utc;
    }

    /** A line of a user's coin or money account. */
    static class Ledger {
        long id;
        long uid;
        String kind; // "coin" or "money"
        int type; // 1 in, 2 out
        String remark;
        long amount;
        long utc;
    }

    static class Envelope {
        long id;
        long roomId;
        long senderId;
        String senderNick;
        String title;
        final List<Long> shares = new ArrayList<>();
        final Map<Long, Long> grabbed = new LinkedHashMap<>();
    }

    static class Song {
        long id;
        String name;
        String singer;
        int seconds;
        int plays;
    }

    /** A crowdfunding project ("art capital") an anchor may link to a live. */
    static class Capital {
        long id;
        long owner;
        String name;
        String desc;
        int status = 1; // 0 preheat, 1 raising, 2 running, 3 failed, 4 succeeded
        long num; // shares offered
        long price; // coins a share
        long begin; // s
        long end; // s
        final List<long[]> trades = new ArrayList<>(); // {id, uid, shares, coins, utc s}

        long sold() {
            long n = 0;
            for (long[] t : trades) {
                n += t[2];
            }
            return n;
        }
    }

    RoomSocket socket;
    String httpHost = "127.0.0.1:8080"; // host:port the app last used, for URLs in socket pushes
    final Random rnd = new Random();
    long nextId = 10001;
    // the newest app release (tests put one out with Releases): the app (versionName 1.0) offers it only when newer
    String appVersion = "1.0";
    int appForce;
    String appDescription = "";
    long nextSerial = 1;

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<String, Long> phoneVerified = new HashMap<>(); // phone -> user that passed the check
    final Map<Long, Room> rooms = new LinkedHashMap<>();
    final List<Record> records = new ArrayList<>();
    final List<Herald> heralds = new ArrayList<>();
    final Map<Long, Gift> gifts = new LinkedHashMap<>();
    final Map<Integer, List<Map<String, Object>>> banners = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>(); // "files/..." path -> bytes
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Ledger> ledger = new ArrayList<>();
    final Map<Long, Envelope> envelopes = new HashMap<>();
    final Map<Long, Song> songs = new LinkedHashMap<>();
    final Map<Long, Capital> capitals = new LinkedHashMap<>();
    final List<long[]> tickets = new ArrayList<>(); // {no, uid, expires s, status 0 unused / 2 shared}
    final Map<Long, Long> movies = new HashMap<>(); // movie id -> price in coins (0 free; a priced one takes a ticket)
    final List<Map<String, Object>> reports = new ArrayList<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    final Map<Long, Map<String, Object>> applications = new HashMap<>();
    final Map<Long, String> capitalApplications = new HashMap<>(); // uid -> "1" approved, "2" refused

    static final int MONITOR_LEVEL = 9;

    /** goods: id, money (cents), coins, bonus coins. */
    static final long[][] GOODS = {{1, 600, 60, 0}, {2, 3000, 300, 10}, {3, 9800, 980, 50}, {4, 29800, 2980, 200}};
    /** exchange items: id, coins given, received gift value taken. */
    static final long[][] EXCHANGE = {{1, 10, 100}, {2, 60, 500}, {3, 130, 1000}};

    State() {
        seed();
    }

    // ----------------------------------------------------------------------------------------
    // lookups

    long newId() {
        return nextId++;
    }

    long serial() {
        return nextSerial++;
    }

    User user(long id) {
        return users.get(id);
    }

    User byPhone(String phone) {
        for (User u : users.values()) {
            if (!phone.isEmpty() && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    /** The user a login id names: phone sign-in (type 2) by phone or own id, others by open id. */
    User byLoginId(String type, String id) {
        if (!"2".equals(type) && !type.isEmpty()) {
            for (User x : users.values()) {
                if ((type + ":" + id).equals(x.openKey)) {
                    return x;
                }
            }
            return null;
        }
        User u = byPhone(id);
        return u != null ? u : user(BackendServer.toLong(id, -1));
    }

    User newUser(String phone, String password, String nickname) {
        User u = new User();
        u.id = newId();
        u.phone = phone;
        u.password = password;
        u.nickname = nickname.isEmpty() ? "user" + u.id : nickname;
        // The app shows the user's id as the invitation code (the "me" tab's invitation page).
        u.inviteCode = String.valueOf(u.id);
        users.put(u.id, u);
        return u;
    }

    String newToken(User u) {
        u.token = Long.toHexString(rnd.nextLong()) + Long.toHexString(System.nanoTime());
        return u.token;
    }

    Room room(long anchorId) {
        Room r = rooms.get(anchorId);
        if (r == null && users.containsKey(anchorId)) {
            r = new Room();
            r.anchorId = anchorId;
            r.roomName = user(anchorId).nickname;
            rooms.put(anchorId, r);
        }
        return r;
    }

    String nick(long id) {
        User u = user(id);
        return u == null ? "" : u.nickname;
    }

    int online(Room r) {
        return socket == null ? 0 : socket.count(r.anchorId);
    }

    Set<Long> fans(long id) {
        Set<Long> s = new LinkedHashSet<>();
        for (User u : users.values()) {
            if (u.focus.contains(id)) {
                s.add(u.id);
            }
        }
        return s;
    }

    /** 0 none, 1 they follow me, 2 I follow them, 3 both (relation as the lists read it). */
    int relation(long me, long other) {
        User a = user(me);
        User b = user(other);
        int r = 0;
        if (b != null && b.focus.contains(me)) {
            r |= 1;
        }
        if (a != null && a.focus.contains(other)) {
            r |= 2;
        }
        return r;
    }

    boolean follows(long me, long other) {
        User a = user(me);
        return a != null && a.focus.contains(other);
    }

    void book(long uid, String kind, long amount, String remark) {
        Ledger l = new Ledger();
        l.id = serial();
        l.uid = uid;
        l.kind = kind;
        l.type = amount >= 0 ? 1 : 2;
        l.amount = Math.abs(amount);
        l.remark = remark;
        l.utc = System.currentTimeMillis();
        ledger.add(0, l);
    }

    // ----------------------------------------------------------------------------------------
    // URLs (built from the host the app uses)

    String base() {
        return "http://" + httpHost + "/";
    }

    String headUrl(User u) {
        return u.photo.isEmpty() ? base() + "bcs/user/head/" + u.id : u.photo;
    }

    String playUrl(long anchorId) {
        return "rtmp://" + host() + "/live/" + anchorId;
    }

    String pushUrl(long uid) {
        return "rtmp://" + host() + "/live/" + uid + "?uid=" + uid + "&timestamp=" + System.currentTimeMillis();
    }

    /** A replay is served as a file ({@link #wav} of its duration), made when asked for. */
    String vodUrl(Record r) {
        return base() + "files/vod/" + r.anchorId + "/" + r.utc + ".wav";
    }

    String host() {
        int c = httpHost.lastIndexOf(':');
        return c > 0 ? httpHost.substring(0, c) : httpHost;
    }

    /** A served image, made when first asked for: files/img/<name>.png */
    String img(String name) {
        return base() + "files/img/" + name + ".png";
    }

    static byte[] png(String seed) {
        BufferedImage bi = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bi.createGraphics();
        g.setColor(new Color(0x404040 | (seed.hashCode() & 0xBFBFBF)));
        g.fillRect(0, 0, 64, 64);
        try {
            g.setColor(Color.WHITE);
            g.drawString(seed.length() > 8 ? seed.substring(0, 8) : seed, 4, 36);
        } catch (Throwable noFonts) {
            // a host without fonts still gets the coloured square
        }
        g.dispose();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            ImageIO.write(bi, "png", bo);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return bo.toByteArray();
    }

    /**
     * Silent sound of the given length: 8-bit mono PCM at 100 Hz (100 bytes a second, so files stay
     * small) in a RIFF/WAVE header, which gives its length as data size / byte rate.
     */
    static byte[] wav(long seconds) {
        int rate = 100;
        int size = (int) (seconds * rate);
        ByteBuffer b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8); // PCM, mono, byte rate, 8 bits
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
        while (b.hasRemaining()) {
            b.put((byte) 0x80); // silence in 8-bit PCM
        }
        return b.array();
    }

    // ----------------------------------------------------------------------------------------
    // JSON shapes shared by several endpoints

    /** UserInfo (user/model/UserInfo). */
    Map<String, Object> userInfo(User u, boolean own) {
        Map<String, Object> m = map("id", String.valueOf(u.id), "nickname", u.nickname, "photo", headUrl(u),
                "sex", u.sex, "identity", u.identity, "birthday", u.birthday, "addr", u.addr,
                "description", u.description, "sign", u.sign, "focusCount", String.valueOf(u.focus.size()),
                "fansCount", String.valueOf(fans(u.id).size()), "fansLevel", String.valueOf(level(u)));
        if (own) {
            m.put("phone", u.phone);
            m.put("token", u.token);
        }
        return m;
    }

    /** The fans level, by coins spent; 9 marks a monitor in the app, so other users skip it. */
    int level(User u) {
        if (u.monitor) {
            return MONITOR_LEVEL;
        }
        long spent = 0;
        for (Room r : rooms.values()) {
            spent += r.contribution.getOrDefault(u.id, 0L);
        }
        int level = 1 + (int) Math.min(50, spent / 100);
        return level >= MONITOR_LEVEL ? level + 1 : level;
    }

    /** A room list entry (show/model/ShowModelBCS.Model.Entry). */
    Map<String, Object> roomEntry(Room r, long me) {
        User a = user(r.anchorId);
        return map("id", String.valueOf(r.anchorId), "anchorId", r.anchorId, "anchorName", a.nickname,
                "photo", headUrl(a), "roomName", r.roomName, "title", r.title.isEmpty() ? r.roomName : r.title,
                "image", r.image.isEmpty() ? img("room" + r.anchorId) : r.image, "liveaddr", r.liveaddr,
                "url", playUrl(r.anchorId), "status", r.status, "screenStatus", r.screenStatus,
                "onlineCount", (long) online(r), "watchCount", r.watchCount, "goodCount", r.goodCount,
                "cur_good_count", r.goodCount, "fansCount", (long) fans(r.anchorId).size(),
                "focus", follows(me, r.anchorId) ? 1 : 0, "utc", r.utc, "acId", r.acId, "notalk", r.notalk);
    }

    /** A replay list entry, in the same shape (status 2). */
    Map<String, Object> recordEntry(Record rec, long me) {
        User a = user(rec.anchorId);
        return map("id", String.valueOf(rec.anchorId), "anchorId", rec.anchorId, "anchorName", a.nickname,
                "photo", headUrl(a), "roomName", rec.title, "title", rec.title,
                "image", rec.image.isEmpty() ? img("vod" + rec.anchorId) : rec.image, "url", vodUrl(rec),
                "status", 2, "screenStatus", rec.screenStatus, "onlineCount", 0L, "watchCount", rec.watchCount,
                "goodCount", rec.goodCount, "cur_good_count", rec.goodCount,
                "fansCount", (long) fans(rec.anchorId).size(), "focus", follows(me, rec.anchorId) ? 1 : 0,
                "utc", rec.utc, "duration", rec.duration, "acId", rec.acId);
    }

    Record record(long anchorId, long utc) {
        for (Record r : records) {
            if (r.anchorId == anchorId && r.utc == utc) {
                return r;
            }
        }
        return null;
    }

    String giftIcon(Gift g) {
        return g.icon.isEmpty() ? img("gift" + g.id) : g.icon;
    }

    Map<String, Object> giftJson(Gift g) {
        return map("id", g.id, "name", g.name, "value", String.valueOf(g.value), "icon", giftIcon(g), "limit", g.limit,
                "speed", g.speed, "isMovie", 0, "type", g.type);
    }

    // ----------------------------------------------------------------------------------------
    // seed data: a few anchors, rooms, replays, previews, gifts, banners, movies, songs

    private void seed() {
        String[][] anchors = {{"13800000001", "Luna"}, {"13800000002", "Kai"}, {"13800000003", "Mira"}};
        long now = System.currentTimeMillis();
        for (int i = 0; i < anchors.length; i++) {
            User u = newUser(anchors[i][0], "123456", anchors[i][1]);
            u.identity = 100;
            u.sex = i % 2 == 0 ? 2 : 1;
            u.sign = "Hello from " + u.nickname;
            u.addr = "Guangzhou";
            Room r = room(u.id);
            r.roomName = u.nickname + "'s room";
            r.title = "Evening show with " + u.nickname;
            r.liveaddr = u.addr;
            r.screenStatus = i == 1 ? 0 : 1;
            r.status = i < 2 ? 1 : 0;
            r.utc = now - (i + 1) * 600_000L;
            for (int k = 0; k < 2; k++) {
                Record rec = new Record();
                rec.anchorId = u.id;
                rec.utc = now - (k + 1) * 86_400_000L - i * 3_600_000L;
                rec.title = u.nickname + " replay " + (k + 1);
                rec.screenStatus = r.screenStatus;
                rec.duration = 1800;
                rec.watchCount = 10 * (k + 1);
                rec.rcmb = k == 0 ? 1 : 0;
                records.add(rec);
            }
            Herald h = new Herald();
            h.id = serial();
            h.anchorId = u.id;
            h.utc = now + (i + 1) * 86_400_000L;
            h.title = "Coming up: " + u.nickname;
            h.description = u.nickname + " goes live soon";
            h.image = "";
            heralds.add(h);
        }
        User watcher = newUser("13800000009", "123456", "Watcher");
        watcher.monitor = true;
        records.sort((a, b) -> Long.compare(b.utc, a.utc));
        Object[][] gs = {{1, "Rose", 1, 0}, {2, "Kiss", 5, 0}, {3, "Star", 10, 0}, {4, "Yacht", 500, 2},
                {5, "Castle", 1000, 3}, {25, "Red envelope", 0, 0}};
        for (Object[] g : gs) {
            Gift gift = new Gift();
            gift.id = ((Integer) g[0]).longValue();
            gift.name = (String) g[1];
            gift.value = (Integer) g[2];
            gift.type = (Integer) g[3];
            gift.icon = "";
            gift.limit = 99;
            gift.speed = 10;
            gifts.put(gift.id, gift);
        }
        for (int id : new int[] {999, 1000, 1100, 1200, 2000, 3000, 4000, 4100}) {
            List<Map<String, Object>> items = new ArrayList<>();
            int n = id == 999 ? 1 : 3;
            for (int k = 0; k < n; k++) {
                long target = 10001 + k;
                items.add(map("type", 1, "id", String.valueOf(target), "title", "Banner " + id + "-" + (k + 1),
                        "remark", "banner/" + id + "/" + k, "image1", "@img:banner" + id + "_" + k,
                        "image2", "@img:banner" + id + "_" + k + "b"));
            }
            banners.put(id, items);
        }
        for (int k = 0; k < 2; k++) {
            Capital c = new Capital();
            c.id = serial();
            c.owner = 10001 + k;
            c.name = (k == 0 ? "Summer concert" : "Short film") + " fund";
            c.desc = "Back " + c.name + " and share its profit";
            c.num = 1000;
            c.price = 10;
            c.begin = now / 1000 - 86400;
            c.end = now / 1000 + 30 * 86400L;
            capitals.put(c.id, c);
        }
        movies.put(1L, 0L);
        movies.put(2L, 30L);
        String[][] ss = {{"Moon River", "A. Singer"}, {"Blue Sky", "B. Band"}, {"Night Song", "C. Voice"},
                {"Summer Road", "D. Duo"}};
        for (String[] s : ss) {
            Song song = new Song();
            song.id = serial();
            song.name = s[0];
            song.singer = s[1];
            song.seconds = 180 + (int) (song.id % 60);
            songs.put(song.id, song);
            files.put("files/song/" + song.id + ".mp3", wav(song.seconds));
            files.put("files/song/" + song.id + ".lrc",
                    ("[ti:" + s[0] + "]\n[ar:" + s[1] + "]\n[00:01.00]" + s[0] + "\n[00:05.00]la la la\n")
                            .getBytes(StandardCharsets.UTF_8));
        }
    }
}
