/* Stand-in: part of the replacement for the tour-guide app's own server (see TourServer.java), not the maker's code. */
package standin.server;

import standin.server.TourData.Obj;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.server.Json.obj;

/**
 * Users (phone + md5(phone+password)), comments, favourites (collect) and "been there" marks, in memory.
 * Every user request resends name/phone + pw; there is no session.
 */
final class Accounts {
    /**
     * Whether the code is the one Mob sent to the phone: the app's server checks codes with Mob, and here Mob is
     * the stand-in cn.smssdk.SMSSDK of the same process (the tests and the start example run the app beside this
     * server). Run alone, nothing has sent a code, so no code is right.
     */
    static boolean smsCodeSent(String phone, String code) {
        try {
            Object sent = Class.forName("cn.smssdk.SMSSDK").getMethod("sentCode", String.class).invoke(null, phone);
            return code != null && code.equals(sent);
        } catch (Throwable noMob) {
            return false;
        }
    }
    /** object_type_id of a route line in collect requests. */
    static final int ROUTE = 7;
    private static final int COMMENT_PAGE = 10;

    private static final class User {
        int id;
        String phone, pw, name, address = "", email = "";
        byte[] head;
    }

    private static final class Comment {
        int id, userId, type, objId;
        long time;
        String text;
    }

    private static final class Collect {
        int id, userId, type, objId;
    }

    private final TourData d;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final List<Comment> comments = new ArrayList<Comment>();
    private final List<Collect> collects = new ArrayList<Collect>();
    private final Map<String, Integer> been = new HashMap<String, Integer>();
    private int nextUser = 100, nextComment = 1, nextCollect = 1;

    Accounts(TourData d) {
        this.d = d;
        // the guest account CommentActivity posts with when nobody is logged in (CommentAdapter shows user 18 as "Guest")
        User guest = new User();
        guest.id = 18;
        guest.phone = "1234567890";
        guest.pw = "GUEST_PASSWORD_PLACEHOLDER";
        guest.name = "";
        users.put(guest.phone, guest);
    }

    synchronized boolean handle(Req r) throws IOException {
        String p = r.path;
        if (p.equals("tour/verify")) r.status(users.containsKey(r.get("phone")) ? 110 : 111);
        else if (p.equals("tour/register")) register(r);
        else if (p.equals("tour/login")) login(r);
        else if (p.equals("tour/sms_vervify")) r.status(smsCodeSent(r.get("phone"), r.get("code")) ? 467 : 468);
        else if (p.equals("tour/reset_pw")) {
            User u = users.get(r.get("phone"));
            boolean ok = u != null && smsCodeSent(r.get("phone"), r.get("code")) && r.has("pw");
            if (ok) u.pw = r.get("pw");
            r.status(ok ? 150 : 151);
        } else if (p.equals("tour/user")) modify(r);
        else if (p.equals("tour/head_upload")) headUpload(r);
        else if (p.startsWith("tour/user/") && p.endsWith("/head.jpg")) {
            User u = byId(TourData.num(p.substring("tour/user/".length(), p.length() - "/head.jpg".length())));
            if (u == null || u.head == null) r.notFound();
            else r.file(u.head, "image/jpeg");
        } else if (p.equals("tour/commentlist")) commentList(r);
        else if (p.equals("tour/comment")) comment(r);
        else if (p.equals("tour/collect")) collect(r);
        else if (p.equals("tour/collectlist")) collectList(r);
        else if (p.equals("tour/addBeen")) addBeen(r);
        else return false;
        return true;
    }

    synchronized int collectCount(int type, int id) {
        int n = 0;
        for (Collect c : collects) if (c.type == type && c.objId == id) n++;
        return n;
    }

    synchronized int beenCount(int type, int id) {
        Integer n = been.get(TourData.key(type, id));
        return n == null ? 0 : n;
    }

    /** 468 bad SMS code, 110 phone taken, 120 + user fields. */
    private void register(Req r) throws IOException {
        String phone = r.get("phone");
        if (!smsCodeSent(phone, r.get("code"))) r.status(468);
        else if (users.containsKey(phone)) r.status(110);
        else if (phone.isEmpty() || !r.has("pw")) r.status(105);
        else {
            User u = new User();
            u.id = nextUser++;
            u.phone = phone;
            u.pw = r.get("pw");
            u.name = phone;
            users.put(phone, u);
            r.json(userJson(120, u));
        }
    }

    /** status=1: 130 + user fields, 131 wrong password, 111 not registered. status=0 is a logout (not read). */
    private void login(Req r) throws IOException {
        User u = users.get(r.get("name"));
        if ("0".equals(r.get("status"))) r.status(u != null && u.pw.equals(r.get("pw")) ? 140 : 131);
        else if (u == null) r.status(111);
        else if (!u.pw.equals(r.get("pw"))) r.status(131);
        else r.json(userJson(130, u));
    }

    /** tour/user: alias/address/email change; 160 done, 131 bad name/pw. */
    private void modify(Req r) throws IOException {
        User u = auth(r);
        if (u == null) {
            r.status(131);
            return;
        }
        if (r.has("alias")) u.name = r.get("alias");
        if (r.has("address")) u.address = r.get("address");
        if (r.has("email")) u.email = r.get("email");
        r.status(160);
    }

    /** Multipart part "data" (JPEG): 1000 stored, 1001 bad name/pw, 105 no file. */
    private void headUpload(Req r) throws IOException {
        User u = auth(r);
        if (u == null) {
            r.status(1001);
            return;
        }
        Uploads.Part part = null;
        for (Uploads.Part pt : Uploads.parts(r)) if ("data".equals(pt.name)) part = pt;
        if (part == null || part.data.length == 0) {
            r.status(105);
            return;
        }
        u.head = part.data;
        r.status(1000);
    }

    /** Page 1 starts with a header element the app drops; no comment at all = a non-array body ("no comments"). */
    private void commentList(Req r) throws IOException {
        int type = r.getInt("type", -1), id = r.getInt("id", -1), page = Math.max(1, r.getInt("page", 1));
        List<Comment> sel = new ArrayList<Comment>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment c = comments.get(i);
            if (c.type == type && c.objId == id) sel.add(c);
        }
        if (sel.isEmpty() && page == 1) {
            r.status(100);
            return;
        }
        List<Object> l = new ArrayList<Object>();
        if (page == 1) l.add(obj("count", sel.size()));
        for (int i = (page - 1) * COMMENT_PAGE; i < Math.min(sel.size(), page * COMMENT_PAGE); i++) {
            Comment c = sel.get(i);
            User u = byId(c.userId);
            l.add(obj("comment_id", c.id, "user_id", c.userId, "comment_desc", c.text, "time", String.valueOf(c.time),
                    "image", "", "user_phone", u.phone, "user_name", u.name));
        }
        r.json(l);
    }

    /** POST id=&o_type=&u_type=&name=&pw=&comment=: 190 posted, 131 bad name/pw, 105 unknown object or empty. */
    private void comment(Req r) throws IOException {
        User u = auth(r);
        int type = r.getInt("o_type", -1), id = r.getInt("id", -1);
        if (u == null) r.status(131);
        else if (!exists(type, id) || r.get("comment").trim().isEmpty()) r.status(105);
        else {
            Comment c = new Comment();
            c.id = nextComment++;
            c.userId = u.id;
            c.type = type;
            c.objId = id;
            c.text = r.get("comment");
            c.time = System.currentTimeMillis();
            comments.add(c);
            r.status(190);
        }
    }

    /** collect?id=&o_type=&...&action=1 add / 0 remove (the app does not read the answer). */
    private void collect(Req r) throws IOException {
        User u = auth(r);
        int type = r.getInt("o_type", -1), id = r.getInt("id", -1);
        if (u == null) {
            r.status(131);
            return;
        }
        if (!exists(type, id)) {
            r.status(105);
            return;
        }
        Collect found = null;
        for (Collect c : collects) if (c.userId == u.id && c.type == type && c.objId == id) found = c;
        if ("0".equals(r.get("action"))) {
            collects.remove(found);
        } else if (found == null) {
            found = new Collect();
            found.id = nextCollect++;
            found.userId = u.id;
            found.type = type;
            found.objId = id;
            collects.add(found);
        }
        r.status(200);
    }

    private void collectList(Req r) throws IOException {
        User u = auth(r);
        if (u == null) {
            r.status(131);
            return;
        }
        List<Object> l = new ArrayList<Object>();
        for (Collect c : collects) {
            if (c.userId != u.id) continue;
            String name, thumb;
            if (c.type == ROUTE) {
                Map<String, String> rt = d.route(c.objId);
                name = rt.get("name");
                thumb = rt.get("thumb");
            } else {
                Obj o = d.get(c.type, c.objId);
                name = o.name;
                thumb = o.thumb;
            }
            l.add(obj("collect_id", c.id, "user_id", u.id, "object_type_id", c.type, "name", name,
                    "thumb_image_file_id", 0, "complex_id", c.objId, "thumb_file_md5", thumb));
        }
        r.json(l);
    }

    /** 210 + the pair the app stores as "been there"; 105 unknown object. */
    private void addBeen(Req r) throws IOException {
        int type = r.getInt("type", -1), id = r.getInt("id", -1);
        if (!exists(type, id) || type == Accounts.ROUTE) {
            r.status(105);
            return;
        }
        been.put(TourData.key(type, id), beenCount(type, id) + 1);
        r.json(obj("status", 210, "complex_id", id, "object_type_id", type));
    }

    // ---- helpers ----

    private Json.Raw userJson(int status, User u) {
        return obj("status", status, "user_name", u.name, "user_address", u.address, "user_email", u.email,
                "country_code", 86, "user_phone", u.phone, "head", u.head == null ? "" : "tour/user/" + u.id + "/head.jpg",
                "user_id", u.id);
    }

    private User auth(Req r) {
        User u = users.get(r.get("name"));
        return u != null && u.pw.equals(r.get("pw")) ? u : null;
    }

    private User byId(int id) {
        for (User u : users.values()) if (u.id == id) return u;
        return null;
    }

    private boolean exists(int type, int id) {
        return type == ROUTE ? d.route(id) != null : d.get(type, id) != null && type != TourData.CONTINENT;
    }
}
