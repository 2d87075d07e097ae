/*
 * Stands in for the state and the answers of the app's own server (the paths in ProxyUrl): accounts, profiles,
 * products, producers, comments, favourites, follows, blocks, reports, password-reset tokens and uploaded images,
 * all kept in memory from what the app sent. Every answer is the envelope {status, responseMessage, payload};
 * errors have status 2 and a message in the requested language (el or en).
 */
package stubs.apiserver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ApiState {

    /** A refused request; key names the message. */
    private static final class Fail extends RuntimeException {
        final String key;

        Fail(String key) {
            super(key, null, false, false);
            this.key = key;
        }
    }

    private static final Map<String, String[]> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put("ok", new String[]{"Εντάξει", "OK"});
        MESSAGES.put("bad_request", new String[]{"Μη έγκυρο αίτημα.", "Invalid request."});
        MESSAGES.put("wrong_credentials", new String[]{"Λάθος email ή κωδικός.", "Wrong e-mail or password."});
        MESSAGES.put("email_taken", new String[]{"Υπάρχει ήδη λογαριασμός με αυτό το email.",
                "An account with this e-mail already exists."});
        MESSAGES.put("missing", new String[]{"Λείπουν υποχρεωτικά στοιχεία.", "Required fields are missing."});
        MESSAGES.put("bad_category", new String[]{"Μη έγκυρη κατηγορία.", "Invalid category."});
        MESSAGES.put("no_user", new String[]{"Δεν βρέθηκε χρήστης με αυτό το email.", "No user with this e-mail."});
        MESSAGES.put("not_found", new String[]{"Δεν βρέθηκε.", "Not found."});
        MESSAGES.put("not_allowed", new String[]{"Δεν επιτρέπεται αυτή η ενέργεια.", "This action is not allowed."});
        MESSAGES.put("bad_token", new String[]{"Ο σύνδεσμος αλλαγής κωδικού δεν είναι έγκυρος.",
                "The password change link is not valid."});
        MESSAGES.put("bad_image", new String[]{"Η εικόνα δεν είναι έγκυρη.", "The image is not valid."});
        MESSAGES.put("reset_sent", new String[]{"Στάλθηκε σύνδεσμος αλλαγής κωδικού: %s",
                "A password change link was sent: %s"});
    }

    private static class Entry {
        String id, author;
        long seq, time;
    }

    private static final class Account {
        String email, password, name, surname, location, imageUrl, description, sex;
        JSONArray categories;
        int photos;
    }

    private static final class Loc {
        final JSONObject json;
        final String by;

        Loc(JSONObject json, String by) {
            this.json = json;
            this.by = by;
        }
    }

    /** A product or a producer (author = creator). Producers keep at most one location. */
    private static final class Item extends Entry {
        boolean producer, isUser;
        String name, email = "", site = "", phone = "", productId = "";
        int category;
        final List<String> images = new ArrayList<>();
        final List<Loc> locations = new ArrayList<>();
        final List<String> products = new ArrayList<>();
    }

    private static final class Comment extends Entry {
        String itemId, text;
        double rating;
    }

    private final Places places;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Item> items = new LinkedHashMap<>();
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    /** Pairs "a\nb" of e-mail keys / ids. */
    private final Set<String> favourites = new HashSet<>();
    private final Set<String> follows = new HashSet<>();
    private final Set<String> blocks = new HashSet<>();
    private final List<String> reports = new ArrayList<>();
    private final Map<String, String> resetTokens = new HashMap<>();
    private final Map<String, String> resetLinks = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private long seq;

    ApiState(Places places) {
        this.places = places;
    }

    synchronized byte[] image(String name) {
        return images.get(name);
    }

    synchronized String resetLink(String email) {
        return resetLinks.get(key(email));
    }

    /** The envelope for a POST to path, or null when the path is unknown. base = "http://host:port/". */
    synchronized JSONObject handle(String path, String body, String lang, String base) throws JSONException {
        String message = text("ok", lang);
        Object payload;
        try {
            JSONObject b = new JSONObject(body.trim().isEmpty() ? "{}" : body);
            switch (path) {
                case "login": payload = login(b); break;
                case "register": payload = register(b); break;
                case "update_user": payload = updateUser(b); break;
                case "upload_image": payload = uploadImage(b, base); break;
                case "retrieve_products": payload = search(b, false); break;
                case "retrieve_producers": payload = search(b, true); break;
                case "add_product": payload = saveItem(b, false, false); break;
                case "update_product": payload = saveItem(b, false, true); break;
                case "delete_product": payload = deleteItem(b, false); break;
                case "add_producer": payload = saveItem(b, true, false); break;
                case "update_producer": payload = saveItem(b, true, true); break;
                case "delete_producer": payload = deleteItem(b, true); break;
                case "add_producer_location": payload = addProducerLocation(b); break;
                case "add_comment": payload = addComment(b); break;
                case "update_comment": payload = updateComment(b); break;
                case "delete_comment": payload = deleteComment(b); break;
                case "retrieve_comments": payload = retrieveComments(b); break;
                case "get_feed": payload = feed(b); break;
                case "get_user_profile": payload = userJson(account(b.optString("email")), key(b.optString("user_email")), true); break;
                case "retrieve_user": payload = retrieveUser(b); break;
                // No request ever carries a user's Facebook id, so no account can match one.
                case "retrieve_facebook_user": payload = new JSONArray(); break;
                case "follow": payload = relation(follows, b.optString("from_email"), b.optString("to_email"), true); break;
                case "remove_follow_relationship": payload = relation(follows, b.optString("from_email"), b.optString("to_email"), false); break;
                case "block_user": payload = relation(blocks, b.optString("login_user_email"), b.optString("user_email"), true); break;
                case "unblock_user": payload = relation(blocks, b.optString("login_user_email"), b.optString("user_email"), false); break;
                case "add_to_favourite": payload = favourite(b, true); break;
                case "remove_favourite": payload = favourite(b, false); break;
                case "get_autocomplete_product": payload = autocomplete(b); break;
                case "report": payload = report(b); break;
                case "reset_password": {
                    String link = resetPassword(b, base);
                    message = String.format(text("reset_sent", lang), link);
                    payload = new JSONObject().put("link", link);
                    break;
                }
                case "change_password": payload = changePassword(b); break;
                default: return null;
            }
        } catch (Fail f) {
            return envelope(2, text(f.key, lang), new JSONObject());
        } catch (JSONException e) {
            return envelope(2, text("bad_request", lang), new JSONObject());
        }
        return envelope(1, message, payload);
    }

    private static JSONObject envelope(int status, String message, Object payload) throws JSONException {
        return new JSONObject().put("status", status).put("responseMessage", message).put("payload", payload);
    }

    private static String text(String key, String lang) {
        return MESSAGES.get(key)["en".equals(lang) ? 1 : 0];
    }

    static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private Account account(String email) {
        Account a = accounts.get(key(email));
        if (a == null) {
            throw new Fail("no_user");
        }
        return a;
    }

    private Item item(String id, boolean producer) {
        Item it = items.get(id);
        if (it == null || it.producer != producer) {
            throw new Fail("not_found");
        }
        return it;
    }

    private Comment comment(String id) {
        Comment c = comments.get(id);
        if (c == null) {
            throw new Fail("not_found");
        }
        return c;
    }

    private void stamp(Entry e, String author) {
        e.seq = ++seq;
        e.id = String.valueOf(e.seq);
        e.time = System.currentTimeMillis() / 1000;
        e.author = author;
    }

    // ---- accounts

    private JSONObject login(JSONObject b) throws JSONException {
        Account a = accounts.get(key(b.optString("email")));
        if (a == null || !a.password.equals(b.optString("password"))) {
            throw new Fail("wrong_credentials");
        }
        return loginJson(a);
    }

    private JSONObject register(JSONObject b) throws JSONException {
        String email = b.optString("email").trim();
        if (email.isEmpty() || b.optString("password").isEmpty()) {
            throw new Fail("missing");
        }
        if (accounts.containsKey(key(email))) {
            throw new Fail("email_taken");
        }
        Account a = new Account();
        a.email = email;
        a.password = b.optString("password");
        fillProfile(a, b);
        accounts.put(key(email), a);
        return loginJson(a);
    }

    private JSONObject updateUser(JSONObject b) throws JSONException {
        Account a = account(b.optString("email"));
        fillProfile(a, b);
        if (!b.optString("password").isEmpty()) {
            a.password = b.optString("password");
        }
        return loginJson(a);
    }

    private static void fillProfile(Account a, JSONObject b) {
        if (b.optString("name").trim().isEmpty() || b.optString("surname").trim().isEmpty()
                || b.optString("location").trim().isEmpty()) {
            throw new Fail("missing");
        }
        a.name = b.optString("name").trim();
        a.surname = b.optString("surname").trim();
        a.location = b.optString("location").trim();
        a.imageUrl = b.optString("image_url");
        a.description = b.optString("description");
        a.sex = b.optString("sex", "male");
        a.categories = b.optJSONArray("categories") != null ? b.optJSONArray("categories") : new JSONArray();
    }

    private static JSONObject loginJson(Account a) throws JSONException {
        return new JSONObject().put("name", a.name).put("surname", a.surname).put("location", a.location)
                .put("image_url", a.imageUrl).put("description", a.description).put("email", a.email)
                .put("sex", a.sex).put("categories", a.categories);
    }

    private String resetPassword(JSONObject b, String base) throws JSONException {
        Account a = account(b.optString("user_email"));
        String token = UUID.randomUUID().toString();
        String link;
        try {
            link = base + "change_password?confToken=" + token + "&email=" + URLEncoder.encode(a.email, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        resetTokens.put(key(a.email), token);
        resetLinks.put(key(a.email), link);
        return link;
    }

    private JSONObject changePassword(JSONObject b) {
        Account a = account(b.optString("user_email"));
        String token = resetTokens.get(key(a.email));
        if (token == null || !token.equals(b.optString("confToken"))) {
            throw new Fail("bad_token");
        }
        if (b.optString("newPassword").isEmpty()) {
            throw new Fail("missing");
        }
        a.password = b.optString("newPassword");
        resetTokens.remove(key(a.email));
        return new JSONObject();
    }

    // ---- users and relations

    private Object retrieveUser(JSONObject b) throws JSONException {
        String viewer = key(b.optString("user_email"));
        if (b.optBoolean("follow")) {
            account(viewer);
            JSONArray followers = new JSONArray();
            JSONArray following = new JSONArray();
            for (Account a : accounts.values()) {
                if (follows.contains(key(a.email) + "\n" + viewer)) {
                    followers.put(userJson(a, viewer, false));
                }
                if (follows.contains(viewer + "\n" + key(a.email))) {
                    following.put(userJson(a, viewer, false));
                }
            }
            return new JSONObject().put("followers", followers).put("following", following);
        }
        String input = Places.norm(b.optString("input"));
        JSONArray out = new JSONArray();
        for (Account a : accounts.values()) {
            if (!key(a.email).equals(viewer) && (Places.norm(a.name + " " + a.surname).contains(input)
                    || Places.norm(a.surname + " " + a.name).contains(input) || key(a.email).contains(input))) {
                out.put(userJson(a, viewer, false));
            }
        }
        return out;
    }

    /** follow / unfollow / block / unblock: pair from → to in the set. */
    private JSONObject relation(Set<String> set, String from, String to, boolean add) {
        Account a = account(from);
        Account b = account(to);
        if (a == b) {
            throw new Fail("not_allowed");
        }
        if (add) {
            set.add(key(a.email) + "\n" + key(b.email));
        } else {
            set.remove(key(a.email) + "\n" + key(b.email));
        }
        return new JSONObject();
    }

    private JSONObject favourite(JSONObject b, boolean add) {
        Account a = account(b.optString("user_email"));
        Item it = b.has("product_id") ? item(b.optString("product_id"), false) : item(b.optString("producer_id"), true);
        if (add) {
            favourites.add(key(a.email) + "\n" + it.id);
        } else {
            favourites.remove(key(a.email) + "\n" + it.id);
        }
        return new JSONObject();
    }

    private JSONObject report(JSONObject b) {
        Account reporter = account(b.optString("login_user_email"));
        String target;
        if (b.has("product_id")) {
            target = "product\n" + item(b.optString("product_id"), false).id;
        } else if (b.has("producer_id")) {
            target = "producer\n" + item(b.optString("producer_id"), true).id;
        } else if (b.has("comment_id")) {
            target = "comment\n" + comment(b.optString("comment_id")).id;
        } else if (b.has("user_email")) {
            target = "user\n" + key(account(b.optString("user_email")).email);
        } else {
            throw new Fail("missing");
        }
        reports.add(key(reporter.email) + "\n" + target);
        return new JSONObject();
    }

    // ---- images

    private JSONArray uploadImage(JSONObject b, String base) throws JSONException {
        String data = b.optString("file").replaceAll("\\s", "");
        if (data.startsWith("data:") && data.indexOf(',') > 0) {
            data = data.substring(data.indexOf(',') + 1);
        }
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new Fail("bad_image");
        }
        String ext;
        if (bytes.length > 3 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) {
            ext = ".jpg";
        } else if (bytes.length > 8 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
            ext = ".png";
        } else {
            throw new Fail("bad_image");
        }
        String name = b.optString("filename").replaceAll("[^A-Za-z0-9_-]", "");
        name = (name.isEmpty() ? UUID.randomUUID().toString() : name) + ext;
        String url = base + "images/" + name;
        Account user = accounts.get(key(b.optString("user_email")));
        Item it = null;
        if (!b.optString("entity_id").isEmpty()) {
            it = item(b.optString("entity_id"), "producer".equals(b.optString("entity")));
        }
        images.put(name, bytes);
        if (it != null && !it.images.contains(url)) {
            it.images.add(0, url);
        } else if ("user".equals(b.optString("entity")) && user != null) {
            user.imageUrl = url;
        }
        if (user != null) {
            user.photos++;
        }
        return new JSONArray().put(new JSONObject().put("url", url));
    }

    // ---- products and producers

    private JSONArray search(JSONObject b, boolean producer) throws JSONException {
        String viewer = key(b.optString("login_user_email"));
        String id = b.optString("id");
        String owner = key(b.optString("user_email"));
        boolean created = b.optBoolean("get_created");
        int category = b.optInt("category", 0);
        String name = Places.norm(b.optString("name"));
        String product = b.optString("product");
        double rating = b.optDouble("rating", 0);
        JSONArray out = new JSONArray();
        for (Item it : newestFirst(items.values())) {
            if (it.producer != producer
                    || (!id.isEmpty() && !id.equals(it.id))
                    || (!owner.isEmpty() && !(created ? owner.equals(key(it.author)) : favourites.contains(owner + "\n" + it.id)))
                    || (category != 0 && it.category != category)
                    || (!name.isEmpty() && !Places.norm(it.name).contains(name))
                    || (!product.isEmpty() && !(producer ? it.products.contains(product) : it.id.equals(product)))
                    || (rating > 0 && average(it) < rating)) {
                continue;
            }
            out.put(itemJson(it, viewer));
        }
        return out;
    }

    /** add_product / update_product / add_producer / update_producer. */
    private JSONObject saveItem(JSONObject b, boolean producer, boolean update) throws JSONException {
        Account a = account(b.optString("user_email"));
        Item it;
        if (update) {
            it = item(b.optString(producer ? "producer_id" : "product_id"), producer);
            if (!key(it.author).equals(key(a.email))) {
                throw new Fail("not_allowed");
            }
        } else {
            it = new Item();
        }
        String name = b.optString("name").trim();
        int category = b.optInt("category", 0);
        if (name.isEmpty()) {
            throw new Fail("missing");
        }
        if (category < 1 || category > 35) {
            throw new Fail("bad_category");
        }
        String productId = producer ? b.optString("product_id") : "";
        if (!productId.isEmpty()) {
            item(productId, false);
        }
        if (!update) {
            stamp(it, a.email);
            it.producer = producer;
            items.put(it.id, it);
        }
        it.name = name;
        it.category = category;
        String imageUrl = b.optString("image_url");
        if (!imageUrl.isEmpty() && !(it.images.size() > 0 && it.images.get(0).equals(imageUrl))) {
            it.images.remove(imageUrl);
            it.images.add(0, imageUrl);
            a.photos++;
        }
        JSONObject location = b.optJSONObject("location");
        if (location != null) {
            Loc loc = new Loc(new JSONObject(location.toString()), a.email);
            if (producer || !it.locations.isEmpty() && update) {
                if (!it.locations.isEmpty()) {
                    it.locations.remove(0);
                }
                it.locations.add(0, loc);
            } else {
                it.locations.add(loc);
            }
        }
        if (producer) {
            it.email = b.optString("email");
            it.site = b.optString("site");
            it.phone = b.optString("phone");
            it.isUser = b.optBoolean("is_user");
            it.productId = productId;
            if (!productId.isEmpty() && !it.products.contains(productId)) {
                it.products.add(productId);
            }
        }
        return itemJson(it, key(a.email));
    }

    private JSONObject deleteItem(JSONObject b, boolean producer) {
        Account a = account(b.optString("user_email"));
        Item it = item(b.optString(producer ? "producer_id" : "product_id"), producer);
        if (!key(it.author).equals(key(a.email))) {
            throw new Fail("not_allowed");
        }
        items.remove(it.id);
        for (Iterator<Comment> i = comments.values().iterator(); i.hasNext(); ) {
            if (i.next().itemId.equals(it.id)) {
                i.remove();
            }
        }
        for (Iterator<String> i = favourites.iterator(); i.hasNext(); ) {
            if (i.next().endsWith("\n" + it.id)) {
                i.remove();
            }
        }
        for (Item other : items.values()) {
            other.products.remove(it.id);
            if (other.productId.equals(it.id)) {
                other.productId = "";
            }
        }
        return new JSONObject();
    }

    /** One path, two requests: a location for a product, or a product (product_id) carried by a producer. */
    private Object addProducerLocation(JSONObject b) throws JSONException {
        String viewer = key(b.optString("login_user_email"));
        Item product = item(b.optString("product_id"), false);
        if (b.has("producer_id")) {
            Item producer = item(b.optString("producer_id"), true);
            if (!producer.products.contains(product.id)) {
                producer.products.add(product.id);
            }
            return itemJson(product, viewer);
        }
        JSONObject location = b.optJSONObject("location");
        if (location == null) {
            throw new Fail("missing");
        }
        product.locations.add(new Loc(new JSONObject(location.toString()), account(viewer).email));
        return new JSONObject();
    }

    private JSONObject autocomplete(JSONObject b) throws JSONException {
        String viewer = key(b.optString("login_user_email"));
        int category = b.optInt("category", 0);
        boolean created = b.optBoolean("get_created");
        List<Item> list = new ArrayList<>();
        for (Item it : items.values()) {
            if (!it.producer && (category == 0 || it.category == category)
                    && (!created || key(it.author).equals(viewer))) {
                list.add(it);
            }
        }
        Collections.sort(list, new Comparator<Item>() {
            @Override
            public int compare(Item x, Item y) {
                return Places.norm(x.name).compareTo(Places.norm(y.name));
            }
        });
        JSONArray products = new JSONArray();
        for (Item it : list) {
            products.put(new JSONObject().put("id", it.id).put("name", it.name));
        }
        return new JSONObject().put("products", products);
    }

    // ---- comments and feed

    private JSONObject addComment(JSONObject b) {
        Account a = account(b.optString("user_email"));
        Item it;
        if (b.has("product_id")) {
            it = item(b.optString("product_id"), false);
        } else if (b.has("producer_id")) {
            it = item(b.optString("producer_id"), true);
        } else {
            throw new Fail("missing");
        }
        if (b.optString("text").trim().isEmpty()) {
            throw new Fail("missing");
        }
        Comment c = new Comment();
        stamp(c, a.email);
        c.itemId = it.id;
        c.text = b.optString("text");
        c.rating = rating(b);
        comments.put(c.id, c);
        return new JSONObject();
    }

    private JSONObject updateComment(JSONObject b) {
        Comment c = ownComment(b);
        if (!b.optString("text").trim().isEmpty()) {
            c.text = b.optString("text");
        }
        if (b.has("rating")) {
            c.rating = rating(b);
        }
        return new JSONObject();
    }

    private JSONObject deleteComment(JSONObject b) {
        comments.remove(ownComment(b).id);
        return new JSONObject();
    }

    private Comment ownComment(JSONObject b) {
        Account a = account(b.optString("user_email"));
        Comment c = comment(b.optString("comment_id"));
        if (!key(c.author).equals(key(a.email))) {
            throw new Fail("not_allowed");
        }
        return c;
    }

    private static double rating(JSONObject b) {
        double r = b.optDouble("rating", 0);
        return Double.isNaN(r) ? 0 : Math.max(0, Math.min(5, r));
    }

    private JSONArray retrieveComments(JSONObject b) throws JSONException {
        String viewer = key(b.optString("login_user_email"));
        List<Entry> list = new ArrayList<>();
        for (Entry e : newestFirst(comments.values())) {
            Comment c = (Comment) e;
            boolean match;
            if (b.has("product_id")) {
                match = c.itemId.equals(b.optString("product_id")) && !items.get(c.itemId).producer;
            } else if (b.has("producer_id")) {
                match = c.itemId.equals(b.optString("producer_id")) && items.get(c.itemId).producer;
            } else {
                match = key(c.author).equals(key(b.optString("user_email")));
            }
            if (match && !blocks.contains(viewer + "\n" + key(c.author))) {
                list.add(c);
            }
        }
        return feedJson(page(list, b), viewer);
    }

    /** Comments and additions of products/producers, newest first; "input" keeps entries naming one of its words. */
    private JSONArray feed(JSONObject b) throws JSONException {
        String viewer = key(b.optString("email"));
        List<String> words = new ArrayList<>();
        for (String w : Places.norm(b.optString("input")).split("[\\s,#]+")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        List<Entry> all = new ArrayList<>(items.values());
        all.addAll(comments.values());
        List<Entry> list = new ArrayList<>();
        for (Entry e : newestFirst(all)) {
            if (blocks.contains(viewer + "\n" + key(e.author))) {
                continue;
            }
            String text = Places.norm(e instanceof Comment ? ((Comment) e).text : ((Item) e).name);
            boolean match = words.isEmpty();
            for (String w : words) {
                match |= text.contains(w);
            }
            if (match) {
                list.add(e);
            }
        }
        return feedJson(page(list, b), viewer);
    }

    private JSONArray feedJson(List<Entry> entries, String viewer) throws JSONException {
        JSONArray out = new JSONArray();
        for (Entry e : entries) {
            JSONObject j = new JSONObject();
            Item it;
            if (e instanceof Comment) {
                Comment c = (Comment) e;
                it = items.get(c.itemId);
                j.put("entity", "Comment").put("label", it.producer ? "Producer" : "Product").put("text", c.text)
                        .put("rating", c.rating).put("comment_id", c.id);
            } else {
                it = (Item) e;
                j.put("entity", it.producer ? "Producer" : "Product");
            }
            j.put("entity_obj", itemJson(it, viewer)).put("user", userJson(accounts.get(key(e.author)), viewer, false))
                    .put("time", e.time);
            out.put(j);
        }
        return out;
    }

    private static List<Entry> page(List<Entry> list, JSONObject b) {
        int start = Math.max(0, Math.min(b.optInt("start", 0), list.size()));
        int end = Math.max(start, Math.min(b.optInt("end", list.size()), list.size()));
        return list.subList(start, end);
    }

    private static <T extends Entry> List<T> newestFirst(java.util.Collection<T> entries) {
        List<T> list = new ArrayList<>(entries);
        Collections.sort(list, new Comparator<Entry>() {
            @Override
            public int compare(Entry x, Entry y) {
                return Long.compare(y.seq, x.seq);
            }
        });
        return list;
    }

    // ---- JSON of the models

    private double average(Item it) {
        double sum = 0;
        int n = 0;
        for (Comment c : comments.values()) {
            if (c.itemId.equals(it.id)) {
                sum += c.rating;
                n++;
            }
        }
        return n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
    }

    private JSONObject itemJson(Item it, String viewer) throws JSONException {
        int ratings = 0;
        for (Comment c : comments.values()) {
            if (c.itemId.equals(it.id)) {
                ratings++;
            }
        }
        JSONObject j = new JSONObject().put("id", it.id).put("name", it.name).put("category", it.category)
                .put("basic_image", it.images.isEmpty() ? "" : it.images.get(0)).put("ratings", ratings)
                .put("avg_rating", average(it)).put("favourite", favourites.contains(viewer + "\n" + it.id))
                .put("images", new JSONArray(it.images)).put("same_user", key(it.author).equals(viewer));
        if (!it.producer) {
            JSONArray locations = new JSONArray();
            for (Loc loc : it.locations) {
                locations.put(loc.json);
            }
            return j.put("locations", locations);
        }
        if (!it.locations.isEmpty()) {
            j.put("locations", it.locations.get(0).json);
        }
        JSONArray products = new JSONArray();
        for (String id : it.products) {
            products.put(itemJson(items.get(id), viewer));
        }
        return j.put("email", it.email).put("site", it.site).put("phone", it.phone).put("is_user", it.isUser)
                .put("product_id", it.productId).put("products", products);
    }

    /** profile: "following" is the number of users followed; in lists it says whether the viewer follows this user. */
    private JSONObject userJson(Account a, String viewer, boolean profile) throws JSONException {
        String k = key(a.email);
        int following = 0;
        int followers = 0;
        for (String f : follows) {
            following += f.startsWith(k + "\n") ? 1 : 0;
            followers += f.endsWith("\n" + k) ? 1 : 0;
        }
        int favProducts = 0;
        int favProducers = 0;
        for (String f : favourites) {
            if (f.startsWith(k + "\n")) {
                Item it = items.get(f.substring(k.length() + 1));
                favProducers += it.producer ? 1 : 0;
                favProducts += it.producer ? 0 : 1;
            }
        }
        int createdProducts = 0;
        int createdProducers = 0;
        for (Item it : items.values()) {
            if (key(it.author).equals(k)) {
                createdProducers += it.producer ? 1 : 0;
                createdProducts += it.producer ? 0 : 1;
            }
        }
        int ownComments = 0;
        for (Comment c : comments.values()) {
            ownComments += key(c.author).equals(k) ? 1 : 0;
        }
        boolean relFollowed = follows.contains(viewer + "\n" + k);
        boolean relFollows = follows.contains(k + "\n" + viewer);
        return new JSONObject().put("name", a.name).put("surname", a.surname).put("location", a.location)
                .put("image_url", a.imageUrl).put("description", a.description).put("email", a.email)
                .put("sex", a.sex).put("categories", a.categories).put("badges", badges(a, following, followers))
                .put("fav_producers", favProducers).put("fav_products", favProducts).put("followers", followers)
                .put("number_of_comments", ownComments).put("created_producers", createdProducers)
                .put("created_products", createdProducts).put("is_blocked", blocks.contains(viewer + "\n" + k))
                .put("rel_followed", relFollowed).put("rel_follows", relFollows).put("follower", relFollows)
                .put("same_user", k.equals(viewer)).put("following", profile ? following : relFollowed);
    }

    /**
     * Badge ids 1-30 (BadgeModel.Badge) earned from what the user did: categories of the products/producers they
     * created or commented on, regions (nearest place of places.tsv) of the locations they added or commented on,
     * and counts of comments, photos, locations, favourites and follows.
     */
    private JSONArray badges(Account a, int following, int followers) {
        String k = key(a.email);
        Set<Integer> categories = new HashSet<>();
        List<JSONObject> locations = new ArrayList<>();
        int created = 0;
        int locationsAdded = 0;
        int ownComments = 0;
        int favs = 0;
        for (Item it : items.values()) {
            if (key(it.author).equals(k)) {
                categories.add(it.category);
                created++;
            }
            for (Loc loc : it.locations) {
                if (key(loc.by).equals(k)) {
                    locations.add(loc.json);
                    locationsAdded++;
                }
            }
        }
        for (Comment c : comments.values()) {
            if (key(c.author).equals(k)) {
                Item it = items.get(c.itemId);
                categories.add(it.category);
                for (Loc loc : it.locations) {
                    locations.add(loc.json);
                }
                ownComments++;
            }
        }
        for (String f : favourites) {
            favs += f.startsWith(k + "\n") ? 1 : 0;
        }
        Set<String> regions = new HashSet<>();
        for (JSONObject loc : locations) {
            double lat = loc.optDouble("latitude");
            double lng = loc.optDouble("longitude");
            if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
                regions.add(places.nearest(lat, lng).region);
            }
        }
        Set<String> islands = new HashSet<>(regions);
        islands.retainAll(java.util.Arrays.asList("ION", "NAE", "SAE", "CRE"));
        boolean[] earned = new boolean[31];
        earned[1] = regions.size() >= 3;
        earned[2] = created >= 1;
        earned[3] = anyOf(categories, 14);
        earned[4] = ownComments >= 10;
        earned[5] = a.photos >= 1 || !a.imageUrl.isEmpty();
        earned[6] = ownComments >= 1;
        earned[7] = anyOf(categories, 2, 19, 21, 26, 33);
        earned[8] = ownComments >= 25;
        earned[9] = followers >= 10;
        earned[10] = favs >= 5;
        earned[11] = anyOf(categories, 34);
        earned[12] = anyOf(categories, 12);
        earned[13] = regions.contains("STE");
        earned[14] = anyOf(categories, 22, 32);
        earned[15] = anyOf(categories, 5, 20);
        earned[16] = anyOf(categories, 1, 9, 31);
        earned[17] = anyOf(categories, 18, 30);
        earned[18] = anyOf(categories, 16, 24);
        earned[19] = anyOf(categories, 11, 28);
        earned[20] = following >= 5;
        earned[21] = locationsAdded >= 5;
        earned[22] = islands.size() >= 2;
        String[] regionBadges = {"THE", "EPI", "CRE", "PEL", "CMA", "EMT", "ION", "ATT"};
        for (int i = 0; i < regionBadges.length; i++) {
            earned[23 + i] = regions.contains(regionBadges[i]);
        }
        JSONArray out = new JSONArray();
        for (int id = 1; id <= 30; id++) {
            if (earned[id]) {
                out.put(String.valueOf(id));
            }
        }
        return out;
    }

    private static boolean anyOf(Set<Integer> categories, int... ids) {
        for (int id : ids) {
            if (categories.contains(id)) {
                return true;
            }
        }
        return false;
    }
}
