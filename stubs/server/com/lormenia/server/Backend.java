/* Stand-in for the app's backend (api.example and the other placeholder hosts) and for WeChat's
 * sns endpoints: every answer is computed from data/data.json and the request. State (votes,
 * published items, users, collections, feedback, WeChat tokens) lives in memory. */
package com.lormenia.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Backend {

    /** Same scheme and key as com.lormenia.util.EncryptionAES. */
    static final String AES_KEY = "YOUR_AES_KEY_16C";
    private static final int PAGE_SIZE = 10;
    private static final long SIGN_WINDOW_MS = 10 * 60 * 1000L;
    private static final int[] CATEGORIES = {20, 21, 22};

    private static final Pattern LIST = Pattern.compile("/duanzi/listjson-(\\d+)-(-?\\d+)\\.html");
    private static final Pattern UPDATE = Pattern.compile("/duanzi/updatejson-(\\d+)\\.html");
    private static final Pattern INFO = Pattern.compile("/duanzi/info-(\\d+)-(\\d+)\\.html");
    private static final Pattern MEDIA = Pattern.compile("/media/([A-Za-z0-9_.-]+)");
    private static final Pattern PAGE = Pattern.compile("/(live|cartoon)/(index|\\d+)\\.html");
    private static final Pattern SHARE = Pattern.compile("/share/(\\d+)\\.html");

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(Object value) {
            return new Reply(200, "application/json; charset=utf-8",
                    Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(int status, String html) {
            return new Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final class User {
        int id;
        String name;
        String logo;
        String thirdId;  // null for the data file's authors
        String ftype;
    }

    private static final class Item {
        int id;
        int category;
        String title;
        String content;
        User user;
        String time;
        int good;
        int bad;
        int shared;
        int diggs;
        int buries;
        Map<String, Object> image;
        String videoSize;
        String videoSource;
        List<Map<String, Object>> comments = new ArrayList<>();
        boolean published;
    }

    private static final class Saved {
        final Item item;
        final String time;

        Saved(Item item, String time) {
            this.item = item;
            this.time = time;
        }
    }

    private final File dataDir;
    private final String site;
    private final int updateBatch;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Item> items = new HashMap<>();
    /** Published items per category, newest first. */
    private final Map<Integer, List<Item>> feeds = new HashMap<>();
    private final Map<Integer, LinkedList<Item>> pending = new HashMap<>();
    private final List<Object> categories;
    private final Map<String, Object> pages;
    private final List<Map<String, Object>> accounts = new ArrayList<>();
    private final Map<String, Map<String, Object>> tokens = new HashMap<>();
    private final Map<Integer, List<Saved>> collections = new HashMap<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId;

    @SuppressWarnings("unchecked")
    Backend(File dataDir) throws IOException {
        this.dataDir = dataDir;
        String text = new String(Files.readAllBytes(new File(dataDir, "data.json").toPath()), StandardCharsets.UTF_8);
        Map<String, Object> data = (Map<String, Object>) Json.parse(text);
        site = str(data.get("Site"));
        updateBatch = num(data.get("UpdateBatch"), 2);
        for (Object o : (List<Object>) data.get("Users")) {
            Map<String, Object> m = (Map<String, Object>) o;
            User u = new User();
            u.id = num(m.get("UserId"), 0);
            u.name = str(m.get("UserName"));
            u.logo = str(m.get("UserLogo"));
            users.put(u.id, u);
            nextUserId = Math.max(nextUserId, u.id);
        }
        nextUserId = Math.max(nextUserId + 1, 1001);
        for (int cat : CATEGORIES) {
            feeds.put(cat, new ArrayList<Item>());
            pending.put(cat, new LinkedList<Item>());
        }
        for (Object o : (List<Object>) data.get("Items")) {
            Item it = item((Map<String, Object>) o);
            it.published = true;
            feeds.get(it.category).add(it);
        }
        for (Object o : (List<Object>) data.get("Pending")) {
            Item it = item((Map<String, Object>) o);
            pending.get(it.category).add(it);
        }
        for (List<Item> feed : feeds.values()) {
            Collections.sort(feed, new Comparator<Item>() {
                @Override
                public int compare(Item a, Item b) {
                    int c = b.time.compareTo(a.time);
                    return c != 0 ? c : b.id - a.id;
                }
            });
        }
        categories = (List<Object>) data.get("Categories");
        pages = (Map<String, Object>) data.get("Pages");
        for (Object o : (List<Object>) data.get("WeChatAccounts")) {
            accounts.add((Map<String, Object>) o);
        }
    }

    @SuppressWarnings("unchecked")
    private Item item(Map<String, Object> m) {
        Item it = new Item();
        it.id = num(m.get("DuanziId"), 0);
        it.category = num(m.get("CategoryId"), 0);
        if (!feeds.containsKey(it.category) || items.containsKey(it.id)) {
            throw new IllegalArgumentException("bad item " + m);
        }
        it.title = str(m.get("Title"));
        it.content = str(m.get("Content"));
        it.user = users.get(num(m.get("UserId"), 0));
        it.time = str(m.get("PulishTime"));
        it.good = num(m.get("GoodCount"), 0);
        it.bad = num(m.get("BadCount"), 0);
        it.shared = num(m.get("SharedCount"), 0);
        it.image = (Map<String, Object>) m.get("ImageInfo");
        it.videoSize = str(m.get("VideoSize"));
        it.videoSource = str(m.get("VideoSource"));
        if (m.get("Comments") != null) {
            for (Object c : (List<Object>) m.get("Comments")) {
                it.comments.add((Map<String, Object>) c);
            }
        }
        items.put(it.id, it);
        return it;
    }

    /** Routes one request; the host does not take part in routing. */
    synchronized Reply handle(String method, String path, Map<String, String> query, Map<String, String> form) {
        Matcher m;
        boolean get = method.equals("GET") || method.equals("HEAD");
        boolean post = method.equals("POST");
        if ((m = LIST.matcher(path)).matches() && get) {
            return list(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
        } else if ((m = UPDATE.matcher(path)).matches() && get) {
            return update(Integer.parseInt(m.group(1)));
        } else if (path.equals("/duanzi/getcategorylist") && get) {
            return Reply.json(categories);
        } else if ((m = INFO.matcher(path)).matches() && get) {
            return info(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
        } else if (path.equals("/duanzi/updatedata") && post) {
            return vote(query.get("type"), query.get("id"));
        } else if (path.equals("/appcomment/addjokecollect") && post) {
            return collect(form, true);
        } else if (path.equals("/appcomment/deljokecollect") && post) {
            return collect(form, false);
        } else if (path.equals("/appcomment/adduser") && post) {
            return addUser(form);
        } else if (path.equals("/appcomment/getjokecollect") && post) {
            return getCollection(form);
        } else if (path.equals("/appcomment/addfeedback") && post) {
            return addFeedback(form);
        } else if (path.equals("/sns/oauth2/access_token") && get) {
            return weChatToken(query);
        } else if (path.equals("/sns/userinfo") && get) {
            return weChatUserInfo(query);
        } else if ((m = MEDIA.matcher(path)).matches() && get) {
            return media(m.group(1));
        } else if ((m = PAGE.matcher(path)).matches() && get) {
            return page(m.group(1), m.group(2));
        } else if ((m = SHARE.matcher(path)).matches() && get) {
            return share(Integer.parseInt(m.group(1)));
        } else if (path.equals("/stub/state") && get) {
            return state(query.get("item"));
        } else if (path.equals("/stub/collections") && get) {
            return collectionIds(query.get("userid"));
        } else if (path.equals("/stub/feedback") && get) {
            return Reply.json(feedback);
        } else if (path.equals("/stub/users") && get) {
            List<Object> out = new ArrayList<>();
            for (User u : users.values()) {
                Map<String, Object> o = userInfo(u, true);
                o.put("ThirdId", u.thirdId);
                o.put("FromType", u.ftype);
                out.add(o);
            }
            return Reply.json(out);
        }
        return Reply.text(404, "not found: " + method + " " + path);
    }

    // ---- feeds and details ----

    private Reply list(int cat, int page) {
        List<Item> feed = feeds.get(cat);
        if (feed == null) {
            return Reply.text(404, "unknown category " + cat);
        }
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; page >= 1 && i < feed.size() && i < page * PAGE_SIZE; i++) {
            out.add(element(feed.get(i)));
        }
        return Reply.json(out);
    }

    /** Publishes the next few pending items of the category and answers them, newest first. */
    private Reply update(int cat) {
        List<Item> feed = feeds.get(cat);
        if (feed == null) {
            return Reply.text(404, "unknown category " + cat);
        }
        LinkedList<Item> queue = pending.get(cat);
        List<Item> batch = new ArrayList<>();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        while (!queue.isEmpty() && batch.size() < updateBatch) {
            Item it = queue.removeFirst();
            it.time = now;
            it.published = true;
            batch.add(it);
        }
        feed.addAll(0, batch);
        List<Object> out = new ArrayList<>();
        for (Item it : batch) {
            out.add(element(it));
        }
        return Reply.json(out);
    }

    private Reply info(int cat, int id) {
        Item it = items.get(id);
        if (it == null || !it.published || it.category != cat) {
            return Reply.text(404, "no item " + cat + "-" + id);
        }
        Map<String, Object> o = element(it);
        List<Item> videos = new ArrayList<>(feeds.get(22));
        videos.remove(it);
        Collections.sort(videos, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                return a.good != b.good ? b.good - a.good : b.id - a.id;
            }
        });
        List<Object> hot = new ArrayList<>();
        for (int i = 0; i < videos.size() && i < 4; i++) {
            Item v = videos.get(i);
            Map<String, Object> h = new LinkedHashMap<>();
            h.put("DuanziId", v.id);
            h.put("CategoryId", v.category);
            h.put("Title", v.title);
            h.put("UserInfo", userInfo(v.user, true));
            h.put("ImageInfo", new LinkedHashMap<>(v.image));
            h.put("VideoSource", v.videoSource);
            h.put("VideoSize", v.videoSize);
            h.put("GoodCount", v.good);
            hot.add(h);
        }
        o.put("HotVideo", hot);
        return Reply.json(o);
    }

    /** One item as the list pages, details and collections carry it. */
    private Map<String, Object> element(Item it) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("DuanziId", it.id);
        o.put("CategoryId", it.category);
        if (it.category == 20) {
            o.put("Content", it.content);
        } else {
            o.put("Title", it.title);
            o.put("ImageInfo", new LinkedHashMap<>(it.image));
        }
        if (it.category == 22) {
            o.put("VideoSize", it.videoSize);
            o.put("VideoSource", it.videoSource);
        }
        o.put("UserInfo", userInfo(it.user, true));
        o.put("PulishTime", it.time);
        o.put("GoodCount", it.good);
        o.put("BadCount", it.bad);
        o.put("SharedCount", it.shared);
        o.put("ShareUrl", site + "/share/" + it.id + ".html");
        o.put("CommentCount", it.comments.size());
        List<Object> comments = new ArrayList<>();
        for (Map<String, Object> c : it.comments) {
            Map<String, Object> co = new LinkedHashMap<>();
            co.put("DuanziId", it.id);
            co.put("UserInfo", userInfo(users.get(num(c.get("UserId"), 0)), true));
            co.put("CommentContent", c.get("CommentContent"));
            co.put("CommentGoodCount", num(c.get("CommentGoodCount"), 0));
            comments.add(co);
        }
        o.put("CommentList", comments);
        return o;
    }

    private Map<String, Object> userInfo(User u, boolean withId) {
        Map<String, Object> o = new LinkedHashMap<>();
        if (withId) {
            o.put("UserId", u.id);
        }
        o.put("UserName", u.name);
        o.put("UserLogo", u.logo);
        return o;
    }

    // ---- votes ----

    /** Tallies a vote apart: the pages keep the counts they were made with, and the app adds the user's own. */
    private Reply vote(String type, String id) {
        Item it = items.get(num(id, -1));
        if (it == null || !it.published) {
            return Reply.text(404, "item error");
        }
        if ("digg".equals(type)) {
            return Reply.text(200, "" + (++it.diggs));
        } else if ("bury".equals(type)) {
            return Reply.text(200, "" + (++it.buries));
        }
        return Reply.text(400, "type error");
    }

    // ---- collections ----

    private Reply collect(Map<String, String> form, boolean add) {
        String time = form.get("time");
        if (!signOk(time, form.get("sign"))) {
            return Reply.text(400, "sign error");
        }
        User u = findUser(form.get("userid"), form.get("thirdid"));
        if (u == null) {
            return Reply.text(400, "user error");
        }
        Item it = items.get(num(form.get("newsid"), -1));
        String cat = form.get("categoryid");
        if (it == null || !it.published || (cat != null && !cat.isEmpty() && num(cat, -1) != it.category)) {
            return Reply.text(400, "item error");
        }
        List<Saved> saved = collectionOf(u);
        Saved found = null;
        for (Saved s : saved) {
            if (s.item == it) {
                found = s;
            }
        }
        if (add && found == null) {
            saved.add(0, new Saved(it, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        } else if (!add && found != null) {
            saved.remove(found);
        }
        return Reply.text(200, "200");
    }

    /** sign must be AES(time), time (yyyyMMddHHmm, local) within ten minutes of now. */
    private boolean signOk(String time, String sign) {
        if (time == null || sign == null || !time.matches("\\d{12}")) {
            return false;
        }
        try {
            if (!decrypt(sign).equals(time)) {
                return false;
            }
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
            df.setLenient(false);
            long t = df.parse(time).getTime();
            return Math.abs(System.currentTimeMillis() - t) <= SIGN_WINDOW_MS;
        } catch (ParseException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /** A known user id (a signed-in user's third id must come with it), or "0" with a registered third id. */
    private User findUser(String userid, String thirdid) {
        int id = num(userid, -1);
        boolean hasThird = thirdid != null && !thirdid.isEmpty();
        if (id > 0) {
            User u = users.get(id);
            if (u == null || (u.thirdId != null && !u.thirdId.equals(thirdid))) {
                return null;
            }
            return u;
        }
        if (id == 0 && hasThird) {
            for (User u : users.values()) {
                if (thirdid.equals(u.thirdId)) {
                    return u;
                }
            }
        }
        return null;
    }

    private List<Saved> collectionOf(User u) {
        List<Saved> saved = collections.get(u.id);
        if (saved == null) {
            saved = new ArrayList<>();
            collections.put(u.id, saved);
        }
        return saved;
    }

    private Reply getCollection(Map<String, String> form) {
        User u = findUser(form.get("userid"), form.get("thirdid"));
        if (u == null) {
            return Reply.text(400, "user error");
        }
        int page = Math.max(1, num(form.get("page"), 1));
        int size = num(form.get("size"), PAGE_SIZE);
        if (size <= 0) {
            size = PAGE_SIZE;
        }
        List<Saved> saved = collectionOf(u);
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * size; i < saved.size() && i < page * size; i++) {
            Saved s = saved.get(i);
            Map<String, Object> o = element(s.item);
            // Rows show Title for every category, so a text joke's body goes there too.
            if (s.item.category == 20) {
                o.put("Title", s.item.content);
            }
            o.remove("CommentList");
            o.put("CollectTime", s.time);
            out.add(o);
        }
        return Reply.text(200, encrypt(Json.write(out)));
    }

    // ---- users and feedback ----

    private Reply addUser(Map<String, String> form) {
        String name;
        String logo;
        String third;
        try {
            name = decrypt(form.get("uname"));
            logo = decrypt(form.get("ulogo"));
            third = decrypt(form.get("uThirdId"));
        } catch (Exception e) {
            return Reply.text(400, "param error");
        }
        String ftype = form.get("ftype");
        if (third.isEmpty() || !("1".equals(ftype) || "2".equals(ftype))) {
            return Reply.text(400, "param error");
        }
        User u = null;
        for (User x : users.values()) {
            if (third.equals(x.thirdId) && ftype.equals(x.ftype)) {
                u = x;
            }
        }
        if (u == null) {
            u = new User();
            u.id = nextUserId++;
            u.thirdId = third;
            u.ftype = ftype;
            users.put(u.id, u);
        }
        u.name = name;
        u.logo = logo;
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("UserId", u.id);
        o.put("FromThirdId", u.thirdId);
        return Reply.text(200, encrypt(Json.write(o)));
    }

    private Reply addFeedback(Map<String, String> form) {
        String content = form.get("content");
        if (content == null || content.trim().isEmpty()) {
            return Reply.text(400, "content error");
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("UserId", num(form.get("userid"), 0));
        o.put("Content", content);
        o.put("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        feedback.add(o);
        System.err.println("stub-server feedback: " + Json.write(o));
        return Reply.text(200, "200");
    }

    // ---- WeChat ----

    private Reply weChatToken(Map<String, String> q) {
        Map<String, Object> o = new LinkedHashMap<>();
        // Only grant_type and code are read here. The appid and secret that WeChat's endpoint
        // requires are never checked, so any values, or none, are accepted.
        if (!"authorization_code".equals(q.get("grant_type"))) {
            o.put("errcode", 40002);
            o.put("errmsg", "invalid grant_type");
            return Reply.json(o);
        }
        // A code is matched against each account's login value and may be exchanged any number of
        // times. WeChat accepts each authorization code only once.
        Map<String, Object> account = null;
        for (Map<String, Object> a : accounts) {
            if (a.get("login").equals(q.get("code"))) {
                account = a;
            }
        }
        if (account == null) {
            o.put("errcode", 40029);
            o.put("errmsg", "invalid code");
            return Reply.json(o);
        }
        String token = randomHex();
        // Tokens stay in this map for the server's lifetime, so the expires_in of 7200 seconds is
        // never enforced. WeChat's access token lapses after that time.
        tokens.put(token, account);
        o.put("access_token", token);
        o.put("expires_in", 7200);
        // This refresh token is not stored, and handle() has no refresh route, so it cannot renew
        // an access token as WeChat's refresh token can.
        o.put("refresh_token", randomHex());
        o.put("openid", account.get("openid"));
        o.put("scope", "snsapi_userinfo");
        // The unionid key is always written, with null when the account has none. WeChat returns
        // unionid only when the app is bound to an open platform account.
        o.put("unionid", account.get("unionid"));
        return Reply.json(o);
    }

    private Reply weChatUserInfo(Map<String, String> q) {
        Map<String, Object> o = new LinkedHashMap<>();
        Map<String, Object> account = tokens.get(q.get("access_token"));
        if (account == null) {
            o.put("errcode", 40001);
            o.put("errmsg", "invalid credential, access_token is invalid or not latest");
            return Reply.json(o);
        }
        if (!account.get("openid").equals(q.get("openid"))) {
            o.put("errcode", 40003);
            o.put("errmsg", "invalid openid");
            return Reply.json(o);
        }
        o.put("openid", account.get("openid"));
        o.put("nickname", account.get("nickname"));
        o.put("sex", 0);
        o.put("headimgurl", account.get("headimgurl"));
        o.put("privilege", new ArrayList<Object>());
        o.put("unionid", account.get("unionid"));
        return Reply.json(o);
    }

    private String randomHex() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    // ---- media, pages, share ----

    private Reply media(String name) {
        File f = new File(new File(dataDir, "media"), name);
        if (!f.isFile()) {
            return Reply.text(404, "no media " + name);
        }
        String type = "application/octet-stream";
        if (name.endsWith(".png")) {
            type = "image/png";
        } else if (name.endsWith(".gif")) {
            type = "image/gif";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            type = "image/jpeg";
        } else if (name.endsWith(".mp4")) {
            type = "video/mp4";
        }
        try {
            return new Reply(200, type, Files.readAllBytes(f.toPath()));
        } catch (IOException e) {
            return Reply.text(500, "read error");
        }
    }

    @SuppressWarnings("unchecked")
    private Reply page(String section, String which) {
        Map<String, Object> p = (Map<String, Object>) pages.get(section);
        List<Object> entries = (List<Object>) p.get("Entries");
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        if (which.equals("index")) {
            sb.append(esc(str(p.get("Title")))).append("</title></head><body><h1>")
                    .append(esc(str(p.get("Title")))).append("</h1><ul>");
            for (int i = 0; i < entries.size(); i++) {
                Map<String, Object> e = (Map<String, Object>) entries.get(i);
                sb.append("<li><a href=\"").append(i + 1).append(".html\">").append(esc(str(e.get("Title"))))
                        .append("</a></li>");
            }
            sb.append("</ul></body></html>");
            return Reply.html(200, sb.toString());
        }
        int n = Integer.parseInt(which);
        if (n < 1 || n > entries.size()) {
            return Reply.html(404, "<html><body>404</body></html>");
        }
        Map<String, Object> e = (Map<String, Object>) entries.get(n - 1);
        sb.append(esc(str(e.get("Title")))).append("</title></head><body><h1>").append(esc(str(e.get("Title"))))
                .append("</h1><img src=\"").append(esc(str(e.get("Image")))).append("\"><p>")
                .append(esc(str(e.get("Text")))).append("</p><a href=\"index.html\">")
                .append(esc(str(p.get("Title")))).append("</a></body></html>");
        return Reply.html(200, sb.toString());
    }

    private Reply share(int id) {
        Item it = items.get(id);
        if (it == null || !it.published) {
            return Reply.html(404, "<html><body>404</body></html>");
        }
        String text = it.category == 20 ? it.content : it.title;
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        sb.append(esc(text)).append("</title></head><body><h1>").append(esc(text)).append("</h1><p>")
                .append(esc(it.user.name)).append(" ").append(esc(it.time)).append("</p>");
        if (it.image != null) {
            sb.append("<img src=\"").append(esc(str(it.image.get("SourceUrl")))).append("\">");
        }
        sb.append("<p>").append(it.good).append(" / ").append(it.bad).append("</p></body></html>");
        return Reply.html(200, sb.toString());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- debug reads for tests ----

    private Reply state(String item) {
        Map<String, Object> o = new LinkedHashMap<>();
        if (item == null) {
            for (int cat : CATEGORIES) {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("Published", feeds.get(cat).size());
                c.put("Pending", pending.get(cat).size());
                o.put("" + cat, c);
            }
            o.put("Users", users.size());
            o.put("Feedback", feedback.size());
            return Reply.json(o);
        }
        Item it = items.get(num(item, -1));
        if (it == null) {
            return Reply.text(404, "no item " + item);
        }
        o.put("DuanziId", it.id);
        o.put("CategoryId", it.category);
        o.put("Published", it.published);
        o.put("GoodCount", it.good);
        o.put("BadCount", it.bad);
        o.put("SharedCount", it.shared);
        o.put("Diggs", it.diggs);
        o.put("Buries", it.buries);
        o.put("CommentCount", it.comments.size());
        List<Object> by = new ArrayList<>();
        for (Map.Entry<Integer, List<Saved>> e : collections.entrySet()) {
            for (Saved s : e.getValue()) {
                if (s.item == it) {
                    by.add(e.getKey());
                }
            }
        }
        o.put("CollectedBy", by);
        return Reply.json(o);
    }

    private Reply collectionIds(String userid) {
        User u = users.get(num(userid, -1));
        if (u == null) {
            return Reply.text(404, "no user " + userid);
        }
        List<Object> ids = new ArrayList<>();
        for (Saved s : collectionOf(u)) {
            ids.add(s.item.id);
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("UserId", u.id);
        o.put("Items", ids);
        return Reply.json(o);
    }

    // ---- helpers ----

    static String encrypt(String plain) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String base64) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        // A '+' sent unescaped in a form arrives as a space.
        byte[] raw = Base64.getDecoder().decode(base64.trim().replace(' ', '+'));
        return new String(c.doFinal(raw), StandardCharsets.UTF_8);
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    private static int num(Object o, int dflt) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
