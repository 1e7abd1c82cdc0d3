// Stands in for the app's backend server (the REST API behind co.braremex.api): an in-memory server on the JDK's HTTP server.
package co.braremex.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers every path of UserApi, AccountApi, PostApi, ProfileApi and MultipartUploader from the
 * data it was given. Success is HTTP 200 with code 20000; an error is HTTP code/100 with
 * {code, description}. Lists are kept newest first.
 */
public class BackendServer implements HttpHandler {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    private static class User {
        String id, hashkey, account, firstName, lastName, email, gender, aboutme = "", image, googleId, facebookId, joinType, appVer, fcmToken;
        String currency = "USD", lastSort = "-post_date", deactivateReason;
        float coin, credit;
        long lastPostDate, lastSaleDate;
        int smsRewarded;
        boolean reviewed, deactivated;
        final Set<String> following = new LinkedHashSet<>();
    }

    private static class Post {
        String id, userId, description, ref, postType, post, postIcon;
        int coin;
        float credit;
        final Set<String> likes = new HashSet<>();
    }

    private static class Comment {
        String id, postId, userId, text;
        long date;
    }

    private final HttpServer http;
    private final String url;
    private final Gson gson = new Gson();
    private int sequence;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Post> posts = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    /** buyer, post_id, price, date */
    private final List<Map<String, Object>> purchases = new ArrayList<>();
    /** recipient, actor, type, post_id, coin, date */
    private final List<Map<String, Object>> notifications = new ArrayList<>();
    private final List<Map<String, String>> visitors = new ArrayList<>();
    private final List<Map<String, Object>> withdrawals = new ArrayList<>();
    /** payload -> user_id, product_id, validated */
    private final Map<String, Map<String, Object>> payloads = new HashMap<>();
    private final Set<String> charged = new HashSet<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private final Map<String, Object> settings = new LinkedHashMap<>();
    private final Map<String, Float> exchangeRates = new HashMap<>();
    /** product_id -> {amount, price, currency} */
    private final Map<String, Object[]> products = new LinkedHashMap<>();

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/", this);
        url = "http://localhost:" + http.getAddress().getPort() + "/";

        Object[] values = {"update_popup_min_ver", "1.0.0", "min_withdraw", 50, "coin_to_credit", 0.07f, "coin_to_dollar", 0.1f,
                "invite_sms_coin", 1f, "invite_sms_text_ko", " 님, 같이 사진과 영상을 나눠요: " + url, "invite_sms_text_en", "invites you to share photos and videos: " + url,
                "invite_sms_max", 10, "invite_sms_show", true, "invite_sms_percent", 5, "post_share_show", false, "post_gallery_paid", true,
                "tumblr_share_coin", 0, "recording_video_time", 20, "google_review_coin", 10, "tumblr_share_tag", "", "tumblr_share_text", "",
                "tumblr_share_img_url", "", "advanced_creator_followers", 100, "advanced_creator_maxcoin", 100, "beginner_creator_maxcoin", 10};
        for (int i = 0; i < values.length; i += 2) {
            settings.put((String) values[i], values[i + 1]);
        }
        exchangeRates.put("USD", 1f);
        products.put("coin_100", new Object[]{100, 0.99f, "USD"});
        products.put("coin_550", new Object[]{550, 4.99f, "USD"});
        products.put("coin_1200", new Object[]{1200, 9.99f, "USD"});
    }

    /**
     * Starts on a free localhost port.
     */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /**
     * The base URL to store as the app's host ("http://localhost:<port>/").
     */
    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * For tests: sets a user's coin balance.
     */
    public synchronized void setCoins(String userId, float coin) {
        users.get(userId).coin = coin;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";

        try {
            if (path.startsWith("media/") && media.containsKey(path.substring(6))) {
                body = media.get(path.substring(6));
                type = URLConnection.guessContentTypeFromName(path);
            } else {
                Map<String, String> p = query(exchange.getRequestURI().getRawQuery());
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                if (contentType != null && contentType.startsWith("multipart/form-data")) {
                    p.putAll(multipart(IOUtils.toByteArray(exchange.getRequestBody()), contentType));
                }
                body = gson.toJson(route(exchange.getRequestMethod() + " " + path, p)).getBytes(UTF8);
            }
        } catch (ApiError e) {
            status = e.code / 100;
            body = gson.toJson(map("code", e.code, "description", e.getMessage())).getBytes(UTF8);
        } catch (RuntimeException e) {
            status = 500;
            body = gson.toJson(map("code", 50000, "description", e.toString())).getBytes(UTF8);
        }

        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private Object route(String route, Map<String, String> p) {
        switch (route) {
            case "POST users/register":
                return register(p);
            case "POST users/visitor":
                visitors.add(p);
                return ok(null);
            case "GET settings":
                return ok(pick(settings, p.get("keys")));
            case "GET coins/products":
                List<Object> items = new ArrayList<>();
                for (Map.Entry<String, Object[]> product : products.entrySet()) {
                    Object[] v = product.getValue();
                    String title = v[0] + ("ko".equals(p.get("lang")) ? " 코인" : " coins");
                    items.add(map("product_id", product.getKey(), "title", title, "description", title, "currency", v[2], "price", v[1], "amount", v[0]));
                }
                return ok(map("items", items));
        }

        User me = null;
        for (User user : users.values()) {
            if (user.hashkey.equals(p.get("hashkey"))) {
                me = user;
            }
        }
        if (me == null) {
            throw new ApiError(40100, "unknown hashkey");
        }
        if (me.deactivated) {
            throw new ApiError(40300, "account deactivated");
        }

        switch (route) {
            case "PUT users/fcm":
                me.fcmToken = required(p, "fcm_token");
                return ok(null);
            case "PUT users/profile":
                String account = p.get("account");
                if (!empty(account)) {
                    for (User user : users.values()) {
                        if (user != me && account.equalsIgnoreCase(user.account)) {
                            throw new ApiError(40601, "account already taken");
                        }
                    }
                    me.account = account;
                }
                me.firstName = empty(p.get("first_name")) ? me.firstName : p.get("first_name");
                me.gender = empty(p.get("gender")) ? me.gender : p.get("gender");
                me.aboutme = p.containsKey("aboutme") ? p.get("aboutme") : "";
                return ok(null);
            case "POST users/image":
                me.image = required(p, "file");
                return ok(null);
            case "DELETE users/image":
                me.image = "";
                return ok(null);
            case "POST coins/review":
                int reward = me.reviewed ? 0 : (Integer) settings.get("google_review_coin");
                me.coin += reward;
                me.reviewed = true;
                return ok(map("coin", me.coin, "amount", reward));
            case "GET users/info":
                User target = user(p.get("user_id"), me);
                return ok(map("first_name", target.firstName, "gender", target.gender, "image", target.image, "aboutme", target.aboutme,
                        "post_count", postsOf(target).size(), "follower_count", followers(target).size(), "following_count", target.following.size(),
                        "follow", me.following.contains(target.id)));
            case "GET users/posts":
                return rows(postRows(page(postsOf(user(p.get("user_id"), me)), p)));
            case "GET users":
                return users(me, p);
            case "GET users/search":
                List<Map<String, Object>> found = new ArrayList<>();
                String keyword = p.containsKey("keyword") ? p.get("keyword").toLowerCase() : "";
                for (User user : users.values()) {
                    if (!user.deactivated && (user.account.toLowerCase().contains(keyword) || user.firstName.toLowerCase().contains(keyword))) {
                        found.add(userRow(user, me));
                    }
                }
                return ok(map("users", page(found, p)));
            case "GET users/purchases":
                List<Post> bought = new ArrayList<>();
                for (Map<String, Object> purchase : purchases) {
                    Post post = findPost((String) purchase.get("post_id"));
                    if (purchase.get("buyer") == me && post != null) {
                        bought.add(post);
                    }
                }
                return rows(postRows(page(bought, p)));
            case "GET users/settings":
                Float rate = exchangeRates.get(me.currency);
                return ok(pick(map("coin", me.coin, "credit", me.credit, "follower", followers(me).size(),
                        "exchange_rate", map("exchange_rate", rate, "currency", me.currency),
                        "default_exchange_rate", map("exchange_rate", 1f, "currency", "USD")), p.get("keys")));
            case "GET users/followers":
                return rows(userRows(page(followers(user(p.get("user_id"), me)), p), me));
            case "GET users/following":
                List<User> followed = new ArrayList<>();
                for (String id : user(p.get("user_id"), me).following) {
                    if (!users.get(id).deactivated) {
                        followed.add(0, users.get(id));
                    }
                }
                return rows(userRows(page(followed, p), me));
            case "POST users/follow":
                User followee = user(required(p, "user_id"), me);
                if (followee == me) {
                    throw new ApiError(40000, "cannot follow yourself");
                }
                if (me.following.add(followee.id)) {
                    notify(followee, me, "follower", null);
                }
                return ok(null);
            case "DELETE users/follow":
                me.following.remove(user(required(p, "user_id"), me).id);
                return ok(null);
            case "POST posts":
                Post post = new Post();
                post.id = "" + ++sequence;
                post.userId = me.id;
                post.description = p.containsKey("description") ? p.get("description") : "";
                post.coin = Math.max(0, Integer.parseInt(p.containsKey("coin") ? p.get("coin") : "0"));
                post.ref = p.get("ref");
                post.postType = "video".equals(post.ref) ? "video" : "image";
                post.post = required(p, "file");
                post.postIcon = p.containsKey("file_icon") ? p.get("file_icon") : post.post;
                posts.add(0, post);
                me.lastPostDate = System.currentTimeMillis();
                return ok(map("id", post.id));
            case "DELETE posts":
                post = post(p.get("post_id"));
                if (!post.userId.equals(me.id)) {
                    throw new ApiError(40300, "not your post");
                }
                posts.remove(post);
                for (Comment comment : new ArrayList<>(comments)) {
                    if (comment.postId.equals(post.id)) {
                        comments.remove(comment);
                    }
                }
                return ok(null);
            case "GET posts/follow":
                List<Post> feed = new ArrayList<>();
                for (Post each : posts) {
                    if (me.following.contains(each.userId) && !users.get(each.userId).deactivated) {
                        feed.add(each);
                    }
                }
                return rows(postRows(page(feed, p)));
            case "GET posts/detail":
                post = post(p.get("post_id"));
                return ok(map("description", post.description, "post", post.post, "like_cnt", post.likes.size(),
                        "comment_cnt", commentsOf(post).size(), "liked", post.likes.contains(me.id), "purchased", purchased(post, me)));
            case "POST posts/like":
                post = post(p.get("post_id"));
                if (post.likes.add(me.id)) {
                    notify(users.get(post.userId), me, "like", post);
                }
                return ok(null);
            case "DELETE posts/like":
                post(p.get("post_id")).likes.remove(me.id);
                return ok(null);
            case "GET posts/comments":
                List<Comment> all = commentsOf(post(p.get("post_id")));
                List<Map<String, Object>> list = new ArrayList<>();
                for (Comment comment : page(all, p)) {
                    User author = users.get(comment.userId);
                    list.add(map("id", comment.id, "account", author.account, "user_id", author.id, "image", author.image,
                            "comment", comment.text, "date", map("$date", comment.date)));
                }
                return ok(map("last_page", intParam(p, "offset", 0) + list.size() >= all.size(), "comments", list));
            case "POST posts/comments":
                post = post(p.get("post_id"));
                Comment comment = new Comment();
                comment.id = "" + ++sequence;
                comment.postId = post.id;
                comment.userId = me.id;
                comment.text = required(p, "comment");
                comment.date = System.currentTimeMillis();
                comments.add(0, comment);
                notify(users.get(post.userId), me, "comment", post);
                return ok(null);
            case "DELETE posts/comments":
                for (Comment each : comments) {
                    if (each.id.equals(p.get("comment_id"))) {
                        Post of = findPost(each.postId);
                        if (!each.userId.equals(me.id) && (of == null || !of.userId.equals(me.id))) {
                            throw new ApiError(40300, "not your comment or post");
                        }
                        comments.remove(each);
                        return ok(null);
                    }
                }
                throw new ApiError(40400, "no such comment");
            case "POST posts/purchase":
                return purchase(post(p.get("post_id")), me);
            case "POST users/withdraw":
                required(p, "name");
                required(p, "paypal");
                if (me.credit < (Integer) settings.get("min_withdraw")) {
                    throw new ApiError(40630, "credit below the minimum withdrawal");
                }
                withdrawals.add(map("user_id", me.id, "name", p.get("name"), "paypal", p.get("paypal"), "amount", me.credit, "date", System.currentTimeMillis()));
                me.credit = 0;
                return ok(null);
            case "POST coins/sms":
                int grant = Math.max(0, Math.min(Integer.parseInt(required(p, "count")), (Integer) settings.get("invite_sms_max") - me.smsRewarded));
                me.smsRewarded += grant;
                me.coin += grant * (Float) settings.get("invite_sms_coin");
                return ok(map("coin", me.coin, "amount", grant));
            case "POST coins/payload":
                if (!products.containsKey(p.get("product_id"))) {
                    throw new ApiError(40400, "no such product");
                }
                String payload = UUID.randomUUID().toString();
                payloads.put(payload, map("user_id", me.id, "product_id", p.get("product_id"), "validated", false));
                return ok(map("payload", payload));
            case "POST coins/validate":
                JsonObject receipt = receipt(p);
                Map<String, Object> issued = payloads.get(string(receipt, "developerPayload"));
                boolean valid = issued != null && me.id.equals(issued.get("user_id")) && string(receipt, "productId").equals(issued.get("product_id"))
                        && "0".equals(string(receipt, "purchaseState"));
                if (valid) {
                    issued.put("validated", true);
                }
                return ok(map("validation", valid));
            case "POST coins/charge":
                receipt = receipt(p);
                String token = string(receipt, "purchaseToken") + "/" + string(receipt, "orderId");
                if (charged.contains(token)) {
                    return ok(map("coin", me.coin, "amount", 0));
                }
                issued = payloads.get(string(receipt, "developerPayload"));
                if (issued == null || !me.id.equals(issued.get("user_id")) || !Boolean.TRUE.equals(issued.get("validated"))
                        || !string(receipt, "productId").equals(issued.get("product_id"))) {
                    // HTTP 200 with a code of its own, so the app drops a receipt that can never be charged.
                    return map("code", 40010, "description", "receipt not validated");
                }
                charged.add(token);
                int amount = (Integer) products.get(issued.get("product_id"))[0];
                me.coin += amount;
                return ok(map("coin", me.coin, "amount", amount));
            case "POST users/deactivate":
                // The app sends the reason URL-encoded already, so it is decoded once more.
                me.deactivateReason = decode(p.containsKey("reason") ? p.get("reason") : "");
                me.deactivated = true;
                return ok(null);
            case "GET notifications":
                List<Map<String, Object>> notes = new ArrayList<>();
                for (Map<String, Object> note : notifications) {
                    if (note.get("recipient") == me) {
                        User actor = (User) note.get("actor");
                        Post about = findPost((String) note.get("post_id"));
                        notes.add(map("user_id", actor.id, "account", actor.account, "image", actor.image, "following", me.following.contains(actor.id),
                                "type", note.get("type"), "post_id", note.get("post_id"), "coin", note.get("coin"),
                                "post_type", about != null ? about.postType : null, "post_icon", about != null ? about.postIcon : null, "date", map("$date", note.get("date"))));
                    }
                }
                return rows(page(notes, p));
        }
        throw new ApiError(40400, "no such path: " + route);
    }

    private Object register(Map<String, String> p) {
        String google = p.get("google_id"), facebook = p.get("facebook_id");
        if (empty(google) && empty(facebook)) {
            throw new ApiError(40000, "google_id or facebook_id needed");
        }
        User me = null;
        for (User user : users.values()) {
            if (empty(google) ? facebook.equals(user.facebookId) : google.equals(user.googleId)) {
                me = user;
            }
        }
        if (me == null) {
            me = new User();
            me.id = "" + ++sequence;
            me.googleId = google;
            me.facebookId = facebook;
            me.joinType = empty(google) ? "facebook" : "google";
            me.email = p.get("email");
            me.firstName = p.containsKey("first_name") ? p.get("first_name") : "";
            me.lastName = p.get("last_name");
            me.gender = p.containsKey("gender") ? p.get("gender") : "";
            me.image = p.containsKey("image") ? p.get("image") : "";
            String name = (empty(me.email) ? me.firstName : me.email.split("@")[0]).replaceAll("[^A-Za-z0-9._]", "");
            name = name.isEmpty() ? "user" : name;
            me.account = name;
            for (int i = 2; taken(me.account); i++) {
                me.account = name + i;
            }
            users.put(me.id, me);
        } else if (me.deactivated) {
            throw new ApiError(40300, "account deactivated");
        }
        me.appVer = p.get("app_ver");
        me.fcmToken = p.get("fcm_token");
        me.hashkey = UUID.randomUUID().toString().replace("-", "");
        return ok(map("uri", url + "media/", "account", me.account, "hashkey", me.hashkey, "user_id", me.id, "join_type", me.joinType, "aboutme", me.aboutme));
    }

    /**
     * Other active users whom the signed-in user does not follow, sorted by credit, last post or
     * last sale; a missing sort keeps the user's previous one. Each row carries up to 3 latest posts.
     */
    private Object users(User me, Map<String, String> p) {
        if (!empty(p.get("sort"))) {
            me.lastSort = p.get("sort");
        }
        final String sort = me.lastSort;
        List<User> list = new ArrayList<>();
        for (User user : users.values()) {
            if (user != me && !user.deactivated && !me.following.contains(user.id)) {
                list.add(0, user);
            }
        }
        Collections.sort(list, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                if ("-credit".equals(sort)) {
                    return Float.compare(b.credit, a.credit);
                }
                return "-sale_date".equals(sort) ? Long.compare(b.lastSaleDate, a.lastSaleDate) : Long.compare(b.lastPostDate, a.lastPostDate);
            }
        });
        List<Map<String, Object>> rows = userRows(page(list, p), me);
        for (Map<String, Object> row : rows) {
            List<Post> own = postsOf(users.get(row.get("user_id")));
            row.put("posts", postRows(own.subList(0, Math.min(3, own.size()))));
        }
        return rows(rows);
    }

    /**
     * Free, own and already bought posts cost nothing; otherwise the price moves from the buyer's
     * coins to the author's credit.
     */
    private Object purchase(Post post, User me) {
        if (purchased(post, me)) {
            return ok(map("coin", me.coin, "amount", 0));
        }
        if (me.coin < post.coin) {
            throw new ApiError(40620, "not enough coins");
        }
        User author = users.get(post.userId);
        float credit = post.coin * (Float) settings.get("coin_to_credit");
        me.coin -= post.coin;
        author.credit += credit;
        post.credit += credit;
        author.lastSaleDate = System.currentTimeMillis();
        purchases.add(0, map("buyer", me, "post_id", post.id, "price", post.coin, "date", author.lastSaleDate));
        notify(author, me, "purchase_post", post);
        return ok(map("coin", me.coin, "amount", post.coin));
    }

    private boolean purchased(Post post, User me) {
        for (Map<String, Object> purchase : purchases) {
            if (purchase.get("buyer") == me && post.id.equals(purchase.get("post_id"))) {
                return true;
            }
        }
        return post.coin == 0 || post.userId.equals(me.id);
    }

    private void notify(User recipient, User actor, String type, Post post) {
        if (recipient != actor) {
            notifications.add(0, map("recipient", recipient, "actor", actor, "type", type, "post_id", post != null ? post.id : null,
                    "coin", post != null ? post.coin : 0, "date", System.currentTimeMillis()));
        }
    }

    private List<Map<String, Object>> postRows(List<Post> list) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Post post : list) {
            User author = users.get(post.userId);
            rows.add(map("id", post.id, "post", post.post, "post_icon", post.postIcon, "coin", post.coin, "credit", post.credit, "ref", post.ref,
                    "post_type", post.postType, "account", author.account, "user_id", author.id, "image", author.image));
        }
        return rows;
    }

    private List<Map<String, Object>> userRows(List<User> list, User me) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User user : list) {
            rows.add(userRow(user, me));
        }
        return rows;
    }

    private Map<String, Object> userRow(User user, User me) {
        return map("user_id", user.id, "account", user.account, "first_name", user.firstName, "image", user.image, "aboutme", user.aboutme,
                "following", me.following.contains(user.id));
    }

    private List<Post> postsOf(User user) {
        List<Post> list = new ArrayList<>();
        for (Post post : posts) {
            if (post.userId.equals(user.id)) {
                list.add(post);
            }
        }
        return list;
    }

    private List<User> followers(User user) {
        List<User> list = new ArrayList<>();
        for (User each : users.values()) {
            if (!each.deactivated && each.following.contains(user.id)) {
                list.add(0, each);
            }
        }
        return list;
    }

    private List<Comment> commentsOf(Post post) {
        List<Comment> list = new ArrayList<>();
        for (Comment comment : comments) {
            if (comment.postId.equals(post.id)) {
                list.add(comment);
            }
        }
        return list;
    }

    private boolean taken(String account) {
        for (User user : users.values()) {
            if (account.equalsIgnoreCase(user.account)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty id means the signed-in user.
     */
    private User user(String id, User me) {
        User user = empty(id) ? me : users.get(id);
        if (user == null || user.deactivated) {
            throw new ApiError(40400, "no such user");
        }
        return user;
    }

    private Post findPost(String id) {
        for (Post post : posts) {
            if (post.id.equals(id)) {
                return post;
            }
        }
        return null;
    }

    private Post post(String id) {
        Post post = findPost(id);
        if (post == null) {
            throw new ApiError(40400, "no such post");
        }
        return post;
    }

    private JsonObject receipt(Map<String, String> p) {
        try {
            return gson.fromJson(required(p, "purchase"), JsonObject.class);
        } catch (JsonParseException e) {
            throw new ApiError(40000, "malformed purchase");
        }
    }

    private static String string(JsonObject json, String key) {
        return json != null && json.has(key) ? json.get(key).getAsString() : "";
    }

    private static Object ok(Object row) {
        return row == null ? map("code", 20000) : map("code", 20000, "row", row);
    }

    private static Object rows(List<?> rows) {
        return map("code", 20000, "rows", rows);
    }

    /**
     * The values of the comma-separated keys, or all of them without keys.
     */
    private static Map<String, Object> pick(Map<String, Object> values, String keys) {
        if (empty(keys)) {
            return values;
        }
        Map<String, Object> picked = new LinkedHashMap<>();
        for (String key : keys.split(",")) {
            picked.put(key.trim(), values.get(key.trim()));
        }
        return picked;
    }

    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        int offset = Math.min(list.size(), intParam(p, "offset", 0));
        return list.subList(offset, Math.min(list.size(), offset + intParam(p, "limit", list.size())));
    }

    private static int intParam(Map<String, String> p, String key, int defaultValue) {
        return empty(p.get(key)) ? defaultValue : Integer.parseInt(p.get(key));
    }

    private static String required(Map<String, String> p, String key) {
        if (empty(p.get(key))) {
            throw new ApiError(40000, key + " is required");
        }
        return p.get(key);
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> p = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                p.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
            }
        }
        return p;
    }

    /**
     * Text parts give their value; file parts are stored and give their URL.
     */
    private Map<String, String> multipart(byte[] body, String contentType) {
        Map<String, String> p = new HashMap<>();
        byte[] delimiter = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(UTF8);
        for (int start = indexOf(body, delimiter, 0), next; start >= 0; start = next) {
            int headerStart = start + delimiter.length + 2;
            next = indexOf(body, delimiter, headerStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), headerStart);
            String header = new String(body, headerStart, headerEnd - headerStart, UTF8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(header);
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(header);
            if (!name.find()) {
                continue;
            }
            if (filename.find()) {
                String file = ++sequence + filename.group(1).replaceAll("^.*?(\\.\\w+)?$", "$1");
                media.put(file, content);
                p.put(name.group(1), url + "media/" + file);
            } else {
                p.put(name.group(1), new String(content, UTF8));
            }
        }
        return p;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
