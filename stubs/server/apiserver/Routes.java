// Part of the local API server stand-in (see ApiServer): the endpoints the app's jobs call, by
// host and path (and c/a for "app/?c=..&a=.." paths), doing the work on the Store.
package apiserver;

import apiserver.ApiServer.Fail;
import apiserver.ApiServer.Handler;
import apiserver.ApiServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class Routes {

    private final Store db;
    private final Map<String, Handler> routes = new HashMap<>();

    Routes(Store db) {
        this.db = db;
        account();
        comics();
        comments();
        novels();
        square();
        shelf();
        misc();
        gameview();
    }

    /** au = comic/square/user API, ac = novel API, then the path inside it (or c/a). */
    Handler find(Req req) {
        String h = req.host;
        String kind;
        if (h.endsWith("service.example") && !h.startsWith("avatar") && !h.startsWith("cdn")
                && !h.startsWith("plaza")) {
            kind = "au:";
        } else if (h.equals("api.example")) {
            kind = "ac:";
        } else if (h.startsWith("avatar")) {
            kind = "avatar:";
        } else if (h.startsWith("int.dpool")) {
            kind = "ip:";
        } else if (h.startsWith("cdn")) {
            kind = "cdn:";
        } else {
            kind = h + ":";
        }
        String path = req.path.replaceFirst("^/dacu_app/", "");
        if (path.equals("app/") || path.equals("/app/")) {
            path = req.str("c") + "/" + req.str("a");
        }
        return routes.get(kind + path.replaceFirst("^/", ""));
    }

    private void on(String key, Handler h) {
        routes.put(key, h);
    }

    // ---- users, login, register, SMS, profile, points -------------------------------------

    private JsonObject user(Req r) {
        return db.get("users", "userid", r.num("userid") != 0 ? r.num("userid") : r.num("uid"));
    }

    private JsonObject loggedIn(Req r) {
        if (r.num("userid") <= 0) {
            throw new Fail(2, "请先登录");
        }
        return user(r);
    }

    /**
     * What the app keeps of a user after login or registration: its fields, the names of its
     * labels of type 1 as "labelname", and its points as "score" (total, last login, profile tasks).
     */
    private JsonObject profile(JsonObject u) {
        JsonObject p = u.deepCopy();
        p.remove("pwd");
        StringBuilder names = new StringBuilder();
        JsonObject score = new JsonObject();
        String[] tasks = { "interest", "attr", "category" }; // the profile task of each label type
        for (JsonElement t : u.getAsJsonArray("tags")) {
            JsonObject l = db.get("labels", "label_id", t.getAsInt());
            score.addProperty(tasks[l.get("type").getAsInt()], 1);
            if (Store.is(l, "type", 1)) {
                names.append(l.get("labelname").getAsString()).append(',');
            }
        }
        p.addProperty("labelname", names.toString());
        score.add("total_score", u.get("score"));
        score.addProperty("login_time", u.has("login_time") ? u.get("login_time").getAsLong() : 0);
        score.addProperty("mobile", u.get("mobile").getAsString().isEmpty() ? 0 : 1);
        score.addProperty("city", u.has("area_id") && !u.get("area_id").getAsString().isEmpty() ? 1 : 0);
        p.add("score", score);
        return p;
    }

    private JsonObject addScore(JsonObject u, int type, int points) {
        u.addProperty("score", u.get("score").getAsInt() + points);
        JsonObject rec = new JsonObject();
        rec.addProperty("userid", u.get("userid").getAsInt());
        rec.addProperty("type", type);
        rec.addProperty("add_score", points);
        rec.addProperty("record", u.get("score").getAsInt());
        rec.addProperty("time", Store.now());
        db.table("score_bill").add(0, rec);
        return rec;
    }

    private JsonObject newUser(String username, String pwdHash, String mobile, String area) {
        if (db.find("users", "username", username) != null) {
            throw new Fail(3, "用户名已存在");
        }
        JsonObject u = new JsonObject();
        int id = db.nextId("users", "userid");
        u.addProperty("userid", id);
        u.addProperty("username", username);
        u.addProperty("nickname", username);
        u.addProperty("pwd", pwdHash);
        u.addProperty("head", "http://avatar.service.example/head/default.png");
        u.addProperty("sex", 0);
        u.addProperty("mobile", mobile);
        u.addProperty("p_area", area);
        u.addProperty("coins", 0);
        u.addProperty("score", 0);
        u.addProperty("vip", 0);
        u.addProperty("invite_code", "I" + (100000 + id));
        u.addProperty("invite_num", 0);
        u.add("tags", new JsonArray());
        db.table("users").add(u);
        return u;
    }

    private String smsKey(Req r) {
        String area = !r.str("phone_area").isEmpty() ? r.str("phone_area") : !r.str("area").isEmpty() ? r.str("area") : r.str("p_area");
        String num = r.str("phone_num").isEmpty() ? r.str("mobile") : r.str("phone_num");
        return area + " " + num;
    }

    private void checkSms(Req r, String code) {
        String want = db.smsCodes.get(smsKey(r));
        if (want == null || !want.equals(code)) {
            throw new Fail(5, "验证码错误");
        }
    }

    /** Checks and uses up a code issued for the number under any area (the app's p_area is fixed). */
    private void useSmsFor(String number, String code) {
        String key = null;
        for (Map.Entry<String, String> e : db.smsCodes.entrySet()) {
            if (e.getKey().endsWith(" " + number) && e.getValue().equals(code)) {
                key = e.getKey();
            }
        }
        if (key == null) {
            throw new Fail(5, "验证码错误");
        }
        db.smsCodes.remove(key);
    }

    private void account() {
        Handler login = r -> {
            JsonObject u = db.find("users", "username", r.str("username"));
            if (u == null) {
                u = db.find("users", "mobile", r.str("username"));
            }
            if (u == null || !u.get("pwd").getAsString().equalsIgnoreCase(r.str("pwd"))) {
                throw new Fail(4, "用户名或密码错误");
            }
            u.addProperty("login_time", Store.now()); // the day's sign-in
            return profile(u);
        };
        on("au:login.php", login);
        on("au:login_out.php", r -> null);
        on("au:phone_msg.php", r -> {
            String code = db.newSmsCode(smsKey(r));
            System.out.println("[apiserver] SMS code for " + smsKey(r) + ": " + code);
            // ConfirmPhoneDialog reads data as the key that RegistDialog puts into its code
            // field; SmsCodeTask reads nothing
            return new JsonPrimitive(code);
        });
        on("au:phone_msg_verify.php", r -> {
            checkSms(r, r.str("phone_key"));
            db.smsCodes.put("verified " + smsKey(r), r.str("phone_key")); // the number passed its check
            return null;
        });
        on("au:regist_phone.php", r -> {
            // the app verifies the code first (phone_msg_verify), then sends the password hash
            // as phone_password without the code
            if (!db.smsCodes.containsKey("verified " + smsKey(r))) {
                checkSms(r, r.str("phone_key"));
            }
            String num = r.str("phone_num");
            JsonObject u = newUser(num, r.str("phone_password").isEmpty() ? r.str("password") : r.str("phone_password"), num, r.str("phone_area"));
            db.smsCodes.remove(smsKey(r));
            db.smsCodes.remove("verified " + smsKey(r));
            return profile(u);
        });
        on("au:regist.php", r -> {
            // LoginRequest: account and password hash, an invite code as "code"; a phone
            // registration sends the full number as account and its SMS code as p_code (p_area is
            // the app's fixed prefix, the number holds its own area)
            String name = r.str("account");
            String mobile = "";
            if (!r.str("p_code").isEmpty()) {
                useSmsFor(name, r.str("p_code"));
                mobile = name;
            }
            JsonObject owner = db.find("users", "invite_code", r.str("code"));
            JsonObject u = newUser(name, r.str("password"), mobile, "");
            if (owner != null) {
                u.addProperty("invited_by", owner.get("userid").getAsInt());
                owner.addProperty("invite_num", owner.get("invite_num").getAsInt() + 1);
                addScore(owner, 6, 20);
            }
            JsonObject out = profile(u);
            out.add("get_score", addScore(u, 1, 10));
            return out;
        });
        on("au:regist_platform.php", r -> {
            // RegisterTask2: the logged-in user sets an account (e.g. an e-mail) and password hash
            JsonObject u = loggedIn(r);
            JsonObject other = db.find("users", "username", r.str("account"));
            if (r.str("account").isEmpty() || (other != null && other != u)) {
                throw new Fail(3, "用户名已存在");
            }
            u.addProperty("username", r.str("account"));
            u.addProperty("pwd", r.str("password"));
            return profile(u);
        });
        on("au:regist_platform_phone.php", r -> {
            // binds a phone to the logged-in user with the code issued for the full number
            JsonObject u = loggedIn(r);
            useSmsFor(r.str("mobile"), r.str("p_code"));
            u.addProperty("mobile", r.str("mobile"));
            JsonObject out = new JsonObject();
            out.add("get_score", addScore(u, 2, 10));
            return out;
        });
        on("au:forget_pwd.php", r -> {
            JsonObject u = db.get("users", "username", r.str("username"));
            JsonObject out = new JsonObject();
            out.add("userid", u.get("userid"));
            out.add("mobile", u.get("mobile"));
            return out;
        });
        on("au:forget_pwd_phone.php", r -> {
            JsonObject u = db.get("users", "mobile", r.str("mobile"));
            useSmsFor(r.str("mobile"), r.str("p_code"));
            u.addProperty("pwd", r.str("password"));
            return null;
        });
        on("au:verify_pwd.php", r -> {
            if (!loggedIn(r).get("pwd").getAsString().equalsIgnoreCase(r.str("pwd"))) {
                throw new Fail(4, "密码错误");
            }
            return null;
        });
        on("au:change_pwd.php", r -> {
            JsonObject u = loggedIn(r);
            if (!u.get("pwd").getAsString().equalsIgnoreCase(r.str("pwd"))) {
                throw new Fail(4, "原密码错误");
            }
            u.addProperty("pwd", r.str("new_pwd"));
            return new JsonObject();
        });
        on("au:change_nick.php", r -> {
            // an account login sends its username and password hash, a platform login the userid
            JsonObject u = r.num("userid") > 0 ? user(r) : db.find("users", "username", r.str("username"));
            if (u == null || (r.num("userid") <= 0 && !u.get("pwd").getAsString().equalsIgnoreCase(r.str("pwd")))) {
                throw new Fail(4, "用户名或密码错误");
            }
            u.addProperty("nickname", r.str("nickname"));
            return null;
        });
        on("au:change_sex.php", r -> {
            JsonObject u = loggedIn(r);
            u.addProperty("sex", r.num("sex"));
            JsonObject out = new JsonObject();
            out.add("get_score", addScore(u, 3, 5));
            return out;
        });
        on("au:LogicCommon/change_user_sex", r -> {
            loggedIn(r).addProperty("sex", r.num("id"));
            JsonObject out = new JsonObject(); // read as ChangeSexinfo, an object
            out.addProperty("sex", r.num("id"));
            return out;
        });
        on("au:LogicCommon/get_user_sex", r -> {
            JsonObject out = new JsonObject();
            out.add("data", Store.array(db.table("sex_labels")));
            out.addProperty("labelname", labelName(user(r).get("sex").getAsInt()));
            return out;
        });
        on("au:LogicCommon/get_user_device", r -> null);
        on("au:get_self_tag_list.php", r -> {
            JsonObject out = new JsonObject();
            out.add("data", Store.array(db.where("labels", l -> Store.is(l, "type", r.num("type")))));
            JsonArray self = new JsonArray(); // LabelListRequest reads {label_id} objects
            for (JsonElement t : r.num("userid") > 0 ? user(r).getAsJsonArray("tags") : new JsonArray()) {
                JsonObject o = new JsonObject();
                o.add("label_id", t);
                self.add(o);
            }
            out.add("self", self);
            return out;
        });
        on("au:choose_self_tag.php", r -> {
            JsonObject u = loggedIn(r);
            // the labels of the other kinds stay; "choose" is a JSON array text such as [1,3]
            JsonArray tags = new JsonArray();
            for (JsonElement t : u.getAsJsonArray("tags")) {
                JsonObject l = db.find("labels", "label_id", t.getAsInt());
                if (l != null && !Store.is(l, "type", r.num("type"))) {
                    tags.add(t);
                }
            }
            JsonArray chosen = new JsonArray();
            for (String id : r.str("choose").replaceAll("[\\[\\]\\s]", "").split(",")) {
                if (!id.isEmpty()) {
                    chosen.add(Integer.parseInt(id));
                    tags.add(Integer.parseInt(id));
                }
            }
            u.add("tags", tags);
            JsonObject out = new JsonObject();
            out.add("choose", chosen);
            out.add("get_score", addScore(u, 4, 5));
            return out;
        });
        on("au:get_city_list.php", r -> Store.array(db.table("cities")));
        on("au:choose_self_city.php", r -> {
            JsonObject u = loggedIn(r);
            for (String k : new String[] { "area_id", "area_id_name", "area_id1", "area_id1_name", "area_id2", "area_id2_name" }) {
                u.addProperty(k, r.str(k));
            }
            JsonObject out = new JsonObject();
            out.add("get_score", addScore(u, 5, 5));
            return out;
        });
        on("au:get_invite_code.php", r -> {
            JsonObject u = loggedIn(r);
            JsonObject out = new JsonObject();
            out.add("invite_code", u.get("invite_code"));
            out.add("invite_num", u.get("invite_num"));
            return out;
        });
        on("au:commit_invite_code.php", r -> {
            JsonObject u = loggedIn(r);
            JsonObject owner = db.find("users", "invite_code", r.str("code"));
            if (owner == null || owner == u) {
                throw new Fail(6, "邀请码无效");
            }
            if (u.has("invited_by")) {
                throw new Fail(7, "已填写过邀请码");
            }
            u.addProperty("invited_by", owner.get("userid").getAsInt());
            owner.addProperty("invite_num", owner.get("invite_num").getAsInt() + 1);
            addScore(owner, 6, 20);
            return null;
        });
        on("au:check_score_event.php", r -> {
            JsonObject out = new JsonObject();
            out.add("get_score", addScore(loggedIn(r), r.num("type"), 2));
            return out;
        });
        on("avatar:save_head_up.php", r -> {
            JsonObject u = loggedIn(r);
            byte[] img = r.files.get("userhead");
            if (img == null) {
                throw new Fail(8, "没有图片");
            }
            String path = "/head/" + u.get("userid").getAsInt() + "_" + System.nanoTime() + ".png";
            db.files.put(r.host + path, img);
            String url = "http://" + r.host + path;
            u.addProperty("head", url);
            JsonObject out = new JsonObject();
            out.addProperty("name", url);
            return out;
        });
    }

    private String labelName(int sex) {
        JsonObject l = db.find("sex_labels", "label_id", sex);
        return l == null ? "" : l.get("labelname").getAsString();
    }

    // ---- comics: lists, details, chapters, pages, purchases, grades ---------------------------

    private List<JsonObject> comicsOfType(int type) {
        List<JsonObject> rows = db.where("comics", b -> hasIn(b, "types", type));
        return rows.isEmpty() ? db.table("comics") : rows;
    }

    private static boolean hasIn(JsonObject row, String field, int value) {
        if (!row.has(field)) {
            return false;
        }
        for (JsonElement e : row.getAsJsonArray(field)) {
            if (e.getAsInt() == value) {
                return true;
            }
        }
        return false;
    }

    /** A page as the whole answer: code and msg beside start, end and data. */
    private static JsonObject topPage(JsonObject page) {
        page.addProperty("code", 0);
        page.addProperty("msg", "ok");
        return page;
    }

    private JsonObject typedPage(List<JsonObject> rows, Req r) {
        JsonObject page = Store.page(rows, r.num("start"));
        page.addProperty("type", r.num("type"));
        return page;
    }

    private JsonObject chapter(int cid) {
        return db.get("chapters", "cid", cid);
    }

    private boolean bought(int userid, int cid) {
        return db.find("purchases", "key", userid + ":" + cid) != null;
    }

    private void comics() {
        on("au:MainRecommend/get_main_recommend", r -> typedPage(comicsOfType(r.num("type")), r));
        on("au:LogicCommon/get_main_recommend_title", r -> Store.array(db.table("recommend_titles")));
        on("au:MainRecommend/get_main_advertise", r -> Store.array(db.where("ads", a -> Store.is(a, "ad_pos", r.num("type")))));
        on("au:MainRecommend/get_topic_info", r -> {
            JsonObject topic = db.get("topics", "id", r.num("type"));
            JsonObject page = Store.page(db.where("comics", b -> hasIn(topic, "books", b.get("bookid").getAsInt())), r.num("start"));
            page.add("thumb", topic.get("thumb"));
            page.add("description", topic.get("description"));
            return page;
        });
        on("au:get_editor_recommend.php", r -> db.table("comics").get(0));
        on("au:MainRank/get_label_rank", r -> Store.page(sortedBy(db.table("comics"), "views"), r.num("start")));
        on("au:get_rank.php", r -> Store.page(sortedBy(db.table("comics"), r.num("get_type") == 1 ? "comment_num" : "views"), r.num("start")));
        on("au:get_label_rank_pic.php", r -> {
            JsonObject out = new JsonObject();
            out.addProperty("pic_url2", "http://cdn.service.example/rank/" + r.num("type") + ".png");
            return out;
        });
        on("au:get_simple_rank.php", r -> {
            JsonObject out = new JsonObject();
            out.add("hit", Store.array(sortedBy(db.table("comics"), "views")));
            out.add("comment", Store.array(sortedBy(db.table("comics"), "comment_num")));
            out.add("collect", Store.array(sortedBy(db.table("comics"), "help")));
            return out;
        });
        on("au:MainCategory/get_tag_list", r -> {
            JsonObject out = new JsonObject();
            out.add("data", Store.array(db.where("labels", l -> Store.is(l, "type", 1))));
            out.addProperty("src_host", "http://cdn.service.example/");
            return out;
        });
        on("au:get_tag_book.php", r -> Store.page(db.where("comics", b -> hasLabel(b, r.num("tag"))), r.num("start")));
        on("au:get_filter.php", r -> Store.page(search(db.table("comics"), r.str("str")), r.num("start")));
        on("au:get_filter_sarch.php", r -> Store.array(db.table("comics")));
        // ReplyListRequest and MessageListRequest2 read end and the data array at the top
        on("au:get_main_update.php", r -> topPage(Store.page(sortedBy(db.table("comics"), "updatetime"), r.num("beginId"))));
        on("au:get_simple_info.php", r -> topPage(Store.page(sortedBy(db.table("comics"), "updatetime"), r.num("beginId"))));
        on("au:get_private_recommend.php", r -> Store.array(db.table("comics")));
        on("au:get_same_works.php", r -> Store.array(db.where("comics", b -> !Store.is(b, "bookid", r.num("bid")))));
        on("au:get_author_works.php", r -> {
            JsonObject me = db.get("comics", "bookid", r.num("bid"));
            JsonObject page = Store.page(db.where("comics", b -> Store.is(b, "author", me.get("author").getAsString())
                    && !(r.num("except") > 0 && Store.is(b, "bookid", r.num("bid")))), r.num("start"));
            // type 0 is the detail page's preview (one row of 3), type 1 the full list
            JsonArray data = page.getAsJsonArray("data");
            int shown = r.num("type") == 0 ? Math.min(3, data.size()) : data.size();
            page.addProperty("more", data.size() > shown || page.get("end").getAsInt() < page.get("start").getAsInt() + data.size() ? 1 : 0);
            while (data.size() > shown) {
                data.remove(data.size() - 1);
            }
            return topPage(page); // the list request reads data, more and end at the top
        });
        on("au:BookDetail/get_book_info", r -> db.get("comics", "bookid", r.num("id")));
        on("au:get_chapter_info.php", r -> {
            JsonObject out = new JsonObject();
            JsonArray list = new JsonArray();
            for (JsonObject c : db.where("chapters", c -> Store.is(c, "bookid", r.num("id")))) {
                JsonObject item = c.deepCopy();
                item.remove("images");
                list.add(item);
            }
            out.add("chapter", list);
            out.addProperty("id", r.num("id"));
            return out;
        });
        on("au:get_chapter.php", r -> {
            JsonObject c = chapter(r.num("cid"));
            JsonArray pages = new JsonArray();
            for (int i = 1; i <= c.get("pages").getAsInt(); i++) { // "page" is the chapter's place in the book
                JsonObject p = new JsonObject();
                p.addProperty("id", c.get("cid").getAsInt() * 1000 + i);
                p.addProperty("image", "http://cdn.service.example/comic/" + c.get("bookid").getAsInt() + "/"
                        + c.get("cid").getAsInt() + "/" + i + ".png");
                p.addProperty("size", 1);
                p.addProperty("n_size", 1);
                p.addProperty("l_size", 1);
                pages.add(p);
            }
            return pages;
        });
        on("au:check_buy_chapter.php", r -> {
            JsonObject c = chapter(r.num("cid"));
            if (c.get("price").getAsInt() > 0 && !bought(r.num("userid"), c.get("cid").getAsInt())) {
                throw new Fail(21, "本章节需要购买");
            }
            JsonObject out = new JsonObject();
            out.addProperty("cid", c.get("cid").getAsInt());
            return out;
        });
        on("au:buy_chapter.php", r -> {
            JsonObject u = loggedIn(r);
            JsonObject c = chapter(r.num("cid"));
            int cid = c.get("cid").getAsInt();
            if (!bought(u.get("userid").getAsInt(), cid)) {
                int price = c.get("price").getAsInt();
                int coins = u.get("coins").getAsInt();
                if (coins < price) {
                    throw new Fail(22, "余额不足");
                }
                u.addProperty("coins", coins - price);
                JsonObject p = new JsonObject();
                p.addProperty("key", u.get("userid").getAsInt() + ":" + cid);
                p.addProperty("userid", u.get("userid").getAsInt());
                p.addProperty("cid", cid);
                p.addProperty("price", price);
                db.table("purchases").add(p);
            }
            JsonObject out = new JsonObject();
            out.addProperty("cid", cid);
            out.add("coins", u.get("coins"));
            return out;
        });
        on("au:get_book_score.php", r -> grade(r.num("bid")));
        on("au:get_self_book_score.php", r -> {
            JsonObject g = db.find("grades", "key", r.num("bid") + ":" + r.str("device") + ":" + r.num("userid"));
            JsonObject out = new JsonObject();
            out.addProperty("score", g == null ? -1 : g.get("star").getAsInt()); // -1: not graded
            return out;
        });
        on("au:grade_book.php", r -> {
            String key = r.num("bid") + ":" + r.str("device") + ":" + r.num("userid");
            JsonObject g = db.find("grades", "key", key);
            if (g == null) {
                g = new JsonObject();
                g.addProperty("key", key);
                g.addProperty("bid", r.num("bid"));
                db.table("grades").add(g);
            }
            g.addProperty("star", r.num("star"));
            return grade(r.num("bid"));
        });
        // the shelf's sync of a user's collected comics (target_id is the user)
        on("au:BookDetail/get_collect", r -> Store.page(collectedComics(r.num("target_id")), r.num("start")));
    }

    private JsonObject grade(int bid) {
        List<JsonObject> gs = db.where("grades", g -> Store.is(g, "bid", bid));
        int total = 0;
        for (JsonObject g : gs) {
            total += g.get("star").getAsInt();
        }
        JsonObject out = new JsonObject();
        out.addProperty("total_score", total);
        out.addProperty("grade_num", gs.size());
        out.addProperty("average_score", gs.isEmpty() ? 0 : (double) total / gs.size());
        return out;
    }

    private static boolean hasLabel(JsonObject book, int labelId) {
        if (!book.has("label")) {
            return false;
        }
        for (JsonElement l : book.getAsJsonArray("label")) {
            if (l.getAsJsonObject().get("label_id").getAsInt() == labelId) {
                return true;
            }
        }
        return false;
    }

    private static List<JsonObject> search(List<JsonObject> rows, String text) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) {
            String hay = (row.has("title") ? row.get("title").getAsString() : "")
                    + (row.has("author") ? row.get("author").getAsString() : "")
                    + (row.has("content") ? row.get("content").getAsString() : "");
            if (text.isEmpty() || hay.contains(text)) {
                out.add(row);
            }
        }
        return out;
    }

    /** The search text: these requests URL-encode it themselves, so a POST carries it encoded. */
    private static String searchText(Req r) {
        try {
            return URLDecoder.decode(r.str("content"), "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return r.str("content");
        }
    }

    private static List<JsonObject> sortedBy(List<JsonObject> rows, String field) {
        List<JsonObject> out = new ArrayList<>(rows);
        out.sort(Comparator.comparingLong((JsonObject o) -> o.has(field) ? o.get(field).getAsLong() : 0).reversed());
        return out;
    }

    private static List<JsonObject> matches(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) {
            JsonObject m = new JsonObject();
            m.add("id", row.has("bookid") ? row.get("bookid") : row.get("id"));
            m.add("bookid", m.get("id"));
            m.add("match", row.has("title") ? row.get("title") : row.get("content"));
            out.add(m);
        }
        return out;
    }

    // ---- comments and replies (comic, novel and square share one table, by kind) -------------

    private List<JsonObject> commentsOf(String kind, int bid, int parent) {
        List<JsonObject> rows = db.where("comments", c -> Store.is(c, "kind", kind) && Store.is(c, "parent", parent)
                && (bid == 0 || Store.is(c, "bookid", bid)));
        return sortedBy(rows, "creat_at");
    }

    private JsonObject withReplies(JsonObject c) {
        JsonObject out = c.deepCopy();
        String kind = c.get("kind").getAsString();
        JsonObject book = kind.equals("comic") ? db.find("comics", "bookid", c.get("bookid").getAsInt())
                : kind.equals("novel") ? db.find("novels", "bookid", c.get("bookid").getAsInt())
                : kind.equals("plaza") ? db.find("works", "id", c.get("bookid").getAsInt()) : null;
        if (book != null) {
            out.add("title", book.get("title"));
        }
        List<JsonObject> replies = commentsOf(kind, 0, c.get("id").getAsInt());
        out.addProperty("reply_count", replies.size());
        if (c.get("kind").getAsString().equals("plaza")) {
            out.add("reply", Store.array(replies.subList(0, Math.min(3, replies.size())))); // square comments carry their first replies
        } else {
            out.addProperty("reply", replies.size());
        }
        JsonObject rd = new JsonObject();
        rd.add("data", Store.array(replies.subList(0, Math.min(3, replies.size()))));
        out.add("reply_data", rd);
        return out;
    }

    private JsonObject commentPage(List<JsonObject> rows, int start) {
        List<JsonObject> full = new ArrayList<>();
        for (JsonObject c : rows) {
            full.add(withReplies(c));
        }
        JsonObject page = Store.page(full, start);
        page.addProperty("comment_num", rows.size());
        return page;
    }

    private JsonObject writeComment(String kind, Req r, int parent) {
        JsonObject u = loggedIn(r);
        String text = r.str("content");
        if (text.trim().isEmpty()) {
            throw new Fail(9, "内容不能为空");
        }
        JsonObject c = new JsonObject();
        int id = db.nextId("comments", "id");
        int bid = r.num("bid") != 0 ? r.num("bid") : r.num("works_id");
        c.addProperty("id", id);
        c.addProperty("kind", kind);
        c.addProperty("parent", parent);
        c.addProperty("bookid", bid);
        c.addProperty("userid", u.get("userid").getAsInt());
        c.add("username", u.get("nickname"));
        c.add("head", u.get("head"));
        c.add("vip", u.get("vip"));
        c.addProperty("user_type", 0);
        c.addProperty("content", text);
        c.addProperty("creat_at", Store.now());
        c.addProperty("time", Store.now());
        c.addProperty("floor_id", commentsOf(kind, bid, parent).size() + 1);
        c.addProperty("praise", 0);
        c.addProperty("support", 0);
        c.addProperty("read_state", 0);
        if (parent != 0) {
            // cid is the comment answered: the main comment or one of its replies
            JsonObject main = db.get("comments", "id", parent);
            JsonObject to = db.find("comments", "id", r.num("cid"));
            if (to == null || !(to == main || Store.is(to, "parent", parent))) {
                to = main;
            }
            c.add("target_id", to.get("id"));
            c.add("target_userid", to.get("userid"));
            c.add("target_username", to.get("username"));
        }
        db.table("comments").add(c);
        return withReplies(c);
    }

    /** A reply, answered with the main comment's reply count (ThreadPublishRequest reads it so). */
    private JsonObject writeReply(String kind, Req r) {
        JsonObject c = writeComment(kind, r, r.num("mid"));
        c.addProperty("reply_count", commentsOf(kind, 0, r.num("mid")).size());
        return c;
    }

    private JsonObject deleteComment(Req r) {
        JsonObject c = db.get("comments", "id", r.num("commentid"));
        if (!Store.is(c, "userid", r.num("userid"))) {
            throw new Fail(10, "只能删除自己的评论");
        }
        int replies = commentsOf(c.get("kind").getAsString(), 0, c.get("id").getAsInt()).size();
        db.table("comments").removeIf(x -> x == c || Store.is(x, "parent", c.get("id").getAsInt()));
        JsonObject out = new JsonObject();
        out.addProperty("reply", replies);
        return out;
    }

    private JsonObject report(String kind, Req r) {
        JsonObject rep = new JsonObject();
        rep.addProperty("kind", kind);
        rep.addProperty("target", r.num("commentid") != 0 ? r.num("commentid") : r.num("works_id"));
        rep.addProperty("type", r.num("type"));
        rep.addProperty("userid", r.num("userid"));
        db.table("reports").add(rep);
        return null;
    }

    /** The comments a user wrote, and the replies others wrote to them. */
    private List<JsonObject> commentsByUser(String kind, int userid) {
        return sortedBy(db.where("comments", c -> Store.is(c, "kind", kind) && Store.is(c, "userid", userid)), "creat_at");
    }

    private List<JsonObject> repliesToUser(String kind, int userid) {
        return sortedBy(db.where("comments", c -> Store.is(c, "kind", kind) && Store.is(c, "target_userid", userid)), "creat_at");
    }

    /**
     * A page of the replies others wrote to a user: each row is the reply (mes_id its message, reply, or
     * m_floor_id on the square, the main comment it sits under) and reply_data the user's comment it
     * answers (is_reply_del when that one is gone).
     */
    private JsonObject repliesToUserPage(String kind, Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : repliesToUser(kind, r.num("userid"))) {
            JsonObject row = withReplies(c);
            JsonObject to = db.find("comments", "id", (c.has("target_id") ? c.get("target_id") : c.get("parent")).getAsInt());
            row.add("mes_id", c.get("id"));
            row.add(kind.equals("plaza") ? "m_floor_id" : "reply", c.get("parent")); // the square keeps "reply" a list
            row.addProperty("is_reply_del", to == null ? 1 : 0);
            row.remove("reply_data");
            if (to != null) {
                JsonObject answered = to.deepCopy();
                answered.addProperty("reply_count", commentsOf(kind, 0, to.get("id").getAsInt()).size());
                row.add("reply_data", answered);
            }
            rows.add(row);
        }
        JsonObject page = Store.page(rows, r.num("start"));
        page.addProperty("comment_num", rows.size());
        return markRead(page);
    }

    /** The comments a list answered are read by the user who fetched them (the answer keeps their old state). */
    private JsonObject markRead(JsonObject page) {
        for (JsonElement row : page.getAsJsonArray("data")) {
            JsonObject c = row.getAsJsonObject();
            db.get("comments", "id", (c.has("mes_id") ? c.get("mes_id") : c.get("id")).getAsInt()).addProperty("read_state", 1);
        }
        return page;
    }

    /** The notices as one user sees them: they are shared rows, so their read state is kept per user (notice_reads). */
    private List<JsonObject> noticesFor(int userid) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : sortedBy(db.table("notices"), "time")) {
            JsonObject row = n.deepCopy();
            row.addProperty("read_state", db.where("notice_reads", x -> Store.is(x, "noticeid", n.get("id").getAsInt())
                    && Store.is(x, "userid", userid)).isEmpty() ? 0 : 1);
            rows.add(row);
        }
        return rows;
    }

    /**
     * A comment's replies, newest first, paged by reply id as the details screens ask: type 0 those newer
     * than start (pull-down), 1 those older (load more), else the first page, from start down (the reply
     * opened from a list) or from the newest when start is 0. start and end are the newest and the oldest
     * id sent, the screens' next cursors (start itself on an empty page).
     */
    private JsonObject replyPage(String kind, Req r) {
        int at = r.num("start"), type = r.num("type");
        List<JsonObject> rows = sortedBy(db.where("comments", c -> Store.is(c, "kind", kind) && Store.is(c, "parent", r.num("id"))
                && (type == 0 ? c.get("id").getAsInt() > at : type == 1 ? c.get("id").getAsInt() < at : at == 0 || c.get("id").getAsInt() <= at)), "id");
        JsonObject page = Store.page(rows, type == 0 ? rows.size() - Store.PAGE_SIZE : 0); // newer ones: the page next to start
        JsonArray data = page.getAsJsonArray("data");
        page.addProperty("start", data.size() == 0 ? at : data.get(0).getAsJsonObject().get("id").getAsInt());
        page.addProperty("end", data.size() == 0 ? at : data.get(data.size() - 1).getAsJsonObject().get("id").getAsInt());
        return page;
    }

    private void commentSet(String prefix, String kind, String ctrl) {
        on(prefix + ctrl + "/get_comment", r -> {
            if (r.num("commentid") != 0) {
                JsonObject one = withReplies(db.get("comments", "id", r.num("commentid")));
                JsonObject page = new JsonObject();
                JsonArray arr = new JsonArray();
                arr.add(one);
                page.add("data", arr);
                page.addProperty("start", 0);
                page.addProperty("end", 1);
                return page;
            }
            List<JsonObject> rows = commentsOf(kind, r.num("bid"), 0);
            return commentPage(r.num("type") == 1 ? sortedBy(rows, "praise") : rows, r.num("start"));
        });
        on(prefix + ctrl + "/get_comment_reply", r -> replyPage(kind, r));
        on(prefix + ctrl + "/get_author_comment", r -> commentPage(db.where("comments",
                c -> Store.is(c, "kind", kind) && Store.is(c, "bookid", r.num("bid")) && Store.is(c, "user_type", 1)), r.num("start")));
        on(prefix + ctrl + "/get_comment_user", r -> commentPage(commentsByUser(kind, r.num("userid")), r.num("start")));
        on(prefix + ctrl + "/get_comment_reply_user", r -> repliesToUserPage(kind, r));
        on(prefix + ctrl + "/get_comment_new_state", r -> newNum(repliesToUser(kind, r.num("userid"))));
        on(prefix + ctrl + "/write_comment", r -> writeComment(kind, r, 0));
        on(prefix + ctrl + "/write_reply", r -> writeReply(kind, r));
        on(prefix + ctrl + "/del_comment", this::deleteComment);
        on(prefix + ctrl + "/report_comment", r -> report(kind, r));
    }

    private JsonObject newNum(List<JsonObject> rows) {
        int n = 0;
        for (JsonObject c : rows) {
            if (!Store.is(c, "read_state", 1)) {
                n++;
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("new_num", n);
        return out;
    }

    private void comments() {
        commentSet("au:", "comic", "Comment");
        commentSet("ac:", "novel", "BookComment");
        on("au:api.php", r -> replyCount(r));
        on("au:hit_collect.php", r -> replyCount(r));
        // square (plaza) comments
        on("au:Plaza/PlazaComment/plaza_get_comment", r -> {
            if (r.num("commentid") != 0) {
                JsonObject page = new JsonObject();
                JsonArray arr = new JsonArray();
                JsonObject one = withReplies(db.get("comments", "id", r.num("commentid")));
                one.add("reply", one.get("reply_count")); // the comment detail reads the reply count here
                arr.add(one);
                page.add("data", arr);
                return page;
            }
            List<JsonObject> rows = commentsOf("plaza", r.num("bid"), 0);
            return commentPage(r.num("type") == 1 ? sortedBy(rows, "praise") : rows, r.num("start"));
        });
        on("au:Plaza/PlazaComment/plaza_get_comment_reply", r -> replyPage("plaza", r));
        on("au:Plaza/PlazaComment/plaza_top_praise", r -> commentPage(sortedBy(commentsOf("plaza", r.num("bid"), 0), "praise")
                .subList(0, Math.min(3, commentsOf("plaza", r.num("bid"), 0).size())), 0));
        on("au:Plaza/PlazaComment/plaza_write_comment", r -> writeComment("plaza", r, 0));
        on("au:Plaza/PlazaComment/plaza_write_reply", r -> writeReply("plaza", r));
        on("au:Plaza/PlazaComment/plaza_del_comment", this::deleteComment);
        on("au:Plaza/PlazaComment/plaza_report_comment", r -> report("plaza", r));
        on("au:Plaza/PlazaComment/plaza_comment_praise", r -> {
            JsonObject c = db.get("comments", "id", r.num("commentid"));
            c.addProperty("praise", c.get("praise").getAsInt() + 1);
            JsonObject out = new JsonObject();
            out.add("praise", c.get("praise"));
            return out;
        });
        // "my works' comments": comments that others wrote on the user's works
        on("au:Plaza/PlazaComment/plaza_get_comment_user", r -> markRead(commentPage(sortedBy(db.where("comments", c -> Store.is(c, "kind", "plaza")
                && Store.is(c, "parent", 0) && !Store.is(c, "userid", r.num("userid"))
                && db.find("works", "id", c.get("bookid").getAsInt()) != null
                && Store.is(db.find("works", "id", c.get("bookid").getAsInt()), "userid", r.num("userid"))), "creat_at"), r.num("start"))));
        on("au:Plaza/PlazaComment/plaza_get_comment_reply_user", r -> repliesToUserPage("plaza", r));
        on("au:Plaza/PlazaComment/plaza_get_comment_new_state", r -> newNum(repliesToUser("plaza", r.num("userid"))));
        on("au:Plaza/PlazaComment/change_plaza_comment_push", r -> {
            loggedIn(r).addProperty("plaza_push", r.num("push"));
            return new JsonPrimitive(r.num("push"));
        });
        // picture ("weiman") comments read from the page viewer
        on("au:get_weiman_comment.php", r -> Store.page(commentsOf("weiman", r.num("id"), 0), r.num("start")));
        on("au:get_weiman_comment_info.php", r -> db.get("comments", "id", r.num("id")));
    }

    private JsonObject replyCount(Req r) {
        JsonObject out = new JsonObject();
        out.addProperty("time", Store.now());
        out.addProperty("bid", r.num("bid"));
        return out;
    }

    // ---- novels: lists, details, chapters (zipped text on the CDN), shelf -------------------

    /** Novel lists: a page (start/end/type/data) in "data", as PageRequest mode 0 and HomeListTask read it. */
    private JsonObject novelPage(List<JsonObject> rows, Req r) {
        JsonObject page = Store.page(rows, r.num("start"));
        page.addProperty("type", r.num("type"));
        page.addProperty("src_host", "http://cdn.example/");
        return body(page);
    }

    private JsonObject body(JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", 0);
        out.addProperty("msg", "ok");
        out.add("data", data);
        return out;
    }

    private List<JsonObject> novelsOfType(int type) {
        List<JsonObject> rows = db.where("novels", b -> hasIn(b, "types", type));
        return rows.isEmpty() ? db.table("novels") : rows;
    }

    private void novels() {
        on("ac:MainRecommend/get_main_recommend", r -> novelPage(novelsOfType(r.num("type")), r));
        on("ac:MainRank/get_label_rank", r -> novelPage(sortedBy(db.table("novels"), "views"), r));
        on("ac:LogicCommon/get_main_recommend_title", r -> body(Store.array(db.table("novel_recommend_titles"))));
        // type: 0 the banner, 2 the ticker, 3 the topics
        on("ac:MainRecommend/get_main_advertise", r -> body(Store.array(db.where("novel_topics", t -> Store.is(t, "ad_pos", r.num("type"))))));
        on("ac:MainRecommend/get_main_update", r -> novelPage(sortedBy(db.table("novels"), "updatetime"), r));
        on("ac:MainRecommend/get_topic_info", r -> {
            JsonObject topic = db.get("novel_topics", "posid", r.num("type"));
            JsonObject data = Store.page(novelsOfType(r.num("type")), r.num("start"));
            data.add("thumb", topic.get("thumb"));
            data.add("description", topic.get("description"));
            return body(data);
        });
        on("ac:MainRank/get_label_rank_pic", r -> {
            JsonObject data = new JsonObject();
            data.add("data", Store.array(db.table("novel_ranks")));
            data.addProperty("src_host", "http://cdn.example/"); // MainRank: pic_url is under it
            return body(data);
        });
        on("ac:MainCategory/get_tag_list", r -> {
            JsonObject data = new JsonObject();
            data.add("data", Store.array(db.where("labels", l -> Store.is(l, "type", 2))));
            data.addProperty("src_host", "http://cdn.example/");
            return body(data);
        });
        on("ac:MainCategory/get_tag_book", r -> body(Store.page(db.where("novels", b -> hasLabel(b, r.num("tag"))), r.num("start"))));
        on("ac:MainRecommend/search_fiction_list", r -> body(Store.page(search(db.table("novels"), r.str("content")), r.num("start"))));
        on("ac:MainRecommend/search_fiction_tips", r -> body(Store.array(matches(search(db.table("novels"), r.str("content"))))));
        on("ac:MainRecommend/get_fiction_search_recommend", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject n : sortedBy(db.table("novels"), "views")) {
                JsonObject h = new JsonObject();
                h.add("name", n.get("title"));
                out.add(h);
            }
            return body(out);
        });
        on("ac:BookDetail/get_book_info", r -> {
            // NovelInfo: the book, whether the user collected it, the labels' host
            JsonObject info = new JsonObject();
            info.add("data", db.get("novels", "bookid", r.num("id")));
            info.addProperty("collect", db.find("novel_collects", "key", r.num("userid") + ":" + r.num("id")) != null ? 1 : 0);
            info.addProperty("label_src_host", "http://cdn.example/");
            return body(info);
        });
        on("ac:BookDetail/get_book_pic", r -> {
            // NovelDetailPic and BookImagesFragment read the paths under src_host
            JsonObject n = db.get("novels", "bookid", r.num("id"));
            List<JsonObject> pics = new ArrayList<>();
            for (int i = 1; i <= (n.has("pics") ? n.get("pics").getAsInt() : 3); i++) {
                JsonObject p = new JsonObject();
                p.addProperty("url", "pic/" + n.get("bookid").getAsInt() + "/" + i + ".png");
                p.addProperty("bookid", n.get("bookid").getAsInt());
                pics.add(p);
            }
            JsonObject data = Store.page(pics, r.num("start"));
            data.addProperty("src_host", "http://cdn.example/");
            return body(data);
        });
        on("ac:BookDetail/get_author_books", r -> {
            // NovelDetailActivity: type 0 (a preview of 3, "more" when there are others) with
            // except = the book; NovelMoreListActivity: type 1, except 0, every book of the author
            JsonObject me = db.get("novels", "bookid", r.num("bid"));
            JsonObject page = Store.page(db.where("novels", b -> Store.is(b, "author", me.get("author").getAsString())
                    && !(r.num("except") > 0 && Store.is(b, "bookid", r.num("except")))), r.num("start"));
            JsonArray data = page.getAsJsonArray("data");
            int shown = r.num("type") == 0 ? Math.min(3, data.size()) : data.size();
            page.addProperty("more", data.size() > shown ? 1 : 0);
            while (data.size() > shown) {
                data.remove(data.size() - 1);
            }
            page.addProperty("bid", r.num("bid"));
            page.addProperty("type", r.num("type"));
            return body(page);
        });
        on("ac:BookDetail/get_same_books", r -> {
            // NovelOtherInfo: the other books under "data"
            JsonObject page = Store.page(db.where("novels", b -> !Store.is(b, "bookid", r.num("bid"))), r.num("start"));
            page.addProperty("bid", r.num("bid"));
            return body(page);
        });
        on("ac:BookDetail/get_chapter_list", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("cdn", "http://cdn.example/");
            // a flat list of chapters (each with its volume's sid/sname/spage); the app groups them
            JsonArray list = new JsonArray();
            for (JsonObject c : db.where("novel_chapters", c -> Store.is(c, "bookid", r.num("id")))) {
                JsonObject item = c.deepCopy();
                item.remove("text");
                item.addProperty("urlzip", "novel/" + r.num("id") + "/" + c.get("cid").getAsInt() + ".zip");
                list.add(item);
            }
            data.add("data", list);
            return body(data);
        });
        on("ac:api.php", r -> {
            JsonObject n = db.find("novels", "bookid", r.num("id"));
            if (n != null) {
                n.addProperty("views", n.get("views").getAsInt() + 1);
            }
            return body(new JsonPrimitive(n == null ? 0 : n.get("views").getAsInt()));
        });
        // novel shelf
        on("ac:BookShelf/add_collect", r -> {
            JsonObject u = loggedIn(r);
            int bid = r.num("bid") != 0 ? r.num("bid") : r.num("id");
            if (db.find("novel_collects", "key", u.get("userid").getAsInt() + ":" + bid) == null) {
                JsonObject n = db.get("novels", "bookid", bid);
                JsonObject c = new JsonObject();
                c.addProperty("key", u.get("userid").getAsInt() + ":" + bid);
                c.addProperty("userid", u.get("userid").getAsInt());
                c.addProperty("coid", db.nextId("novel_collects", "coid"));
                c.addProperty("bid", bid);
                c.addProperty("bookid", bid);
                c.add("title", n.get("title"));
                c.add("thumb", n.get("thumb"));
                c.add("updatetime", n.get("updatetime"));
                c.addProperty("adddate", Store.now());
                c.addProperty("hit_time", Store.now());
                c.addProperty("push", 1);
                db.table("novel_collects").add(c);
            }
            return body(db.find("novel_collects", "key", u.get("userid").getAsInt() + ":" + bid));
        });
        on("ac:BookShelf/del_collect", r -> {
            int uid = loggedIn(r).get("userid").getAsInt();
            for (String bid : (r.str("bid").isEmpty() ? r.str("id") : r.str("bid")).replaceAll("[\\[\\]\"]", "").split(",")) {
                db.table("novel_collects").removeIf(c -> Store.is(c, "key", uid + ":" + bid.trim()));
            }
            return body(new JsonObject());
        });
        on("ac:BookShelf/get_collect", r -> {
            JsonObject data = Store.page(db.where("novel_collects", c -> Store.is(c, "userid", r.num("userid"))), r.num("start"));
            JsonArray rows = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("data")) {
                // NovelBookCollect reads push as a boolean
                JsonObject row = e.getAsJsonObject().deepCopy();
                row.addProperty("push", row.get("push").getAsInt() == 1);
                rows.add(row);
            }
            data.add("data", rows);
            return body(data);
        });
        on("ac:BookShelf/get_collect_update", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : db.where("novel_collects", c -> Store.is(c, "userid", r.num("userid")))) {
                JsonObject t = new JsonObject();
                t.add("bid", c.get("bid"));
                t.add("updatetime", db.get("novels", "bookid", c.get("bid").getAsInt()).get("updatetime"));
                out.add(t);
            }
            JsonObject data = new JsonObject();
            data.add("data", out);
            return body(data);
        });
        on("ac:BookShelf/hit_collect", r -> {
            JsonObject c = db.get("novel_collects", "key", r.num("userid") + ":" + r.num("bid"));
            c.addProperty("hit_time", Store.now());
            JsonObject t = new JsonObject();
            t.add("bid", c.get("bid"));
            t.add("time", c.get("hit_time"));
            return body(t);
        });
        on("ac:BookShelf/change_book_push", r -> {
            // list: the book ids as a JSON array text, e.g. [201,202]
            for (String bid : r.str("list").replaceAll("[\\[\\]\"]", "").split(",")) {
                JsonObject c = db.find("novel_collects", "key", r.num("userid") + ":" + bid.trim());
                if (c != null) {
                    c.addProperty("push", r.num("push"));
                }
            }
            return body(new JsonPrimitive(r.num("push")));
        });
        on("ac:BookShelf/get_view_history", r -> {
            // NovelReadhistoryInfo: the list under "data"
            JsonObject data = new JsonObject();
            data.add("data", Store.array(db.where("history", h -> Store.is(h, "userid", r.num("userid")) && Store.is(h, "kind", "novel"))));
            return body(data);
        });
        on("ac:BookShelf/book_share_success", r -> body(new JsonObject()));
    }

    /** A novel chapter as the reader downloads it: a zip holding the chapter's text. */
    byte[] chapterZip(Req r) {
        String[] parts = r.path.replace(".zip", "").split("/");
        int cid = Integer.parseInt(parts[parts.length - 1]);
        JsonObject c = db.get("novel_chapters", "cid", cid);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // 1.json: the paragraphs as [{type, value}], the first line as the title (type 2), text type 0
        JsonArray paragraphs = new JsonArray();
        for (String line : c.get("text").getAsString().split("\n")) {
            JsonObject p = new JsonObject();
            p.addProperty("type", paragraphs.size() == 0 ? 2 : 0);
            p.addProperty("value", line);
            paragraphs.add(p);
        }
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("1.json"));
            zip.write(paragraphs.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    // ---- square: works, themes, gods, tags, follows, bullet comments, uploads ------------------

    private JsonObject work(int id) {
        return db.get("works", "id", id);
    }

    private List<JsonObject> publicWorks() {
        return sortedBy(db.where("works", w -> Store.is(w, "status", 1)), "time");
    }

    private JsonObject workView(JsonObject w, int viewer) {
        JsonObject out = w.deepCopy();
        out.addProperty("work_id", w.get("id").getAsInt());
        out.addProperty("praised", db.find("praises", "key", viewer + ":" + w.get("id").getAsInt()) != null ? 1 : 0);
        out.addProperty("comment_num", commentsOf("plaza", w.get("id").getAsInt(), 0).size());
        out.addProperty("danmu_count", db.where("danmu", d -> Store.is(d, "works_id", w.get("id").getAsInt())).size());
        JsonObject author = db.find("users", "userid", w.get("userid").getAsInt());
        if (author != null) {
            out.add("author", author.get("nickname"));
            out.add("head", author.get("head"));
        }
        JsonArray pics = new JsonArray();
        for (int i = 1; i <= w.get("page_count").getAsInt(); i++) {
            JsonObject p = new JsonObject();
            p.addProperty("id", w.get("id").getAsInt() * 100 + i);
            p.addProperty("page", i);
            p.addProperty("work_id", w.get("id").getAsInt());
            p.add("src_server_id", w.get("src_server_id"));
            p.addProperty("thumb", "works/" + w.get("id").getAsInt() + "/" + i + ".png");
            pics.add(p);
        }
        out.add("work_pic", pics);
        out.add("work_tag", Store.array(db.where("work_tags", t -> Store.is(t, "works_id", w.get("id").getAsInt()))));
        return out;
    }

    /** A work as its detail page reads it: the work, its pages, tags, praisers, theme and the viewer's state. */
    private JsonObject workDetail(JsonObject w, int viewer) {
        int id = w.get("id").getAsInt();
        JsonObject view = workView(w, viewer);
        JsonObject out = new JsonObject();
        out.addProperty("works_id", id);
        out.add("userid", w.get("userid"));
        out.add("work_info", view);
        out.add("work_pic", view.get("work_pic"));
        out.add("work_tag", view.get("work_tag"));
        JsonArray praisers = new JsonArray();
        for (JsonObject p : db.where("praises", p -> p.get("key").getAsString().endsWith(":" + id))) {
            JsonObject u = db.find("users", "userid", Integer.parseInt(p.get("key").getAsString().split(":")[0]));
            if (u != null) {
                JsonObject v = new JsonObject();
                v.addProperty("work_id", id);
                v.add("userid", u.get("userid"));
                v.add("head", u.get("head"));
                praisers.add(v);
            }
        }
        out.add("work_praise", praisers);
        out.add("praised", view.get("praised"));
        out.addProperty("taged", db.where("work_tags", t -> Store.is(t, "works_id", id) && Store.is(t, "userid", viewer)).isEmpty() ? 0 : 1);
        JsonObject collect = db.find("work_collects", "key", viewer + ":" + id);
        out.addProperty("collected", collect != null ? collect.get("id").getAsInt() : 0); // the id an uncollect sends
        out.addProperty("mine", Store.is(w, "userid", viewer) ? 1 : 0);
        out.addProperty("taghit", db.find("tag_praises", "key", viewer + ":" + id) != null ? 1 : 0);
        JsonObject theme = db.find("themes", "id", w.get("thid").getAsInt());
        out.addProperty("theme", theme != null ? theme.get("title").getAsString() : "");
        out.add("same_theme", Store.array(db.where("themes", t -> !Store.is(t, "id", w.get("thid").getAsInt()))));
        out.addProperty("cdn", "http://cdn.service.example/");
        out.add("src_server_id", w.get("src_server_id"));
        JsonObject server = db.find("plaza_servers", "src_id", w.get("src_server_id").getAsInt());
        out.add("src_server_list", server != null ? server : new JsonObject());
        return out;
    }

    private JsonObject workPage(List<JsonObject> rows, Req r) {
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject w : rows) {
            views.add(workView(w, r.num("userid")));
        }
        return Store.page(views, r.num("start"));
    }

    private JsonObject toggle(String table, String key, boolean on, JsonObject row) {
        db.table(table).removeIf(x -> Store.is(x, "key", key));
        if (on) {
            row.addProperty("key", key);
            db.table(table).add(row);
        }
        return row;
    }

    private void square() {
        on("au:Plaza/EditorPlaza/get_plaza_advertise", r -> Store.array(db.table("square_ads")));
        on("au:Plaza/EditorPlaza/get_plaza_host_works", r -> workPage(sortedBy(publicWorks(), "praise"), r));
        on("au:Plaza/EditorPlaza/get_plaza_new_works", r -> workPage(publicWorks(), r));
        on("au:Plaza/PlazaWork/get_plaza_my_works", r -> workPage(sortedBy(db.where("works", w -> Store.is(w, "userid", r.num("userid"))), "time"), r));
        on("au:Plaza/EditorPlaza/get_plaza_theme", r -> {
            List<JsonObject> themes = new ArrayList<>();
            for (JsonObject t : db.table("themes")) {
                JsonObject v = t.deepCopy();
                v.addProperty("work_num", db.where("works", w -> Store.is(w, "thid", t.get("id").getAsInt())).size());
                v.addProperty("works_num", v.get("work_num").getAsInt());
                themes.add(v);
            }
            JsonObject page = Store.page(themes, r.num("start"));
            page.addProperty("cdn", "http://cdn.service.example/");
            return page;
        });
        on("au:Plaza/EditorPlaza/get_plaza_user_recommend", r -> godPage(r).get("data"));
        on("au:Plaza/EditorPlaza/get_plaza_hot_user_list", r -> godPage(r).get("data"));
        // a theme's or a god's works, searched by content when the app sends it; ThemeWorksRequest
        // reads the theme (theme_title, theme_id, bookid, book_type), SquareDSWorkRequest the god's head
        on("au:Plaza/PlazaWork/get_plaza_theme_works", r -> {
            JsonObject theme = db.get("themes", "id", r.num("id"));
            JsonObject page = workPage(search(db.where("works", w -> Store.is(w, "thid", r.num("id"))), searchText(r)), r);
            page.add("theme_title", theme.get("title"));
            page.add("theme_id", theme.get("id"));
            page.add("bookid", theme.get("bookid"));
            page.add("book_type", theme.get("book_type"));
            return page;
        });
        on("au:Plaza/PlazaWork/get_plaza_ds_works", r -> {
            JsonObject god = db.get("users", "userid", r.num("dsid"));
            JsonObject page = workPage(search(db.where("works", w -> Store.is(w, "userid", r.num("dsid"))), searchText(r)), r);
            page.add("dsid", god.get("userid"));
            page.add("head", god.get("head"));
            return page;
        });
        on("au:Plaza/PlazaWork/get_plaza_work_info", r -> workDetail(work(r.num("works_id")), r.num("userid")));
        on("au:Plaza/PlazaWork/get_plaza_src_server", r -> Store.array(db.table("plaza_servers")));
        on("au:get_src_server.php", r -> {
            JsonObject out = new JsonObject();
            out.addProperty("url", "http://cdn.service.example/");
            return out;
        });
        on("au:Plaza/PlazaWork/add_plaza_works_praise", r -> {
            JsonObject u = loggedIn(r);
            JsonObject w = work(r.num("works_id"));
            String key = u.get("userid").getAsInt() + ":" + w.get("id").getAsInt();
            if (db.find("praises", "key", key) == null) {
                toggle("praises", key, true, new JsonObject());
                w.addProperty("praise", w.get("praise").getAsInt() + 1);
            }
            JsonObject out = new JsonObject();
            out.add("works_id", w.get("id"));
            out.add("userid", u.get("userid"));
            out.add("praise", w.get("praise"));
            return out;
        });
        on("au:Plaza/PlazaWork/add_plaza_works_tag", r -> {
            loggedIn(r);
            JsonObject t = new JsonObject();
            t.addProperty("id", db.nextId("work_tags", "id"));
            t.addProperty("works_id", r.num("works_id"));
            t.addProperty("tag_name", r.str("tag_name"));
            t.addProperty("userid", r.num("userid"));
            t.addProperty("count", 0);
            db.table("work_tags").add(t);
            JsonObject out = new JsonObject();
            out.addProperty("tag_id", String.valueOf(t.get("id").getAsInt()));
            return out;
        });
        on("au:Plaza/PlazaWork/add_plaza_work_tag_praise", r -> {
            JsonObject t = db.get("work_tags", "id", r.num("tag_id"));
            t.addProperty("count", t.get("count").getAsInt() + 1);
            toggle("tag_praises", r.num("userid") + ":" + r.num("works_id"), true, new JsonObject());
            return t;
        });
        on("au:Plaza/PlazaWork/del_plaza_works_tag_info", r -> {
            db.table("work_tags").removeIf(t -> Store.is(t, "id", r.num("tag_id")));
            return new JsonPrimitive(String.valueOf(r.num("tag_id")));
        });
        on("au:Plaza/PlazaWork/del_plaza_work_info", r -> {
            JsonObject w = work(r.num("works_id"));
            if (r.params.containsKey("userid") && !Store.is(w, "userid", r.num("userid"))) {
                throw new Fail(10, "只能删除自己的作品");
            }
            db.table("works").remove(w);
            return new JsonPrimitive(String.valueOf(r.num("works_id")));
        });
        on("au:Plaza/PlazaWork/report_plaza_work", r -> report("work", r));
        on("au:Plaza/PlazaWork/plaza_share_success", r -> {
            JsonObject w = work(r.num("works_id"));
            w.addProperty("share_count", w.get("share_count").getAsInt() + 1);
            return null;
        });
        on("au:action/api/post_pub", r -> null);
        on("au:Plaza/PlazaWork/get_book_theme_recommend", r -> {
            // themes drawn for the book's labels: {cdn, same_theme}
            JsonObject me = db.get("comics", "bookid", r.num("bid"));
            JsonObject out = new JsonObject();
            out.addProperty("cdn", "http://cdn.service.example/");
            out.add("same_theme", Store.array(db.where("themes", t -> hasLabel(me, t.get("label_id").getAsInt()))));
            return out;
        });
        on("au:Plaza/PlazaWorkCollect/add_plaza_work_collect", r -> {
            JsonObject u = loggedIn(r);
            JsonObject c = new JsonObject();
            c.add("userid", u.get("userid"));
            String key = u.get("userid").getAsInt() + ":" + r.num("works_id");
            JsonObject old = db.find("work_collects", "key", key);
            int id = old != null ? old.get("id").getAsInt() : db.nextId("work_collects", "id");
            c.addProperty("id", id);
            c.addProperty("work_id", r.num("works_id"));
            c.addProperty("event_time", String.valueOf(Store.now()));
            toggle("work_collects", key, true, c);
            // the collect's id, which an uncollect sends back: SquareDetailNewActivity's
            // CollectInfo reads it as bookId, WorksBatchRequest as cid
            JsonObject out = new JsonObject();
            out.addProperty("id", id);
            out.addProperty("status", 1);
            out.addProperty("bookId", id);
            out.addProperty("cid", id);
            return out;
        });
        on("au:Plaza/PlazaWorkCollect/del_plaza_work_collect", r -> {
            // id: the collects' ids as a JSON array text, e.g. [3]
            int uid = r.num("userid");
            int before = db.table("work_collects").size();
            for (String id : r.str("id").replaceAll("[\\[\\]\"]", "").split(",")) {
                db.table("work_collects").removeIf(c -> Store.is(c, "userid", uid) && Store.is(c, "id", id.trim()));
            }
            JsonObject out = new JsonObject();
            out.addProperty("num", before - db.table("work_collects").size());
            return out;
        });
        on("au:Plaza/PlazaWorkCollect/get_plaza_work_collect_list", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : db.where("work_collects", c -> Store.is(c, "userid", r.num("userid")))) {
                JsonObject w = db.find("works", "id", c.get("work_id").getAsInt());
                if (w != null) {
                    JsonObject v = c.deepCopy();
                    v.add("id", w.get("id"));
                    v.add("thumb", w.get("thumb"));
                    v.add("src_server_id", w.get("src_server_id"));
                    v.add("author_id", w.get("userid"));
                    v.add("author_name", db.get("users", "userid", w.get("userid").getAsInt()).get("nickname"));
                    rows.add(v);
                }
            }
            return Store.page(rows, r.num("start"));
        });
        on("au:Plaza/PlazaWorkCollect/add_my_plaza_concern", r -> concern(r, true));
        on("au:Plaza/PlazaWorkCollect/delete_my_plaza_concern", r -> concern(r, false));
        on("au:Plaza/PlazaWorkCollect/get_my_plaza_concern", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : db.where("concerns", c -> Store.is(c, "userid", r.num("userid")) && Store.is(c, "type", r.num("type")))) {
                JsonObject target = r.num("type") == 0 ? db.find("themes", "id", c.get("id").getAsInt())
                        : db.find("users", "userid", c.get("id").getAsInt());
                if (target != null) {
                    JsonObject v = target.deepCopy();
                    v.remove("pwd");
                    v.add("concern_id", c.get("id"));
                    v.add("concern_time", c.get("concern_time"));
                    v.addProperty("work_num", db.where("works", w -> Store.is(w, r.num("type") == 0 ? "thid" : "userid", c.get("id").getAsInt())).size());
                    rows.add(v);
                }
            }
            JsonObject page = Store.page(rows, r.num("start"));
            page.addProperty("cdn", "http://cdn.service.example/");
            return page;
        });
        on("au:Plaza/PlazaWork/get_concern_status", r -> {
            JsonObject out = new JsonObject();
            out.addProperty("id", r.num("id"));
            out.addProperty("userid", r.num("userid"));
            out.addProperty("is_concern", db.find("concerns", "key", r.num("userid") + ":" + r.num("type") + ":" + r.num("id")) != null ? 1 : 0);
            return out;
        });
        on("au:Plaza/EditorPlaza/get_plaza_works_hit_search", r -> {
            JsonArray out = new JsonArray();
            // the only caller is the comic search screen: its hot keys are the most read titles
            for (JsonObject t : sortedBy(db.table("comics"), "views")) {
                JsonObject k = new JsonObject();
                k.add("id", t.get("bookid"));
                k.add("name", t.get("title"));
                out.add(k);
            }
            return out;
        });
        on("au:Plaza/EditorPlaza/search_plaza_tips", r -> Store.array(matches(search(db.table("themes"), r.str("content")))));
        on("au:Plaza/EditorPlaza/search_plaza_theme_list", r -> Store.page(search(db.table("themes"), r.str("content")), r.num("start")));
        on("au:Plaza/EditorPlaza/search_plaza_list", r -> workPage(search(publicWorks(), r.str("content")), r));
        // bullet comments on work pages
        on("au:Plaza/PlazaWorkDanmu/get_plaza_work_danmu", r -> Store.page(db.where("danmu", d -> Store.is(d, "cid", r.num("cid"))), r.num("start")));
        on("au:Plaza/PlazaWorkDanmu/get_plaza_work_danmu_count", r -> {
            JsonObject out = new JsonObject();
            out.addProperty("danmu_count", db.where("danmu", d -> Store.is(d, "cid", r.num("cid"))).size());
            return out;
        });
        on("au:Plaza/PlazaWorkDanmu/write_plaza_work_danmu", r -> {
            JsonObject u = loggedIn(r);
            JsonObject d = new JsonObject();
            d.addProperty("did", String.valueOf(db.nextId("danmu", "id")));
            d.addProperty("id", Integer.parseInt(d.get("did").getAsString()));
            d.addProperty("cid", r.num("cid"));
            d.addProperty("works_id", r.num("cid") / 100);
            d.addProperty("content", r.str("content"));
            d.addProperty("rgb", r.str("rgb"));
            d.add("userid", u.get("userid"));
            d.addProperty("time", Store.now());
            db.table("danmu").add(d);
            return d;
        });
        on("au:write_danmu.php", r -> {
            JsonObject u = loggedIn(r);
            JsonObject d = new JsonObject();
            d.addProperty("id", db.nextId("danmu", "id"));
            for (String k : new String[] { "bid", "cid", "content", "rgb", "x", "y", "w", "h" }) {
                d.addProperty(k, r.str(k));
            }
            d.add("userid", u.get("userid"));
            db.table("danmu").add(d);
            JsonObject out = new JsonObject();
            out.add("get_score", addScore(u, 7, 1));
            return out;
        });
        // publishing: prepare a work, then upload its pages
        on("au:Plaza/CartoonEditor/prepare_upload", r -> {
            JsonObject u = loggedIn(r);
            JsonObject w = new JsonObject();
            int id = db.nextId("works", "id");
            w.addProperty("id", id);
            w.add("userid", u.get("userid"));
            w.addProperty("content", r.str("content"));
            w.addProperty("thid", r.num("thid"));
            w.addProperty("page_count", r.num("page_count"));
            w.addProperty("uploaded", 0);
            w.addProperty("praise", 0);
            w.addProperty("share_count", 0);
            w.addProperty("src_server_id", 2015);
            w.addProperty("status", 0);
            w.addProperty("time", Store.now());
            w.addProperty("w", 320);
            w.addProperty("h", 320);
            w.addProperty("thumb", "works/" + id + "/1.png");
            db.table("works").add(w);
            JsonObject out = new JsonObject();
            out.addProperty("works_id", String.valueOf(id));
            out.addProperty("up_server", "http://plaza.service.example/upload.php");
            out.addProperty("src_server_id", "2015");
            out.add("userid", u.get("userid"));
            out.add("author", u.get("nickname"));
            out.addProperty("content", r.str("content"));
            out.addProperty("page_count", r.num("page_count"));
            out.addProperty("last_id", r.num("last_id"));
            out.addProperty("time", String.valueOf(Store.now()));
            out.addProperty("is_en", 0);
            out.addProperty("up_res", 0);
            out.addProperty("test", "0");
            return out;
        });
        Handler upload = r -> {
            JsonObject w = work(r.num("works_id"));
            int page = r.num("page");
            String key = Store.md5(r.num("userid") + "" + r.num("works_id") + page + "UPLOAD_KEY_SALT");
            if (!key.equalsIgnoreCase(r.str("key"))) {
                throw new Fail(11, "上传校验失败");
            }
            byte[] img = r.files.values().stream().findFirst().orElseThrow(() -> new Fail(8, "没有图片"));
            db.files.put("plaza.service.example/works/" + w.get("id").getAsInt() + "/" + page + ".png", img);
            db.files.put("cdn2.service.example/works/" + w.get("id").getAsInt() + "/" + page + ".png", img);
            w.addProperty("uploaded", w.get("uploaded").getAsInt() + 1);
            boolean done = w.get("uploaded").getAsInt() >= w.get("page_count").getAsInt();
            if (done) {
                w.addProperty("status", 1);
            }
            // the publisher goes on with the next page while status is not 0
            JsonObject out = new JsonObject();
            out.addProperty("page", page);
            out.addProperty("status", done ? 0 : 1);
            return out;
        };
        on("plaza.service.example:upload.php", upload);
        // drawing material for the editor: the comics, their chapters and chapter pages
        on("au:Plaza/CartoonEditor/get_matrials", r -> {
            List<JsonObject> books = new ArrayList<>();
            for (JsonObject b : sortedBy(db.table("comics"), "updatetime")) {
                JsonObject v = b.deepCopy();
                v.add("id", b.get("bookid"));
                books.add(v);
            }
            return Store.page(books, r.num("start"));
        });
        on("au:Plaza/CartoonEditor/get_matrial_chapter_info", r -> {
            JsonObject out = new JsonObject();
            out.add("chapter", Store.array(db.where("chapters", c -> Store.is(c, "bookid", r.num("id")))));
            return out;
        });
        on("au:Plaza/CartoonEditor/get_matrial_chapter", r -> {
            JsonObject c = chapter(r.num("cid"));
            JsonArray pages = new JsonArray();
            for (int i = 1; i <= c.get("pages").getAsInt(); i++) {
                JsonObject p = new JsonObject();
                p.addProperty("id", c.get("cid").getAsInt() * 1000 + i);
                p.add("carid", c.get("cid"));
                p.addProperty("page", i);
                // relative to the picture server that get_src_server.php names
                p.addProperty("image", "comic/" + c.get("bookid").getAsInt() + "/" + c.get("cid").getAsInt() + "/" + i + ".png");
                p.addProperty("filename", i + ".png");
                p.addProperty("width", 320);
                p.addProperty("height", 320);
                p.add("size", c.get("size"));
                p.add("n_size", c.get("n_size"));
                p.add("l_size", c.get("l_size"));
                p.add("time", c.get("time"));
                p.addProperty("status", 1);
                p.addProperty("is_body", 0);
                pages.add(p);
            }
            return pages;
        });
        on("au:Plaza/EditorPlaza/search_matrials_tips", r -> {
            List<JsonObject> tips = new ArrayList<>();
            for (JsonObject b : search(db.table("comics"), r.str("content"))) {
                JsonObject t = new JsonObject();
                t.add("bookid", b.get("bookid"));
                t.add("match", b.get("title"));
                tips.add(t);
            }
            return Store.page(tips, 0);
        });
        on("au:Plaza/EditorPlaza/search_matrials_list", r -> Store.page(search(db.table("comics"), r.str("content")), r.num("start")));
    }

    private JsonObject concern(Req r, boolean add) {
        JsonObject u = loggedIn(r);
        JsonObject c = new JsonObject();
        c.add("userid", u.get("userid"));
        c.addProperty("id", r.num("id"));
        c.addProperty("type", r.num("type"));
        c.addProperty("concern_time", Store.now());
        toggle("concerns", u.get("userid").getAsInt() + ":" + r.num("type") + ":" + r.num("id"), add, c);
        return c;
    }

    private JsonObject godPage(Req r) {
        List<JsonObject> gods = new ArrayList<>();
        for (JsonObject u : db.table("users")) {
            int n = db.where("works", w -> Store.is(w, "userid", u.get("userid").getAsInt())).size();
            if (n > 0 && u.get("nickname").getAsString().contains(r.str("content"))) {
                JsonObject g = new JsonObject();
                g.add("id", u.get("userid"));
                g.add("userid", u.get("userid"));
                g.add("nickname", u.get("nickname"));
                g.add("head", u.get("head"));
                g.addProperty("work_num", n);
                g.add("attr", new JsonArray());
                gods.add(g);
            }
        }
        return Store.page(gods, r.num("start"));
    }

    // ---- comic shelf: collects, view history, push --------------------------------------------

    private void shelf() {
        on("au:add_collect.php", r -> {
            JsonObject u = loggedIn(r);
            for (String bid : r.str("bid").split(",")) {
                if (bid.trim().isEmpty()) {
                    continue;
                }
                JsonObject c = new JsonObject();
                c.add("userid", u.get("userid"));
                c.addProperty("bid", Integer.parseInt(bid.trim()));
                c.addProperty("add_time", Store.now());
                c.addProperty("push", 1);
                toggle("collects", u.get("userid").getAsInt() + ":" + bid.trim(), true, c);
            }
            // the app keeps the answer as the new shelf item (bid, title, thumb, bpush ...)
            JsonObject added = null;
            for (JsonObject row : collectedComics(u.get("userid").getAsInt())) {
                if (r.str("bid").trim().equals(row.get("bid").getAsString())) {
                    added = row;
                }
            }
            return added != null ? added : new JsonObject();
        });
        on("au:del_collect.php", r -> {
            int uid = loggedIn(r).get("userid").getAsInt();
            for (String bid : r.str("bid").split(",")) {
                db.table("collects").removeIf(c -> Store.is(c, "key", uid + ":" + bid.trim()));
            }
            return null;
        });
        on("au:uploading_collect.php", r -> {
            JsonObject u = loggedIn(r);
            for (String bid : r.str("lists").split(",")) {
                if (!bid.trim().isEmpty()) {
                    JsonObject c = new JsonObject();
                    c.add("userid", u.get("userid"));
                    c.addProperty("bid", Integer.parseInt(bid.trim()));
                    c.addProperty("add_time", Store.now());
                    c.addProperty("push", 1);
                    toggle("collects", u.get("userid").getAsInt() + ":" + bid.trim(), true, c);
                }
            }
            return Store.array(collectedComics(u.get("userid").getAsInt()));
        });
        on("au:get_collect_book.php", r -> {
            // with a bid: that collected book alone (no data when it is not collected)
            if (r.num("bid") > 0) {
                for (JsonObject row : collectedComics(r.num("userid"))) {
                    if (row.get("bid").getAsInt() == r.num("bid")) {
                        return row;
                    }
                }
                return null;
            }
            return Store.array(collectedComics(r.num("userid")));
        });
        on("au:get_collect_update.php", r -> {
            // the shelf's refresh reads the collected books under data.info
            JsonObject page = Store.page(collectedComics(r.num("userid")), r.num("start"));
            page.add("info", page.remove("data"));
            return page;
        });
        on("au:change_book_push.php", r -> {
            // list is a JSON array of book ids, e.g. [101,103]
            for (String bid : r.str("list").replaceAll("[\\[\\]\"]", "").split(",")) {
                JsonObject c = db.find("collects", "key", r.num("userid") + ":" + bid.trim());
                if (c != null) {
                    c.addProperty("push", r.num("push"));
                }
            }
            // only collected books change: nothing is inserted (an insert answer is taken by the
            // app as a new shelf item)
            JsonObject out = new JsonObject();
            out.addProperty("insert", 0);
            return out;
        });
        on("au:get_book_push.php", r -> {
            JsonObject c = db.find("collects", "key", r.num("userid") + ":" + r.num("bid"));
            JsonObject out = new JsonObject();
            out.addProperty("bpush", c == null ? 0 : c.get("push").getAsInt());
            return out;
        });
        on("au:add_view_history.php", r -> {
            JsonObject u = loggedIn(r);
            JsonObject b = db.get("comics", "bookid", r.num("bid"));
            JsonObject h = new JsonObject();
            h.addProperty("id", db.nextId("history", "id"));
            h.addProperty("kind", "comic");
            h.add("userid", u.get("userid"));
            h.add("bid", b.get("bookid"));
            h.add("title", b.get("title"));
            h.add("url", b.get("thumb"));
            h.addProperty("time", Store.now());
            toggle("history", "comic:" + u.get("userid").getAsInt() + ":" + r.num("bid"), true, h);
            return new JsonObject();
        });
        // the history list reads {data: {data: [...]}}, the update list a plain array
        on("au:get_view_history.php", r -> Store.page(sortedBy(db.where("history", h -> Store.is(h, "userid", r.num("userid")) && Store.is(h, "kind", "comic")), "time"), 0));
        on("au:get_view_history_update.php", r -> Store.array(sortedBy(db.where("history", h -> Store.is(h, "userid", r.num("userid")) && Store.is(h, "kind", "comic")), "time")));
        on("au:del_view_history.php", r -> {
            for (String bid : r.str("bid").split(",")) {
                db.table("history").removeIf(h -> Store.is(h, "key", "comic:" + r.num("userid") + ":" + bid.trim()));
            }
            return new JsonObject();
        });
    }

    private List<JsonObject> collectedComics(int userid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : db.where("collects", c -> Store.is(c, "userid", userid))) {
            JsonObject b = db.find("comics", "bookid", c.get("bid").getAsInt());
            if (b != null) {
                JsonObject v = b.deepCopy();
                v.add("push", c.get("push"));
                v.add("add_time", c.get("add_time"));
                // the shelf reads a collect as bid, adddate and bpush
                v.add("bid", b.get("bookid"));
                v.add("adddate", c.get("add_time"));
                v.add("bpush", c.get("push"));
                out.add(v);
            }
        }
        return out;
    }

    // ---- notices, feedback, versions, hosts, IP lookup ----------------------------------------

    private void misc() {
        on("au:SystemNotice/get_system_notice", r -> {
            JsonObject page = Store.page(noticesFor(r.num("userid")), r.num("start"));
            for (JsonElement n : page.getAsJsonArray("data")) {
                if (Store.is(n.getAsJsonObject(), "read_state", 0)) {
                    JsonObject read = new JsonObject();
                    read.add("noticeid", n.getAsJsonObject().get("id"));
                    read.addProperty("userid", r.num("userid"));
                    db.table("notice_reads").add(read);
                }
            }
            return page;
        });
        on("au:SystemNotice/get_system_notice_new_state", r -> newNum(noticesFor(r.num("userid"))));
        on("au:write_advice.php", r -> {
            JsonObject u = loggedIn(r);
            JsonObject a = new JsonObject();
            a.addProperty("id", db.nextId("advices", "id"));
            a.add("userid", u.get("userid"));
            a.add("username", u.get("nickname"));
            a.addProperty("opid", 0);
            a.addProperty("opname", "");
            a.addProperty("targetid", r.num("targetid"));
            a.addProperty("content", r.str("content"));
            a.addProperty("connect", r.str("connect"));
            a.addProperty("status", 0);
            a.addProperty("main_status", 0);
            a.addProperty("time", Store.now());
            db.table("advices").add(a);
            return a;
        });
        on("au:get_advice_reply_new.php", r -> Store.page(db.where("advices", a -> Store.is(a, "userid", r.num("userid"))
                && (r.num("targetid") == 0 ? Store.is(a, "targetid", 0) : (Store.is(a, "targetid", r.num("targetid")) || Store.is(a, "id", r.num("targetid"))))), r.num("start")));
        on("au:check_app_version.php", r -> Store.array(db.where("versions", v -> v.get("id").getAsInt() > r.num("version"))));
        on("au:get_host_server.php", r -> {
            JsonObject out = new JsonObject();
            out.addProperty("host", "");
            out.addProperty("upload_host", "");
            return out;
        });
        on("ip:iplookup/iplookup.php", r -> {
            JsonObject out = db.table("ip_location").get(0).deepCopy();
            out.addProperty("code", 0);
            return out;
        });
        on("au:share_success.php", r -> {
            JsonObject out = new JsonObject();
            out.add("get_score", addScore(loggedIn(r), 8, 2));
            return out;
        });
    }

    // ---- GameView SDK server (sdk.service.example/api/NAME): members, guests, tokens, pay -----

    private static final int GV_OK = 1000;

    /** A GameView reply: {code, message} plus data when given. */
    private static JsonObject gv(int code, String message, JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("message", message);
        if (data != null) {
            out.add("data", data);
        }
        return out;
    }

    private JsonObject gvMember(Req r) {
        JsonObject m = db.find("gv_members", "MemberIDN", r.num("member_idn"));
        if (m == null || r.num("member_idn") == 0) {
            throw new Fail(1003, "member not found");
        }
        return m;
    }

    private JsonObject gvNewMember(String loginId, String password, String email, String name, boolean guest) {
        if (db.find("gv_members", "LoginID", loginId) != null) {
            throw new Fail(1002, "account already exists");
        }
        JsonObject m = new JsonObject();
        m.addProperty("MemberIDN", db.nextId("gv_members", "MemberIDN"));
        m.addProperty("LoginID", loginId);
        m.addProperty("pwd", Store.md5(password));
        m.addProperty("email", email);
        m.addProperty("name", name);
        m.addProperty("IsGuest", guest);
        m.addProperty("BalancePoint", 0);
        db.table("gv_members").add(m);
        return m;
    }

    /** Logs the member in: a new token and login number, and the login data the SDK keeps. */
    private JsonObject gvLogin(JsonObject m) {
        m.addProperty("Token", Store.md5(m.get("MemberIDN").getAsString() + ":" + System.nanoTime()));
        JsonObject data = new JsonObject();
        data.add("LoginID", m.get("LoginID"));
        data.add("BalancePoint", m.get("BalancePoint"));
        data.addProperty("GameID", "gv" + m.get("MemberIDN").getAsInt());
        data.add("MemberIDN", m.get("MemberIDN"));
        data.add("Token", m.get("Token"));
        data.addProperty("IsGuest", m.get("IsGuest").getAsBoolean());
        JsonObject more = new JsonObject();
        more.add("name", m.get("name"));
        data.add("moredata", more);
        JsonObject out = gv(GV_OK, "", data);
        out.addProperty("logIDN", db.nextId("gv_logins", "logIDN"));
        JsonObject log = new JsonObject();
        log.add("logIDN", out.get("logIDN"));
        log.add("MemberIDN", m.get("MemberIDN"));
        log.addProperty("time", Store.now());
        db.table("gv_logins").add(log);
        return out;
    }

    private boolean gvPasswordOk(JsonObject m, String password) {
        return m != null && m.get("pwd").getAsString().equalsIgnoreCase(Store.md5(password));
    }

    private void gvOn(String name, Handler h) {
        on("au:api/" + name, r -> {
            try {
                return h.handle(r);
            } catch (Fail f) {
                return gv(f.code, f.getMessage(), null);
            }
        });
    }

    private void gameview() {
        gvOn("track_install", r -> {
            if (db.find("gv_installs", "device_id", r.str("device_id")) == null) {
                JsonObject i = new JsonObject();
                i.addProperty("device_id", r.str("device_id"));
                i.addProperty("time", Store.now());
                db.table("gv_installs").add(i);
            }
            JsonObject out = new JsonObject();
            out.addProperty("code", GV_OK);
            out.addProperty("plain_text", "success");
            return out;
        });
        gvOn("login_config", r -> gv(GV_OK, "", db.table("gv_config").get(0)));
        gvOn("login", r -> {
            JsonObject m = db.find("gv_members", "LoginID", r.str("account"));
            if (!gvPasswordOk(m, r.str("password"))) {
                throw new Fail(1001, "wrong account or password");
            }
            return gvLogin(m);
        });
        gvOn("guest_account", r -> {
            JsonObject m = null;
            for (JsonObject g : db.where("gv_members", x -> Store.is(x, "IsGuest", true)
                    && Store.is(x, "device_id", r.str("device_id")))) {
                m = g;
            }
            String password = Store.md5(r.str("device_id") + System.nanoTime()).substring(0, 8);
            if (m == null) {
                int n = db.nextId("gv_guest_numbers", "n");
                JsonObject seq = new JsonObject();
                seq.addProperty("n", n);
                db.table("gv_guest_numbers").add(seq);
                m = gvNewMember("guest" + (100000 + n), password, "", "guest" + (100000 + n), true);
                m.addProperty("device_id", r.str("device_id"));
            } else {
                m.addProperty("pwd", Store.md5(password));
            }
            JsonObject out = gvLogin(m);
            JsonObject data = out.getAsJsonObject("data");
            data.add("GameLoginID", m.get("LoginID"));
            data.addProperty("Password", password);
            data.addProperty("IsGuest", 1);
            return out;
        });
        gvOn("platform_login", r -> {
            String platform = r.str("platform");
            String id = r.str("platform_user_id");
            if (id.isEmpty() || !(platform.equals("facebook") || platform.equals("google"))) {
                throw new Fail(1004, "unknown platform account");
            }
            JsonObject m = null;
            for (JsonObject x : db.where("gv_members", x -> Store.is(x, platform + "_id", id))) {
                m = x;
            }
            if (m == null) {
                m = gvNewMember(platform + "_" + id, Store.md5(id + System.nanoTime()), r.str("email"),
                        platform + "_" + id, false);
                m.addProperty(platform + "_id", id);
            }
            return gvLogin(m);
        });
        gvOn("register", r -> {
            String account = r.str("account");
            if (!account.matches("[0-9A-Za-z]{6,}") || !r.str("password").matches("[0-9A-Za-z]{6,}")) {
                throw new Fail(1005, "account and password need 6 letters or digits");
            }
            JsonObject m = gvNewMember(account, r.str("password"), r.str("email"), account, false);
            JsonObject data = new JsonObject();
            data.add("MemberIDN", m.get("MemberIDN"));
            return gv(GV_OK, "", data);
        });
        gvOn("forget_password", r -> {
            JsonObject m = db.find("gv_members", "LoginID", r.str("account"));
            if (m == null || !Store.is(m, "email", r.str("email")) || r.str("email").isEmpty()) {
                throw new Fail(1006, "account and e-mail do not match");
            }
            // the reset mail: a new password, kept in the out-box table
            String password = Store.md5(r.str("account") + System.nanoTime()).substring(0, 8);
            m.addProperty("pwd", Store.md5(password));
            JsonObject mail = new JsonObject();
            mail.addProperty("to", r.str("email"));
            mail.addProperty("account", r.str("account"));
            mail.addProperty("password", password);
            db.table("gv_mails").add(mail);
            return gv(GV_OK, "mail sent", null);
        });
        gvOn("reset_password", r -> {
            JsonObject m = db.find("gv_members", "LoginID", r.str("account"));
            if (!gvPasswordOk(m, r.str("old_password"))) {
                throw new Fail(1001, "wrong account or password");
            }
            if (!r.str("new_password").matches("[0-9A-Za-z]{6,}")) {
                throw new Fail(1005, "password needs 6 letters or digits");
            }
            m.addProperty("pwd", Store.md5(r.str("new_password")));
            return gv(GV_OK, "password changed", null);
        });
        gvOn("bind_guest", r -> {
            JsonObject g = db.find("gv_members", "LoginID", r.str("guest_id"));
            if (g == null || !Store.is(g, "IsGuest", true)) {
                throw new Fail(1007, "no such guest account");
            }
            if (db.find("gv_members", "LoginID", r.str("account")) != null) {
                throw new Fail(1002, "account already exists");
            }
            if (!r.str("account").matches("[0-9A-Za-z]{6,}") || !r.str("password").matches("[0-9A-Za-z]{6,}")) {
                throw new Fail(1005, "account and password need 6 letters or digits");
            }
            g.addProperty("LoginID", r.str("account"));
            g.addProperty("pwd", Store.md5(r.str("password")));
            g.addProperty("name", r.str("nickname").isEmpty() ? r.str("account") : r.str("nickname"));
            g.addProperty("IsGuest", false);
            return gv(GV_OK, "bound", null);
        });
        gvOn("facebook_bind", r -> {
            JsonObject m = db.find("gv_members", "LoginID", r.str("account"));
            if (!gvPasswordOk(m, r.str("password"))) {
                throw new Fail(1001, "wrong account or password");
            }
            if (r.str("facebook_id").isEmpty() || !db.where("gv_members", x -> Store.is(x, "facebook_id", r.str("facebook_id"))).isEmpty()) {
                throw new Fail(1008, "facebook account already bound");
            }
            m.addProperty("facebook_id", r.str("facebook_id"));
            return gv(GV_OK, "bound", null);
        });
        gvOn("pay_list", r -> {
            gvMember(r);
            JsonObject p = db.find("gv_products", "product_id", r.num("product_id"));
            if (p == null) {
                throw new Fail(1009, "no such product");
            }
            JsonObject data = new JsonObject();
            data.add("product_name", p.get("product_name"));
            data.add("product_desc", p.get("product_desc"));
            JsonArray list = new JsonArray();
            for (JsonElement t : p.getAsJsonArray("pay_types")) {
                JsonObject e = new JsonObject();
                e.add("pay_type", t);
                e.add("product_id", p.get("sku"));
                list.add(e);
            }
            data.add("pay_list", list);
            data.add("UnlockThirdParty", p.get("UnlockThirdParty"));
            return gv(GV_OK, "", data);
        });
        gvOn("pay_order", r -> {
            JsonObject m = gvMember(r);
            JsonObject p = db.find("gv_products", "sku", r.str("product_id"));
            if (p == null) {
                throw new Fail(1009, "no such product");
            }
            JsonObject o = new JsonObject();
            String id = "GV" + db.nextId("gv_orders", "n");
            o.addProperty("n", Integer.parseInt(id.substring(2)));
            o.addProperty("order_id", id);
            o.add("MemberIDN", m.get("MemberIDN"));
            o.add("sku", p.get("sku"));
            o.add("price", p.get("price"));
            o.addProperty("pay_type", r.str("pay_type"));
            o.addProperty("role_id", r.str("role_id"));
            o.addProperty("status", "unpaid");
            db.table("gv_orders").add(o);
            JsonObject data = new JsonObject();
            data.addProperty("order_id", id);
            data.addProperty("otherpayment_url", "http://" + r.host + "/pay/" + id);
            data.addProperty("IndoMogRedirectURL", "");
            JsonObject pay = new JsonObject();
            pay.add("price", p.get("price"));
            data.add("pay_data", pay);
            return gv(GV_OK, "", data);
        });
        gvOn("google_verify", r -> {
            JsonObject m = gvMember(r);
            JsonObject o = db.find("gv_orders", "order_id", r.str("order_id"));
            if (o == null || !Store.is(o, "MemberIDN", m.get("MemberIDN").getAsInt())) {
                throw new Fail(1010, "no such order");
            }
            if (!Store.is(o, "status", "unpaid")) {
                throw new Fail(1011, "order already settled");
            }
            // only a receipt the store issued for this order counts (gv_receipts: purchase_data,
            // signature, order_id); nothing here issues one, so no receipt is ever accepted
            boolean issued = !db.where("gv_receipts", x -> Store.is(x, "order_id", o.get("order_id").getAsString())
                    && Store.is(x, "purchase_data", r.str("purchase_data"))
                    && Store.is(x, "signature", r.str("signature"))).isEmpty();
            if (!issued) {
                throw new Fail(1012, "receipt not valid");
            }
            o.addProperty("status", "paid");
            JsonObject data = new JsonObject();
            data.addProperty("currency_code", "USD");
            data.addProperty("price", o.get("price").getAsString());
            return gv(GV_OK, "", data);
        });
        Handler track = r -> {
            JsonObject t = new JsonObject();
            r.params.forEach(t::addProperty);
            t.addProperty("time", Store.now());
            db.table("gv_tracks").add(t);
            return gv(GV_OK, "", null);
        };
        gvOn("track_login", track);
        gvOn("track_create_role", track);
        gvOn("track_role", r -> {
            gvMember(r);
            return track.handle(r);
        });
        gvOn("google_achievement", r -> {
            JsonObject out = gv(GV_OK, "", null);
            JsonObject a = new JsonObject();
            a.addProperty("ShowAchievementBoard", false);
            a.addProperty("HaveAchievement", false);
            a.add("Achievements", new JsonArray());
            out.add("data_Achievement", a);
            return out;
        });
        gvOn("gcm", r -> {
            JsonObject t = new JsonObject();
            t.addProperty("token", r.str("token"));
            t.addProperty("game_code", r.str("game_code"));
            db.table("gv_gcm_tokens").add(t);
            JsonObject out = new JsonObject();
            out.addProperty("code", GV_OK);
            out.addProperty("plain_text", "success");
            return out;
        });
        gvOn("adv", r -> gv(GV_OK, "", Store.array(db.table("gv_adv"))));
        // the app's own login for a GameView member: one app user per platform account
        on("au:login_platform.php", r -> {
            JsonObject u = null;
            for (JsonObject x : db.where("users", x -> Store.is(x, "platform", r.str("platform"))
                    && Store.is(x, "platform_uid", r.str("uid")))) {
                u = x;
            }
            if (u == null) {
                u = newUser(r.str("platform") + "_" + r.str("uid"), "", "", "");
                u.addProperty("platform", r.str("platform"));
                u.addProperty("platform_uid", r.str("uid"));
                u.addProperty("nickname", r.str("name").isEmpty() ? u.get("username").getAsString() : r.str("name"));
            }
            u.addProperty("login_time", Store.now());
            return profile(u);
        });
    }
}
