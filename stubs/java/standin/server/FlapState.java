/*
 * Stand-in for the app's API server (not the real service): the in-memory state of
 * FlapServer. It is seeded from seed.json beside this class, and every answer is computed from
 * this state and the request: accounts and passwords, each user's synced user state (table of
 * contents), follows and blocks, sections and their items, magazines, comments and likes.
 */
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

final class FlapState {
    static final String COVER_STORIES = "auth/flipboard/coverstories";
    static final String NOTIFICATIONS = "auth/flipboard/curator%2Fnotifications";
    static final String SHARED_WITH_YOU = "auth/flipboard/curator/magazine/sharedwithyou";
    static final String LIKES = "auth/flipboard/curator/likes";
    static final String MAGAZINE_PREFIX = "flipboard/magazine%2F";
    static final String PROFILE_PREFIX = "flipboard/user%2F";
    static final String RESOLVE_PREFIX = "resolve/flipboard/url/";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    final ObjectMapper json = new ObjectMapper();
    final String base;
    final Map<Integer, Account> users = new LinkedHashMap<>();
    final Map<String, Feed> sections = new LinkedHashMap<>();
    final Map<String, ObjectNode> items = new LinkedHashMap<>();
    final Map<String, Mag> magazines = new LinkedHashMap<>();
    final Map<String, List<ObjectNode>> comments = new LinkedHashMap<>();
    final Map<String, Set<Integer>> likes = new LinkedHashMap<>();
    final Map<String, Integer> shares = new LinkedHashMap<>();
    final Map<String, String> shortUrls = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new LinkedHashMap<>();
    final Map<String, JsonNode> statics = new LinkedHashMap<>();
    final List<ObjectNode> ads = new ArrayList<>();
    /** The A/B experiments that users are in: experiment id to its group (and whether the client runs it). */
    ObjectNode experiments;
    final List<String> flags = Collections.synchronizedList(new ArrayList<>());
    int impressions;
    int clicks;
    private int nextId = 6000;

    static final class Account {
        int userid;
        String username;
        String password;
        String email;
        String name;
        String description;
        String image;
        boolean privateProfile;
        final Set<Integer> following = new LinkedHashSet<>();
        final Set<Integer> blocked = new LinkedHashSet<>();
        final Set<String> registrationIds = new LinkedHashSet<>();
        final Set<String> readItems = new LinkedHashSet<>();
        /** What the user told the server it wants more (positive) or less (negative) of: type:entity:context. */
        final Set<String> positivePreferences = new LinkedHashSet<>();
        final Set<String> negativePreferences = new LinkedHashSet<>();
        final List<String> magazineOrder = new ArrayList<>();
        /** Other services connected to the account: service id to the user's name there. */
        final Map<String, String> services = new LinkedHashMap<>();
        int revision;
        long dateModified;
        ObjectNode data;
    }

    static final class Feed {
        ObjectNode meta;
        final List<String> itemIds = new ArrayList<>();
        /** The sections that the section's sidebar lists as its sub-sections. */
        final List<String> subsections = new ArrayList<>();
        /** A sidebar group that the section's sidebar adds, shown by the app as a page of its own (a pagebox). */
        ObjectNode pagebox;
    }

    static final class Mag {
        String id;
        int owner;
        ObjectNode fields;
        final Set<Integer> contributors = new LinkedHashSet<>();
        final List<String> itemIds = new ArrayList<>();
        final Map<String, Integer> invites = new LinkedHashMap<>();
    }

    FlapState(String base) throws IOException {
        this.base = base;
        String text;
        try (InputStream in = FlapState.class.getResourceAsStream("seed.json")) {
            text = new String(readAll(in), StandardCharsets.UTF_8).replace("${base}", base);
        }
        JsonNode seed = json.readTree(text);
        for (JsonNode s : seed.get("sections")) {
            Feed feed = new Feed();
            feed.meta = ((ObjectNode) s).deepCopy();
            feed.meta.remove("items");
            feed.meta.remove("subsections");
            feed.pagebox = (ObjectNode) feed.meta.remove("pagebox");
            for (JsonNode sub : s.path("subsections")) {
                feed.subsections.add(sub.asText());
            }
            for (JsonNode item : s.get("items")) {
                items.put(item.get("id").asText(), (ObjectNode) item.deepCopy());
                feed.itemIds.add(item.get("id").asText());
            }
            sections.put(feed.meta.get("remoteid").asText(), feed);
        }
        for (JsonNode m : seed.get("magazines")) {
            Mag mag = new Mag();
            mag.id = m.get("id").asText();
            mag.owner = m.get("owner").asInt();
            mag.fields = json.createObjectNode();
            for (String key : new String[]{"title", "description", "magazineVisibility", "magazineCategory", "imageURL"}) {
                mag.fields.put(key, m.path(key).asText(null));
            }
            for (JsonNode c : m.get("contributors")) {
                mag.contributors.add(c.asInt());
            }
            Iterator<Map.Entry<String, JsonNode>> invites = m.path("invites").fields();
            while (invites.hasNext()) {
                Map.Entry<String, JsonNode> invite = invites.next();
                mag.invites.put(invite.getKey(), invite.getValue().asInt());
            }
            for (JsonNode i : m.get("items")) {
                mag.itemIds.add(i.asText());
            }
            magazines.put(mag.id, mag);
        }
        for (JsonNode u : seed.get("users")) {
            Account a = new Account();
            a.userid = u.get("userid").asInt();
            a.username = u.get("username").asText();
            a.password = u.get("password").asText();
            a.email = u.get("email").asText();
            a.name = u.get("name").asText();
            a.description = u.path("description").asText(null);
            a.image = u.path("image").asText(null);
            for (JsonNode f : u.get("following")) {
                a.following.add(f.asInt());
            }
            Iterator<Map.Entry<String, JsonNode>> connected = u.path("services").fields();
            while (connected.hasNext()) {
                Map.Entry<String, JsonNode> service = connected.next();
                a.services.put(service.getKey(), service.getValue().asText());
            }
            for (Mag mag : magazines.values()) {
                if (mag.owner == a.userid) {
                    a.magazineOrder.add(mag.id);
                }
            }
            a.data = json.createObjectNode();
            ArrayNode toc = a.data.putArray("tocSections");
            for (JsonNode sid : u.get("toc")) {
                toc.add(tocSection(sid.asText()));
            }
            a.revision = 1;
            a.dateModified = System.currentTimeMillis() / 1000;
            users.put(a.userid, a);
        }
        for (JsonNode c : seed.get("comments")) {
            addComment(c.get("oid").asText(), users.get(c.get("userid").asInt()), c.get("text").asText(), c.get("dateCreated").asLong());
        }
        for (JsonNode l : seed.get("likes")) {
            likesOf(l.get("oid").asText()).add(l.get("userid").asInt());
        }
        for (JsonNode ad : seed.get("ads")) {
            ads.add((ObjectNode) ad);
        }
        experiments = (ObjectNode) seed.get("experiments");
        seed.path("shortLinks").fields().forEachRemaining(link -> shortUrls.put(link.getKey(), link.getValue().asText()));
        Iterator<Map.Entry<String, JsonNode>> files = seed.get("static").fields();
        while (files.hasNext()) {
            Map.Entry<String, JsonNode> file = files.next();
            statics.put(file.getKey(), file.getValue());
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- envelopes

    ObjectNode ok() {
        ObjectNode o = json.createObjectNode();
        o.put("success", true);
        o.put("time", System.currentTimeMillis() / 1000);
        return o;
    }

    ObjectNode error(int code, String message) {
        ObjectNode o = json.createObjectNode();
        o.put("success", false);
        o.put("errorcode", code);
        o.put("code", code);
        o.put("errormessage", message);
        o.put("time", System.currentTimeMillis() / 1000);
        return o;
    }

    ObjectNode relogin(String message) {
        ObjectNode o = error(1102, message);
        o.put("action", "relogin");
        o.put("service", "flipboard");
        return o;
    }

    // ---- accounts

    Account byUsername(String username) {
        for (Account a : users.values()) {
            if (a.username.equalsIgnoreCase(username) || a.email.equalsIgnoreCase(username)) {
                return a;
            }
        }
        return null;
    }

    Account account(String userid) {
        try {
            return users.get(Integer.parseInt(userid));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    ObjectNode login(String username, String password) {
        Account a = username == null ? null : byUsername(username);
        if (a == null || !a.password.equals(password)) {
            return error(1107, "The username or password is not correct");
        }
        return userInfo(a, true);
    }

    ObjectNode createAccount(String email, String password, String realName, String image, String username) {
        if (email == null || !EMAIL.matcher(email).matches()) {
            return error(1101, "Please enter a valid e-mail address");
        }
        if (password == null || password.length() < 6) {
            return error(1101, "Passwords need at least 6 characters");
        }
        if (byUsername(email) != null) {
            return error(1101, "An account with this e-mail address already exists");
        }
        if (username == null) {
            username = freeUsername(email.substring(0, email.indexOf('@')).replaceAll("[^A-Za-z0-9_]", ""));
        } else if (byUsername(username) != null) {
            return error(1101, "The username " + username + " is already taken");
        }
        Account a = new Account();
        a.userid = nextId++;
        a.username = username;
        a.password = password;
        a.email = email;
        a.name = realName != null ? realName : username;
        a.image = image;
        a.data = json.createObjectNode();
        a.data.putArray("tocSections");
        a.revision = 1;
        a.dateModified = System.currentTimeMillis() / 1000;
        users.put(a.userid, a);
        return userInfo(a, true);
    }

    private String freeUsername(String stem) {
        String name = stem.isEmpty() ? "reader" : stem;
        for (int i = 2; byUsername(name) != null; i++) {
            name = stem + i;
        }
        return name;
    }

    /** A sign-in through another service: the token names the e-mail of an account, or makes one. */
    ObjectNode tokenLogin(String service, String token, boolean create) {
        if (token == null || token.isEmpty()) {
            return error(1102, "The " + service + " sign-in was not authorized");
        }
        Account a = byUsername(token);
        if (a == null) {
            if (!create) {
                return error(1102, "No account is connected to this " + service + " sign-in");
            }
            String email = token.contains("@") ? token : token + "@" + service + ".invalid";
            return createAccount(email, "sso-" + Integer.toHexString(token.hashCode()) + "-" + nextId, null, null, null);
        }
        return userInfo(a, true);
    }

    boolean usernameAvailable(String username) {
        return username != null && !username.isEmpty() && byUsername(username) == null;
    }

    ObjectNode updateProfile(Account a, Map<String, List<String>> p) {
        String username = FlapServer.first(p, "username");
        if (username != null && !username.equalsIgnoreCase(a.username)) {
            if (!usernameAvailable(username)) {
                return error(1101, "The username " + username + " is already taken");
            }
            a.username = username;
        }
        String v;
        if ((v = FlapServer.first(p, "realName")) != null) {
            a.name = v;
        }
        if ((v = FlapServer.first(p, "image")) != null) {
            a.image = v;
        }
        if ((v = FlapServer.first(p, "description")) != null) {
            a.description = v;
        }
        if ((v = FlapServer.first(p, "privateProfile")) != null) {
            a.privateProfile = Boolean.parseBoolean(v);
        }
        return userInfo(a, false);
    }

    ObjectNode userService(Account a) {
        ObjectNode s = json.createObjectNode();
        s.put("service", "flipboard");
        s.put("name", a.name);
        s.put("screenname", a.username);
        s.put("userid", String.valueOf(a.userid));
        s.put("remoteid", String.valueOf(a.userid));
        s.put("email", a.email);
        s.put("description", a.description);
        s.put("confirmedEmail", true);
        s.put("profileURL", base + "/profile/" + a.username);
        s.putObject("profileImage").put("smallURL", a.image).put("mediumURL", a.image).put("largeURL", a.image);
        ObjectNode profile = s.putObject("profileSection");
        profile.put("remoteid", PROFILE_PREFIX + a.userid);
        profile.put("title", a.name);
        profile.put("service", "flipboard");
        profile.put("feedType", "profile");
        profile.put("userid", String.valueOf(a.userid));
        return s;
    }

    boolean isReadLaterService(String service) {
        for (JsonNode s : statics.get("services.json").path("readLaterServices")) {
            if (s.path("id").asText().equals(service)) {
                return true;
            }
        }
        return false;
    }

    /** The account's services: its own, the connected ones, and the read-later ones apart. */
    void putServices(Account a, ObjectNode into) {
        ArrayNode myServices = into.putArray("myServices").add(userService(a));
        ArrayNode myReadLaterServices = into.putArray("myReadLaterServices");
        for (Map.Entry<String, String> service : a.services.entrySet()) {
            ObjectNode s = json.createObjectNode();
            s.put("service", service.getKey());
            s.put("name", service.getValue());
            s.put("screenname", service.getValue());
            s.put("userid", service.getValue());
            s.put("remoteid", service.getValue());
            (isReadLaterService(service.getKey()) ? myReadLaterServices : myServices).add(s);
        }
    }

    ObjectNode userInfo(Account a, boolean withState) {
        ObjectNode o = ok();
        o.put("userid", a.userid);
        o.put("name", a.name);
        o.put("privateProfile", a.privateProfile);
        o.put("hasToc", a.data.path("tocSections").size() > 0);
        putServices(a, o);
        o.set("experiments", experiments.deepCopy());
        ArrayNode mags = o.putArray("magazines");
        for (String id : a.magazineOrder) {
            mags.add(magazine(magazines.get(id)));
        }
        if (withState) {
            o.putArray("states").add(state(a, true));
        }
        return o;
    }

    // ---- user state (table of contents and the rest of the synced state)

    ObjectNode tocSection(String remoteid) {
        ObjectNode t = json.createObjectNode();
        t.put("remoteid", remoteid);
        ObjectNode meta = sectionMeta(remoteid);
        if (meta != null) {
            for (String key : new String[]{"title", "service", "feedType", "imageURL", "description", "magazineTarget", "userid"}) {
                if (meta.hasNonNull(key)) {
                    t.set(key, meta.get(key));
                }
            }
        }
        return t;
    }

    ObjectNode state(Account a, boolean withData) {
        ObjectNode s = json.createObjectNode();
        s.put("type", "user");
        s.put("revision", String.valueOf(a.revision));
        s.put("dateModified", a.dateModified);
        if (withData) {
            s.set("data", a.data.deepCopy());
        } else {
            s.put("unmodified", true);
        }
        return s;
    }

    ObjectNode getState(Account a, String revision) {
        ObjectNode o = ok();
        o.put("type", "user");
        o.put("userid", a.userid);
        o.put("revision", String.valueOf(a.revision));
        o.set("state", state(a, !String.valueOf(a.revision).equals(revision)));
        ObjectNode stats = o.putObject("statistics");
        int contributed = 0;
        int contributors = 0;
        for (Mag mag : magazines.values()) {
            if (mag.contributors.contains(a.userid)) {
                contributed++;
            }
            if (mag.owner == a.userid) {
                contributors += mag.contributors.size();
            }
        }
        stats.put("magazine_contributor_count", contributors);
        stats.put("contributed_magazine_count", contributed);
        return o;
    }

    ObjectNode putState(Account a, String data) throws IOException {
        JsonNode parsed = json.readTree(data);
        if (!(parsed instanceof ObjectNode)) {
            return error(1100, "state data is not an object");
        }
        a.data = (ObjectNode) parsed;
        a.revision++;
        a.dateModified = System.currentTimeMillis() / 1000;
        return getState(a, null);
    }

    // ---- sections and items

    ObjectNode sectionMeta(String remoteid) {
        String synthetic = COVER_STORIES.equals(remoteid) ? "Cover Stories" : NOTIFICATIONS.equals(remoteid) ? "Notifications"
                : SHARED_WITH_YOU.equals(remoteid) ? "Shared with you" : LIKES.equals(remoteid) ? "Likes" : null;
        if (synthetic != null) {
            ObjectNode m = json.createObjectNode();
            m.put("remoteid", remoteid);
            m.put("title", synthetic);
            m.put("service", "flipboard");
            m.put("feedType", "synthetic");
            return m;
        }
        Feed feed = sections.get(remoteid);
        if (feed != null) {
            return feed.meta;
        }
        Mag mag = magazineBySection(remoteid);
        if (mag != null) {
            ObjectNode m = magazine(mag);
            m.put("feedType", "magazine");
            m.put("magazineContributorsCanInviteOthers", true);
            m.put("userid", String.valueOf(mag.owner));
            return m;
        }
        if (remoteid.startsWith(PROFILE_PREFIX)) {
            Account a = account(remoteid.substring(PROFILE_PREFIX.length()));
            if (a != null) {
                ObjectNode m = json.createObjectNode();
                m.put("remoteid", remoteid);
                m.put("title", a.name);
                m.put("service", "flipboard");
                m.put("feedType", "profile");
                m.put("imageURL", a.image);
                return m;
            }
        }
        return null;
    }

    Mag magazineBySection(String remoteid) {
        String id = remoteid;
        if (id.startsWith("auth/")) {
            id = id.substring(5);
        }
        if (id.startsWith(MAGAZINE_PREFIX)) {
            id = id.substring(MAGAZINE_PREFIX.length());
        }
        return magazines.get(id);
    }

    /** The sections whose stories make the caller's cover stories, with their item ids, in the user's order: the user's sections that exist (all of them for no user). */
    Map<String, List<String>> coverSources(Account a) {
        List<String> toc = new ArrayList<>();
        if (a != null) {
            for (JsonNode t : a.data.path("tocSections")) {
                toc.add(t.path("remoteid").asText());
            }
        } else {
            toc.addAll(sections.keySet());
        }
        Map<String, List<String>> sources = new LinkedHashMap<>();
        for (String sid : toc) {
            // the cover stories in the user's sections are not a source of their own stories
            List<String> sectionIds = sid.equals(COVER_STORIES) ? null : sectionItems(sid, a);
            if (sectionIds != null) {
                sources.put(sid, sectionIds);
            }
        }
        return sources;
    }

    /** The link to the first of the cover sources that holds the item: the section a cover story comes from; null for none. */
    ObjectNode coverSourceLink(String id, Map<String, List<String>> sources) {
        for (Map.Entry<String, List<String>> source : sources.entrySet()) {
            if (source.getValue().contains(id)) {
                ObjectNode meta = sectionMeta(source.getKey());
                return json.createObjectNode().put("remoteid", source.getKey()).put("title", meta == null ? source.getKey() : meta.path("title").asText(source.getKey()));
            }
        }
        return null;
    }

    /** The item ids of a section for this caller, or null when there is no such section. */
    List<String> sectionItems(String remoteid, Account a) {
        if (COVER_STORIES.equals(remoteid)) {
            List<String> ids = new ArrayList<>();
            List<List<String>> sources = new ArrayList<>(coverSources(a).values());
            // the sections' stories in turn: each section's first, then each one's second, and so on, each story once
            for (int i = 0, taken = 1; taken > 0; i++) {
                taken = 0;
                for (List<String> source : sources) {
                    if (i < source.size()) {
                        taken++;
                        if (!ids.contains(source.get(i))) {
                            ids.add(source.get(i));
                        }
                    }
                }
            }
            return ids;
        }
        if (NOTIFICATIONS.equals(remoteid)) {
            if (a == null) {
                return null;
            }
            List<String> ids = new ArrayList<>();
            for (Account u : users.values()) {
                if (u.following.contains(a.userid)) {
                    String id = "follow-" + u.userid + "-" + a.userid;
                    ObjectNode item = newNotification(id, "follow", u, u.name + " is now following you");
                    if (item != null) {
                        item.put("userid", String.valueOf(u.userid));
                        item.put("time", System.currentTimeMillis() / 1000);
                        // the notification links to the follower's profile
                        item.putArray("sectionLinks").add(userLink(u, a));
                    }
                    ids.add(id);
                }
            }
            // what others did to the items of the user's magazines: comments, likes and flips into their own magazines
            for (String mid : a.magazineOrder) {
                Mag mag = magazines.get(mid);
                for (String oid : mag.itemIds) {
                    ObjectNode target = items.get(oid);
                    if (target == null) {
                        continue;
                    }
                    String title = target.path("title").asText(target.path("text").asText());
                    for (ObjectNode c : comments.getOrDefault(oid, Collections.emptyList())) {
                        Account u = account(c.get("userid").asText());
                        if (u != a) {
                            ids.add(itemNotification("comment", c.get("id").asText(), u, a, mag, target, u.name + " commented on " + title, c.get("dateCreated").asLong()));
                        }
                    }
                    for (Integer liker : likesOf(oid)) {
                        if (liker != a.userid) {
                            Account u = users.get(liker);
                            ids.add(itemNotification("like", oid + "-" + liker, u, a, mag, target, u.name + " liked " + title, target.path("time").asLong()));
                        }
                    }
                    for (Mag other : magazines.values()) {
                        if (other.owner != a.userid && other.itemIds.contains(oid)) {
                            Account u = users.get(other.owner);
                            ids.add(itemNotification("share", oid + "-" + other.id, u, a, mag, target,
                                    u.name + " flipped " + title + " into " + other.fields.path("title").asText(), target.path("time").asLong()));
                        }
                    }
                }
            }
            return ids;
        }
        if (SHARED_WITH_YOU.equals(remoteid)) {
            if (a == null) {
                return null;
            }
            List<String> ids = new ArrayList<>();
            for (Mag mag : magazines.values()) {
                if (mag.contributors.contains(a.userid)) {
                    ids.addAll(mag.itemIds);
                }
            }
            return ids;
        }
        if (LIKES.equals(remoteid) || remoteid.startsWith("flipboard/curator/likes/")) {
            Account who = LIKES.equals(remoteid) ? a : account(remoteid.substring("flipboard/curator/likes/".length()));
            if (who == null) {
                return null;
            }
            List<String> ids = new ArrayList<>();
            for (Map.Entry<String, Set<Integer>> e : likes.entrySet()) {
                if (e.getValue().contains(who.userid) && items.containsKey(e.getKey())) {
                    ids.add(e.getKey());
                }
            }
            return ids;
        }
        if (remoteid.startsWith(RESOLVE_PREFIX)) {
            String url = FlapServer.decode(remoteid.substring(RESOLVE_PREFIX.length()));
            for (ObjectNode item : items.values()) {
                if (url.equals(item.path("sourceURL").asText())) {
                    List<String> ids = new ArrayList<>();
                    ids.add(item.get("id").asText());
                    return ids;
                }
            }
            return null;
        }
        Feed feed = sections.get(remoteid);
        if (feed != null) {
            return feed.itemIds;
        }
        Mag mag = magazineBySection(remoteid);
        if (mag != null) {
            if (!"publicMagazine".equals(mag.fields.path("magazineVisibility").asText())
                    && (a == null || (a.userid != mag.owner && !mag.contributors.contains(a.userid) && !mag.invites.containsValue(a.userid)))) {
                return null;
            }
            return mag.itemIds;
        }
        if (remoteid.startsWith(PROFILE_PREFIX)) {
            Account who = account(remoteid.substring(PROFILE_PREFIX.length()));
            if (who == null || (who.privateProfile && who != a)) {
                return null;
            }
            List<String> ids = new ArrayList<>();
            for (ObjectNode item : items.values()) {
                if (String.valueOf(who.userid).equals(item.path("userid").asText()) && !item.get("id").asText().startsWith("follow-")) {
                    ids.add(item.get("id").asText());
                }
            }
            return ids;
        }
        return null;
    }

    /** The notification (kept as first made) that u did something of the type to an item of the user's magazine: it refers to the item, and links to the magazine. */
    String itemNotification(String type, String key, Account u, Account a, Mag mag, ObjectNode target, String text, long time) {
        String id = type + "-" + key + "-" + mag.id + "-" + a.userid;
        ObjectNode item = newNotification(id, type, u, text);
        if (item != null) {
            item.put("dateCreated", time);
            item.putArray("referredByItems").add(decorate(target, a));
            item.putArray("sectionLinks").add(magazine(mag).put("type", "magazine").put("userID", String.valueOf(mag.owner)));
        }
        return id;
    }

    /** A new notification of the id, kept from now on, that its author u did something of the type (the text tells what); null where it is made already. */
    ObjectNode newNotification(String id, String type, Account u, String text) {
        if (items.containsKey(id)) {
            return null;
        }
        ObjectNode item = json.createObjectNode();
        item.put("id", id);
        item.put("type", "status");
        item.put("text", text);
        item.put("notificationType", type);
        item.put("authorUsername", u.username);
        item.put("authorDisplayName", u.name);
        item.putObject("authorImage").put("smallURL", u.image);
        items.put(id, item);
        return item;
    }

    static long itemHash(ObjectNode item) {
        CRC32 crc = new CRC32();
        crc.update(item.toString().getBytes(StandardCharsets.UTF_8));
        return crc.getValue();
    }

    /**
     * The updateFeed stream for each requested section: a metadata item (on every page), the items after pageKey
     * (abbreviated to id and section when the client already holds the same version), and an
     * end-of-section item. A section that does not exist, or that the caller may not read, gets
     * only the end-of-section item with the noItemsText the app shows.
     */
    List<ObjectNode> updateFeed(Account a, List<String> sectionIds, int limit, String pageKey, Set<String> held) {
        List<ObjectNode> out = new ArrayList<>();
        if (a != null) {
            ObjectNode metaItem = json.createObjectNode();
            metaItem.put("type", "userMetadata");
            ObjectNode user = metaItem.putObject("user");
            user.put("userid", a.userid);
            user.put("name", a.name);
            user.putObject("stateRevisions").put("user", String.valueOf(a.revision));
            putServices(a, user);
            out.add(metaItem);
        }
        for (String sid : sectionIds) {
            List<String> ids = sectionItems(sid, a);
            ObjectNode meta = sectionMeta(sid);
            if (ids == null) {
                ObjectNode eos = json.createObjectNode();
                eos.put("type", "metadata");
                eos.put("sectionID", sid);
                eos.put("EOS", true);
                eos.put("neverLoadMore", true);
                eos.put("noItemsText", "This section is not available");
                eos.put("errormessage", "unknown section: " + sid);
                eos.put("time", 0);
                out.add(eos);
                continue;
            }
            ObjectNode metaItem = json.createObjectNode();
            metaItem.put("type", "metadata");
            metaItem.put("sectionID", sid);
            ObjectNode section = metaItem.putObject("section");
            section.put("remoteid", sid);
            if (meta != null) {
                section.setAll(meta);
            } else {
                section.put("title", sid);
            }
            if (a != null) {
                for (Mag mag : magazines.values()) {
                    if (mag.invites.containsValue(a.userid) && sid.equals(MAGAZINE_PREFIX + mag.id)) {
                        for (Map.Entry<String, Integer> invite : mag.invites.entrySet()) {
                            if (invite.getValue() == a.userid) {
                                metaItem.putObject("invite").put("inviteToken", invite.getKey())
                                        .put("magazineTarget", mag.id).put("title", mag.fields.path("title").asText())
                                        .put("authorDisplayName", users.get(mag.owner).name);
                            }
                        }
                    }
                }
            }
            Account author = sid.startsWith(PROFILE_PREFIX) ? account(sid.substring(PROFILE_PREFIX.length())) : null;
            if (author != null) {
                section.put("isBlockingAuthor", a != null && a.blocked.contains(author.userid));
            }
            out.add(metaItem);
            if (pageKey == null && author != null) {
                out.add(profileSidebar(sid, author, a));
            }
            Feed feed = sections.get(sid);
            if (pageKey == null && feed != null && (!feed.subsections.isEmpty() || feed.pagebox != null)) {
                ObjectNode sidebar = subsectionSidebar(sid, feed);
                if (feed.pagebox != null) {
                    ((ArrayNode) sidebar.get("groups")).add(feed.pagebox);
                }
                out.add(sidebar);
                // the sidebar is complete: the app then hands it to the section's pages
                out.add(json.createObjectNode().put("type", "sidebar").put("sidebarType", "EOS").put("sectionID", sid));
            }
            Mag coverMag = pageKey == null ? magazineBySection(sid) : null;
            if (coverMag != null) {
                // the magazine's sidebar carries the link to its owner's profile, with the profile's page on the web
                Account owner = users.get(coverMag.owner);
                if (owner != null) {
                    ObjectNode sidebar = json.createObjectNode().put("type", "sidebar").put("sidebarType", "sidebar").put("id", "sidebar-" + sid).put("sectionID", sid);
                    sidebar.putArray("groups");
                    sidebar.set("profileSectionLink", userLink(owner, a).put("sourceURL", base + "/profile/" + owner.username));
                    out.add(sidebar);
                }
                out.add(sectionCover(sid, coverMag));
            }
            int start = 0;
            if (pageKey != null) {
                start = ids.indexOf(pageKey) + 1;
            }
            int end = Math.min(ids.size(), start + Math.max(limit, 0));
            // a cover story links to the section it comes from
            Map<String, List<String>> coverSources = COVER_STORIES.equals(sid) ? coverSources(a) : null;
            for (String id : ids.subList(start, end)) {
                ObjectNode item = items.get(id);
                if (item == null) {
                    continue;
                }
                long hash = itemHash(item);
                ObjectNode sent;
                if (held.contains(id + hash)) {
                    sent = json.createObjectNode();
                    sent.put("id", id);
                } else {
                    sent = decorate(item, a);
                    sent.put("hashCode", hash);
                }
                sent.put("sectionID", sid);
                ObjectNode source = coverSources != null && sent.has("type") && !sent.has("sectionLinks") ? coverSourceLink(id, coverSources) : null;
                if (source != null) {
                    sent.putArray("sectionLinks").add(source);
                }
                out.add(sent);
            }
            ObjectNode eos = json.createObjectNode();
            eos.put("type", "metadata");
            eos.put("sectionID", sid);
            eos.put("EOS", true);
            eos.put("time", 1);
            if (end >= ids.size()) {
                // nothing after the page asked for: the reader loads no more pages until a refresh
                eos.put("neverLoadMore", start >= ids.size());
                if (ids.isEmpty()) {
                    eos.put("noItemsText", "Nothing here yet");
                }
            }
            out.add(eos);
        }
        return out;
    }

    /** The sidebar of a section: one group, shown as a sidebar, of its sub-sections as they stand. */
    ObjectNode subsectionSidebar(String sid, Feed feed) {
        ObjectNode sidebar = json.createObjectNode();
        sidebar.put("type", "sidebar");
        sidebar.put("sidebarType", "sidebar");
        sidebar.put("id", "sidebar-" + sid);
        sidebar.put("sectionID", sid);
        ObjectNode group = sidebar.putArray("groups").addObject();
        group.put("groupId", "subsections");
        group.putArray("renderHints").addObject().put("type", "sidebar");
        ArrayNode groupItems = group.putArray("items");
        for (String sub : feed.subsections) {
            ObjectNode meta = sectionMeta(sub);
            if (meta != null) {
                groupItems.addObject().put("type", "section").put("id", "sub-" + sub).put("remoteid", sub)
                        .put("title", meta.path("title").asText()).put("service", meta.path("service").asText("flipboard"));
            }
        }
        return sidebar;
    }

    /** The sidebar of a profile: the link to its user (its profileSectionLink), and the profile's page box of the user's public magazines. */
    ObjectNode profileSidebar(String sid, Account author, Account viewer) {
        ObjectNode sidebar = json.createObjectNode();
        sidebar.put("type", "sidebar");
        sidebar.put("sidebarType", "sidebar");
        sidebar.put("id", "sidebar-" + sid);
        sidebar.put("sectionID", sid);
        sidebar.set("profileSectionLink", userLink(author, viewer));
        ObjectNode group = sidebar.putArray("groups").addObject();
        group.put("groupId", "magazines");
        group.putArray("renderHints").addObject().put("type", "pageboxProfile").put("style", "profile");
        ArrayNode groupItems = group.putArray("items");
        for (Mag mag : magazines.values()) {
            if (mag.owner == author.userid && "publicMagazine".equals(mag.fields.path("magazineVisibility").asText())) {
                groupItems.addObject().put("type", "section").put("id", "mag-" + mag.id).put("remoteid", MAGAZINE_PREFIX + mag.id)
                        .put("title", mag.fields.path("title").asText()).put("description", mag.fields.path("description").asText(null))
                        .put("imageURL", mag.fields.path("imageURL").asText(null)).put("service", "flipboard").put("feedType", "magazine");
            }
        }
        return sidebar;
    }

    /** A copy of an item with the caller's view of it: liked, read, counts. */
    ObjectNode decorate(ObjectNode item, Account a) {
        ObjectNode copy = item.deepCopy();
        String id = item.get("id").asText();
        if (!copy.has("service")) {
            copy.put("service", "flipboard");
        }
        copy.put("remoteid", id);
        copy.put("flipboardSocialId", id);
        copy.put("isLiked", a != null && likesOf(id).contains(a.userid));
        copy.put("isRead", a != null && a.readItems.contains(id));
        copy.put("canRead", true);
        return copy;
    }

    Set<Integer> likesOf(String oid) {
        Set<Integer> set = likes.get(oid);
        if (set == null) {
            set = new LinkedHashSet<>();
            likes.put(oid, set);
        }
        return set;
    }

    // ---- social

    ObjectNode addComment(String oid, Account a, String text, long time) {
        List<ObjectNode> list = comments.get(oid);
        if (list == null) {
            list = new ArrayList<>();
            comments.put(oid, list);
        }
        ObjectNode c = json.createObjectNode();
        c.put("type", "comment");
        c.put("id", "c" + (nextId++));
        c.put("text", text);
        c.put("dateCreated", time);
        c.put("service", "flipboard");
        c.put("userid", String.valueOf(a.userid));
        c.put("authorUsername", a.username);
        c.put("authorDisplayName", a.name);
        c.putObject("authorImage").put("smallURL", a.image);
        list.add(c);
        return c;
    }

    ObjectNode removeComment(Account a, String oid, String commentId) {
        List<ObjectNode> list = comments.get(oid);
        if (list != null) {
            for (Iterator<ObjectNode> it = list.iterator(); it.hasNext(); ) {
                ObjectNode c = it.next();
                if (c.get("id").asText().equals(commentId)) {
                    if (!c.get("userid").asText().equals(String.valueOf(a.userid))) {
                        return error(1100, "Only the author can remove a comment");
                    }
                    it.remove();
                    ObjectNode o = ok();
                    o.putObject("result").put("id", commentId);
                    return o;
                }
            }
        }
        return error(1100, "No such comment");
    }

    /** CommentaryResult for the given item ids; type "likes" or "shares" lists those instead of comments. */
    ObjectNode commentary(Account a, List<String> oids, String type) {
        ObjectNode o = ok();
        ArrayNode out = o.putArray("items");
        for (String oid : oids) {
            ObjectNode entry = out.addObject();
            List<ObjectNode> list = comments.get(oid);
            Set<Integer> likers = likesOf(oid);
            entry.put("id", oid);
            entry.put("commentCount", list == null ? 0 : list.size());
            entry.put("likeCount", likers.size());
            Integer shareCount = shares.get(oid);
            entry.put("shareCount", shareCount == null ? 0 : shareCount);
            entry.put("ttl", 60);
            ArrayNode commentary = entry.putArray("commentary");
            if ("likes".equals(type)) {
                for (Integer userid : likers) {
                    Account liker = users.get(userid);
                    if (liker != null) {
                        ObjectNode like = commentary.addObject();
                        like.put("type", "like");
                        like.put("id", oid + "-like-" + userid);
                        like.put("userid", String.valueOf(userid));
                        like.put("authorUsername", liker.username);
                        like.put("authorDisplayName", liker.name);
                        like.putObject("authorImage").put("smallURL", liker.image);
                    }
                }
            } else if (list != null && !"shares".equals(type)) {
                for (ObjectNode c : list) {
                    ObjectNode copy = c.deepCopy();
                    copy.put("canDelete", a != null && c.get("userid").asText().equals(String.valueOf(a.userid)));
                    commentary.add(copy);
                }
            }
        }
        return o;
    }

    ObjectNode follow(Account a, List<String> ids, boolean follow, boolean block) {
        if (ids.isEmpty()) {
            return error(1100, "No user given");
        }
        for (String id : ids) {
            Account other = account(id);
            if (other == null) {
                other = byUsername(id);
            }
            if (other == null || other == a) {
                return error(1100, "No such user: " + id);
            }
            Set<Integer> set = block ? a.blocked : a.following;
            if (follow) {
                set.add(other.userid);
                if (block) {
                    a.following.remove(other.userid);
                }
            } else {
                set.remove(other.userid);
            }
        }
        return ok();
    }

    ObjectNode userLink(Account u, Account viewer) {
        ObjectNode l = json.createObjectNode();
        l.put("type", "profile");
        l.put("feedType", "profile");
        l.put("service", "flipboard");
        l.put("userID", String.valueOf(u.userid));
        l.put("username", u.username);
        l.put("title", u.name);
        l.put("description", u.description);
        l.put("imageURL", u.image);
        l.put("remoteid", PROFILE_PREFIX + u.userid);
        l.put("isFollowingAuthor", viewer != null && viewer.following.contains(u.userid));
        return l;
    }

    /** Followers, followings or suggestions of a user, as UserListResult {items, pageKey}. */
    ObjectNode followList(Account viewer, String kind, String userid) {
        Account of = userid != null ? account(userid) : viewer;
        if (of == null) {
            return error(1100, "No such user");
        }
        ObjectNode o = ok();
        ArrayNode out = o.putArray("items");
        for (Account u : users.values()) {
            boolean in;
            if ("followers".equals(kind)) {
                in = u.following.contains(of.userid);
            } else if ("following".equals(kind)) {
                in = of.following.contains(u.userid);
            } else {
                in = u != of && !of.following.contains(u.userid) && !of.blocked.contains(u.userid);
            }
            if (in) {
                out.add(userLink(u, viewer));
            }
        }
        return o;
    }

    // ---- magazines

    ObjectNode magazine(Mag mag) {
        ObjectNode m = mag.fields.deepCopy();
        m.put("remoteid", MAGAZINE_PREFIX + mag.id);
        m.put("magazineTarget", mag.id);
        m.put("service", "flipboard");
        m.put("feedType", "magazine");
        m.put("magazineContributorsCanInviteOthers", true);
        m.putObject("image").put("smallURL", m.path("imageURL").asText(null)).put("mediumURL", m.path("imageURL").asText(null));
        Account owner = users.get(mag.owner);
        if (owner != null) {
            ObjectNode author = m.putObject("author");
            author.put("userid", String.valueOf(owner.userid));
            author.put("authorUsername", owner.username);
            author.put("authorDisplayName", owner.name);
            author.put("service", "flipboard");
            author.putObject("authorImage").put("smallURL", owner.image);
        }
        return m;
    }

    /** A magazine's cover item, first on its first page: the magazine's title and image, by its owner. */
    ObjectNode sectionCover(String sid, Mag mag) {
        ObjectNode m = magazine(mag);
        ObjectNode cover = json.createObjectNode();
        cover.put("type", "sectionCover");
        cover.put("id", "cover-" + mag.id);
        cover.put("sectionID", sid);
        cover.put("title", m.path("title").asText());
        cover.set("coverImage", m.get("image"));
        JsonNode author = m.path("author");
        for (String field : new String[] {"userid", "authorUsername", "authorDisplayName", "authorImage"}) {
            if (author.has(field)) {
                cover.set(field, author.get(field));
            }
        }
        cover.set("section", m);
        // the hash the other items get: a cover edited since differs from the one the app holds
        cover.put("hashCode", itemHash(cover));
        return cover;
    }

    Mag target(String target) {
        return target == null ? null : magazineBySection(target);
    }

    ObjectNode createMagazine(Account a, Map<String, List<String>> p) {
        String title = FlapServer.first(p, "title");
        if (title == null || title.trim().isEmpty()) {
            return error(1100, "A magazine needs a title");
        }
        for (String id : a.magazineOrder) {
            if (title.equalsIgnoreCase(magazines.get(id).fields.path("title").asText())) {
                return error(1100, "You already have a magazine called " + title);
            }
        }
        Mag mag = new Mag();
        mag.id = String.valueOf(nextId++);
        mag.owner = a.userid;
        mag.fields = json.createObjectNode();
        mag.fields.put("title", title);
        mag.fields.put("description", FlapServer.first(p, "description"));
        String visibility = FlapServer.first(p, "magazineVisibility");
        mag.fields.put("magazineVisibility", visibility != null ? visibility : "publicMagazine");
        mag.fields.put("magazineCategory", FlapServer.first(p, "magazineCategory"));
        mag.fields.put("imageURL", base + "/img/magazine-" + mag.id + ".png");
        String link = FlapServer.first(p, "link");
        if (link != null) {
            mag.itemIds.add(itemForUrl(a, link, null).get("id").asText());
        }
        magazines.put(mag.id, mag);
        a.magazineOrder.add(mag.id);
        ObjectNode o = ok();
        o.set("magazine", magazine(mag));
        o.set("result", magazine(mag));
        return o;
    }

    ObjectNode editMagazine(Account a, Map<String, List<String>> p) {
        Mag mag = target(FlapServer.first(p, "target"));
        if (mag == null) {
            return error(1100, "No such magazine");
        }
        if (mag.owner != a.userid) {
            return error(1100, "Only the owner can edit this magazine");
        }
        List<String> keys = FlapServer.all(p, "key");
        List<String> values = FlapServer.all(p, "value");
        for (int i = 0; i < keys.size() && i < values.size(); i++) {
            String key = keys.get(i);
            if ("coverItemId".equals(key)) {
                ObjectNode item = items.get(values.get(i));
                if (item != null && item.has("image")) {
                    mag.fields.put("imageURL", item.get("image").path("largeURL").asText());
                }
            } else {
                mag.fields.put(key, values.get(i));
            }
        }
        ObjectNode o = ok();
        o.set("magazine", magazine(mag));
        return o;
    }

    ObjectNode destroyMagazine(Account a, String target) {
        Mag mag = target(target);
        if (mag == null) {
            return error(1100, "No such magazine");
        }
        if (mag.owner != a.userid) {
            return error(1100, "Only the owner can delete this magazine");
        }
        magazines.remove(mag.id);
        a.magazineOrder.remove(mag.id);
        return ok();
    }

    ObjectNode moveMagazine(Account a, String anchorId, String moveId) {
        Mag move = target(moveId);
        if (move == null || !a.magazineOrder.remove(move.id)) {
            return error(1100, "No such magazine");
        }
        Mag anchor = target(anchorId);
        int at = anchor == null ? 0 : a.magazineOrder.indexOf(anchor.id) + 1;
        a.magazineOrder.add(at, move.id);
        return ok();
    }

    /** The item with this source URL, or a new article item for it. */
    ObjectNode itemForUrl(Account a, String url, String text) {
        for (ObjectNode item : items.values()) {
            if (!url.isEmpty() && (url.equals(item.path("sourceURL").asText()) || url.equals(item.path("id").asText()))) {
                return item;
            }
        }
        ObjectNode item = json.createObjectNode();
        String id = "flip-" + (nextId++);
        item.put("id", id);
        item.put("type", text != null && url.isEmpty() ? "status" : "post");
        item.put("title", url);
        item.put("text", text);
        item.put("sourceURL", url);
        item.put("userid", String.valueOf(a.userid));
        item.put("authorUsername", a.username);
        item.put("authorDisplayName", a.name);
        item.put("time", System.currentTimeMillis() / 1000);
        items.put(id, item);
        return item;
    }

    /** compose / shareWithComment: flips the url into each magazine target the caller may write to. */
    ObjectNode compose(Account a, String message, String url, List<String> targets) {
        ObjectNode item = itemForUrl(a, url != null ? url : "", message);
        ObjectNode targetResponses = json.createObjectNode();
        boolean failed = false;
        for (String t : targets) {
            Mag mag = target(t);
            if (mag != null && (mag.owner == a.userid || mag.contributors.contains(a.userid))) {
                String id = item.get("id").asText();
                if (!mag.itemIds.contains(id)) {
                    mag.itemIds.add(0, id);
                }
                targetResponses.putObject(t).put("success", true);
            } else {
                failed = true;
                targetResponses.putObject(t).put("success", false).put("errormessage", "Cannot flip into " + t);
            }
        }
        shares.put(item.get("id").asText(), (shares.containsKey(item.get("id").asText()) ? shares.get(item.get("id").asText()) : 0) + 1);
        ObjectNode o = failed ? error(1100, "Some targets failed") : ok();
        o.put("result", item.get("id").asText());
        o.set("targetResponses", targetResponses);
        return o;
    }

    ObjectNode destroyItem(Account a, String target, String oid, String url) {
        Mag mag = target(target);
        if (mag == null) {
            return error(1100, "No such magazine");
        }
        if (mag.owner != a.userid && !mag.contributors.contains(a.userid)) {
            return error(1100, "Not allowed");
        }
        boolean removed = mag.itemIds.remove(oid);
        if (!removed && url != null) {
            for (Iterator<String> it = mag.itemIds.iterator(); it.hasNext(); ) {
                ObjectNode item = items.get(it.next());
                if (item != null && url.equals(item.path("sourceURL").asText())) {
                    it.remove();
                    removed = true;
                }
            }
        }
        return removed ? ok() : error(1100, "The item is not in this magazine");
    }

    ObjectNode contributors(String sectionId) {
        Mag mag = target(sectionId);
        if (mag == null) {
            return error(1100, "No such magazine");
        }
        ObjectNode o = ok();
        ArrayNode out = o.putArray("items");
        for (Integer userid : mag.contributors) {
            Account u = users.get(userid);
            if (u != null) {
                out.add(userLink(u, null));
            }
        }
        return o;
    }

    ObjectNode magazineList(Account owner, boolean contributed) {
        ObjectNode o = ok();
        ArrayNode out = o.putArray("magazines");
        if (owner == null) {
            return o;
        }
        if (contributed) {
            for (Mag mag : magazines.values()) {
                if (mag.contributors.contains(owner.userid)) {
                    out.add(magazine(mag));
                }
            }
        } else {
            for (String id : owner.magazineOrder) {
                out.add(magazine(magazines.get(id)));
            }
        }
        return o;
    }

    // ---- search

    List<ObjectNode> search(Account viewer, String q, String onlyCategory) {
        String needle = q == null ? "" : q.toLowerCase(Locale.US);
        List<ObjectNode> out = new ArrayList<>();
        if (onlyCategory == null || "topic".equals(onlyCategory)) {
            for (Feed feed : sections.values()) {
                if (feed.meta.path("title").asText().toLowerCase(Locale.US).contains(needle)) {
                    out.add(searchItem("topic", "Topics", feed.meta.path("remoteid").asText(), feed.meta.path("title").asText(),
                            feed.meta.path("description").asText(null), feed.meta.path("imageURL").asText(null), "topic"));
                }
            }
        }
        if (onlyCategory == null || "magazine".equals(onlyCategory)) {
            for (Mag mag : magazines.values()) {
                if ("publicMagazine".equals(mag.fields.path("magazineVisibility").asText())
                        && mag.fields.path("title").asText().toLowerCase(Locale.US).contains(needle)) {
                    ObjectNode m = searchItem("magazine", "Magazines", MAGAZINE_PREFIX + mag.id, mag.fields.path("title").asText(),
                            mag.fields.path("description").asText(null), mag.fields.path("imageURL").asText(null), "magazine");
                    m.put("magazineAuthor", users.containsKey(mag.owner) ? users.get(mag.owner).name : null);
                    out.add(m);
                }
            }
        }
        if (onlyCategory == null || "profile".equals(onlyCategory)) {
            // a mention's term comes with its @
            String person = needle.startsWith("@") ? needle.substring(1) : needle;
            for (Account u : users.values()) {
                if ((viewer == null || !viewer.blocked.contains(u.userid))
                        && (u.name.toLowerCase(Locale.US).contains(person) || u.username.toLowerCase(Locale.US).contains(person))) {
                    ObjectNode p = searchItem("profile", "People", PROFILE_PREFIX + u.userid, u.name, u.description, u.image, "profile");
                    p.put("userid", String.valueOf(u.userid));
                    out.add(p);
                }
            }
        }
        return out;
    }

    private ObjectNode searchItem(String category, String categoryTitle, String remoteid, String title, String description, String image, String feedType) {
        ObjectNode s = json.createObjectNode();
        s.put("category", category);
        s.put("categoryTitle", categoryTitle);
        s.put("categoryWeight", "topic".equals(category) ? 3 : "magazine".equals(category) ? 2 : 1);
        s.put("service", "flipboard");
        s.put("remoteid", remoteid);
        s.put("title", title);
        s.put("description", description);
        s.put("imageURL", image);
        s.put("feedType", feedType);
        if ("topic".equals(category)) {
            // a topic result is shown as a tag with the topic's name
            s.put("topic", title);
        }
        return s;
    }

    /** SearchResultStream: results grouped by category, at most three a group unless see_more names it. */
    ObjectNode searchStream(Account viewer, String q, String seeMore) {
        Map<String, ObjectNode> groups = new LinkedHashMap<>();
        for (ObjectNode item : search(viewer, q, seeMore)) {
            String category = item.get("category").asText();
            ObjectNode group = groups.get(category);
            if (group == null) {
                group = json.createObjectNode();
                group.put("category", category);
                group.put("categoryTitle", item.get("categoryTitle").asText());
                group.put("categoryWeight", item.get("categoryWeight").asDouble());
                group.put("service", "flipboard");
                group.put("feedType", item.get("feedType").asText());
                group.putArray("searchResultItems");
                groups.put(category, group);
            }
            ArrayNode list = (ArrayNode) group.get("searchResultItems");
            if (seeMore != null || list.size() < 3) {
                list.add(item);
            } else {
                group.put("moreResult", category);
            }
        }
        ObjectNode o = ok();
        ArrayNode stream = o.putArray("stream");
        for (ObjectNode group : groups.values()) {
            stream.add(group);
        }
        // the people to mention are read from the top level of the answer
        if (groups.containsKey(seeMore)) {
            o.set("searchResultItems", groups.get(seeMore).get("searchResultItems"));
        }
        return o;
    }

    ObjectNode sectionList(String pageKey) {
        List<String> ids = new ArrayList<>(sections.keySet());
        int start = pageKey == null ? 0 : ids.indexOf(pageKey) + 1;
        int end = Math.min(ids.size(), start + 20);
        ObjectNode o = ok();
        ArrayNode out = o.putArray("results");
        for (String id : ids.subList(start, end)) {
            ObjectNode meta = sections.get(id).meta;
            ObjectNode s = out.addObject();
            s.put("remoteid", id);
            s.put("title", meta.path("title").asText());
            s.put("description", meta.path("description").asText(null));
            s.put("imageURL", meta.path("imageURL").asText(null));
            s.put("service", meta.path("service").asText());
            s.put("feedType", meta.path("feedType").asText());
        }
        if (end < ids.size()) {
            o.put("pageKey", ids.get(end - 1));
        }
        return o;
    }

    /** The lists that the account keeps on a connected service: that service's sections owned by its name there. */
    ObjectNode serviceLists(Account a, String service) {
        String name = a.services.get(service);
        if (name == null) {
            return error(1100, "No " + service + " account is connected");
        }
        ObjectNode o = ok();
        ArrayNode out = o.putArray("results");
        for (Feed feed : sections.values()) {
            if (service.equals(feed.meta.path("service").asText()) && name.equals(feed.meta.path("owner").asText())) {
                ObjectNode s = out.addObject();
                s.put("type", "feed");
                for (String key : new String[]{"remoteid", "title", "description", "imageURL", "service", "feedType"}) {
                    s.put(key, feed.meta.path(key).asText(null));
                }
            }
        }
        return o;
    }

    ObjectNode topics(int limit) {
        ObjectNode o = ok();
        ArrayNode out = o.putArray("results");
        for (Feed feed : sections.values()) {
            if ("topic".equals(feed.meta.path("feedType").asText()) && out.size() < limit) {
                ObjectNode t = out.addObject();
                t.put("remoteid", feed.meta.path("remoteid").asText());
                t.put("title", feed.meta.path("title").asText());
                t.put("feedType", "topic");
                t.put("service", "flipboard");
            }
        }
        return o;
    }

    /** Public magazines that hold items of each given topic. */
    ObjectNode recommendedMagazines(List<String> topicIds, int count) {
        ObjectNode o = ok();
        ObjectNode byTopic = o.putObject("magazines");
        for (String topic : topicIds) {
            ArrayNode results = byTopic.putObject(topic).putArray("results");
            Feed feed = sections.get(topic);
            if (feed == null) {
                continue;
            }
            for (Mag mag : magazines.values()) {
                if (results.size() >= count || !"publicMagazine".equals(mag.fields.path("magazineVisibility").asText())) {
                    continue;
                }
                for (String id : mag.itemIds) {
                    if (feed.itemIds.contains(id)) {
                        results.add(magazine(mag));
                        break;
                    }
                }
            }
        }
        return o;
    }

    /** Unread notifications: those of the caller's notifications feed not yet marked read. */
    int notificationCount(Account a) {
        int n = 0;
        for (String id : sectionItems(NOTIFICATIONS, a)) {
            if (!a.readItems.contains(id)) {
                n++;
            }
        }
        return n;
    }

    String shorten(String url) {
        for (Map.Entry<String, String> e : shortUrls.entrySet()) {
            if (e.getValue().equals(url)) {
                return e.getKey();
            }
        }
        String shortUrl = base + "/s/" + Integer.toString(nextId++, 36);
        shortUrls.put(shortUrl, url);
        return shortUrl;
    }
}
