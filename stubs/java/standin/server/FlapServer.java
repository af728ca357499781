/*
 * Stand-in for the app's API server and ad server (not the real service), for tests and the start
 * example: a JDK HTTP server on 127.0.0.1 and a free port, with its state in memory (FlapState,
 * seeded from seed.json). The app reaches it through its settings: server_baseurl and
 * adserver_baseurl hold baseUrl(), and the app's paths (/v1/<group>/<method>[/<uid>], the static
 * files by name, /query, /impression, /metric, /click) are appended to it. It also serves the issue
 * tracker's stand-in (IssueTracker, under /rest/api/2/) to the app's issue_tracker_baseurl setting.
 *
 * Run alone: java -cp <test class path> standin.server.FlapServer [port]
 */
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.InflaterInputStream;

import javax.imageio.ImageIO;

/**
 * Each request runs through handle, which reads the path segments, the query and any form-encoded
 * body (inflated first when the body is sent deflate-encoded) into a Req, then routes it while
 * holding the lock on the shared FlapState, so requests from the cached thread pool never change
 * that state at the same time. Routing tries these in order: a static file named by the last
 * segment (answered with a CRC32 ETag, and with 304 when If-None-Match matches), the issue tracker
 * under rest, the API under v1, the ad-server paths, and then the image, upload, article and
 * short-link paths, falling back to 404. Any RuntimeException or IOException becomes a 500 answer
 * whose body is the exception's text. The api method answers null when it has already sent its own
 * response, as it does for streamed feeds, web sign-in pages and unknown methods.
 */
public final class FlapServer implements HttpHandler {
    private final HttpServer server;
    private final String baseUrl;
    final FlapState state;
    private final IssueTracker tracker;
    private final String startDate;
    private final Map<String, Integer> apiTokens = new LinkedHashMap<>();

    private FlapServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        state = new FlapState(baseUrl);
        tracker = new IssueTracker(state.json, baseUrl);
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        startDate = format.format(new Date());
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts a server on 127.0.0.1 and a free port. */
    public static FlapServer start() throws IOException {
        return start(0);
    }

    public static FlapServer start(int port) throws IOException {
        FlapServer s = new FlapServer(port);
        s.server.start();
        return s;
    }

    /** The value for the server_baseurl, adserver_baseurl and issue_tracker_baseurl settings, e.g. http://127.0.0.1:40123 */
    public String baseUrl() {
        return baseUrl;
    }

    /** The reports the server got through flagItem, each as type:oid:commentid. */
    public List<String> flags() {
        return state.flags;
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        FlapServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("API server at " + s.baseUrl() + " (set server_baseurl, adserver_baseurl and issue_tracker_baseurl to it)");
    }

    // ---- request plumbing

    static final class Req {
        String method;
        List<String> segments = new ArrayList<>();
        Map<String, List<String>> params = new LinkedHashMap<>();
        byte[] body;
        HttpExchange exchange;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static void parseForm(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            List<String> list = into.get(key);
            if (list == null) {
                list = new ArrayList<>();
                into.put(key, list);
            }
            list.add(value);
        }
    }

    static String first(Map<String, List<String>> p, String key) {
        List<String> list = p.get(key);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    static List<String> all(Map<String, List<String>> p, String key) {
        List<String> list = p.get(key);
        return list == null ? Collections.<String>emptyList() : list;
    }

    private Req read(HttpExchange exchange) throws IOException {
        Req r = new Req();
        r.exchange = exchange;
        r.method = exchange.getRequestMethod();
        for (String segment : exchange.getRequestURI().getRawPath().split("/")) {
            if (!segment.isEmpty()) {
                r.segments.add(decode(segment));
            }
        }
        parseForm(exchange.getRequestURI().getRawQuery(), r.params);
        try (InputStream in = exchange.getRequestBody()) {
            byte[] body = FlapState.readAll(in);
            String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
            if (body.length > 0 && encoding != null && encoding.contains("deflate")) {
                body = FlapState.readAll(new InflaterInputStream(new ByteArrayInputStream(body)));
            }
            r.body = body;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (r.body.length > 0 && type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private void sendJson(HttpExchange exchange, JsonNode node) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", state.json.writeValueAsBytes(node));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Req r = read(exchange);
            synchronized (state) {
                route(r);
            }
        } catch (RuntimeException | IOException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The caller: the user id in the path after the method, or the userid parameter; null when anonymous. */
    private FlapState.Account caller(Req r) {
        if (r.segments.size() > 3) {
            FlapState.Account a = state.account(r.segments.get(3));
            if (a != null) {
                return a;
            }
        }
        String userid = first(r.params, "userid");
        return userid == null ? null : state.account(userid);
    }

    private void route(Req r) throws IOException {
        List<String> s = r.segments;
        String last = s.isEmpty() ? "" : s.get(s.size() - 1);
        if (state.statics.containsKey(last)) {
            staticFile(r, last);
            return;
        }
        if (s.size() >= 3 && "rest".equals(s.get(0))) {
            IssueTracker.Answer answer = tracker.answer(r);
            if (answer != null) {
                send(r.exchange, answer.code, "application/json; charset=utf-8", state.json.writeValueAsBytes(answer.body));
                return;
            }
        }
        if (s.size() >= 3 && "v1".equals(s.get(0))) {
            JsonNode answer = api(r, s.get(2), caller(r));
            if (answer != null) {
                sendJson(r.exchange, answer);
            }
            return;
        }
        // the ad server's paths are /<method>/<uid>
        if (s.size() == 1 || s.size() == 2) {
            switch (s.get(0)) {
                case "query":
                    sendJson(r.exchange, adQuery(r));
                    return;
                case "impression":
                    state.impressions++;
                    sendJson(r.exchange, state.ok());
                    return;
                case "click":
                    state.clicks++;
                    sendJson(r.exchange, state.ok());
                    return;
                case "metric":
                case "usage":
                    sendJson(r.exchange, state.ok());
                    return;
                default:
                    break;
            }
        }
        if (s.size() == 2) {
            switch (s.get(0)) {
                case "img":
                    send(r.exchange, 200, "image/png", image(last));
                    return;
                case "uploads":
                    byte[] data = state.uploads.get(last);
                    if (data != null) {
                        send(r.exchange, 200, "image/jpeg", data);
                        return;
                    }
                    break;
                case "article":
                    ObjectNode item = state.items.get(last);
                    if (item != null) {
                        String html = "<html><head><meta charset=\"utf-8\"><title>" + escape(item.path("title").asText()) + "</title></head><body><h1>"
                                + escape(item.path("title").asText()) + "</h1><p>" + escape(item.path("excerptText").asText(item.path("text").asText())) + "</p></body></html>";
                        send(r.exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    break;
                case "s":
                    String target = state.shortUrls.get(baseUrl + "/s/" + last);
                    if (target != null) {
                        r.exchange.getResponseHeaders().set("Location", target);
                        send(r.exchange, 302, null, null);
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
        send(r.exchange, 404, "text/plain", ("no such path: " + r.exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void staticFile(Req r, String name) throws IOException {
        JsonNode file = state.statics.get(name);
        if (file.has("editions")) {
            // the guide is that of the edition asked for: its locale is the current edition
            file = file.deepCopy();
            for (JsonNode edition : file.get("editions")) {
                boolean current = edition.path("locale").asText().equals(first(r.params, "locale"));
                ((ObjectNode) edition).put("currentEdition", current);
                // an edition with its own folders in the seed answers with them in place of the default edition's
                JsonNode sections = ((ObjectNode) edition).remove("sections");
                if (sections != null && current) {
                    ((ObjectNode) file).set("sections", sections);
                }
            }
        }
        byte[] body = file.isTextual() ? file.asText().getBytes(StandardCharsets.UTF_8) : state.json.writeValueAsBytes(file);
        CRC32 crc = new CRC32();
        crc.update(body);
        String etag = "\"" + Long.toHexString(crc.getValue()) + "\"";
        r.exchange.getResponseHeaders().set("Etag", etag);
        r.exchange.getResponseHeaders().set("Last-Modified", startDate);
        if (etag.equals(r.exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            send(r.exchange, 304, null, null);
            return;
        }
        send(r.exchange, 200, file.isTextual() ? "text/html; charset=utf-8" : "application/json; charset=utf-8", body);
    }

    /** A small solid PNG whose colour comes from its name, for the image URLs in the seed. */
    private static byte[] image(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(name.hashCode() & 0xffffff).getRGB();
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- the Flap API

    /** Answers /v1/<group>/<method>; null when the answer was already sent. */
    private JsonNode api(Req r, String method, FlapState.Account a) throws IOException {
        Map<String, List<String>> p = r.params;
        switch (method) {
            // accounts
            case "login":
                return state.login(first(p, "username"), first(p, "password"));
            case "connect":
                return state.createAccount(first(p, "email"), first(p, "password"), first(p, "realName"), first(p, "image"), first(p, "username"));
            case "createWithSSOWithToken":
            case "createWithSSO":
                return state.tokenLogin(first(p, "service"), first(p, "access_token") != null ? first(p, "access_token") : first(p, "serviceId"), true);
            case "connectWithSSOWithToken":
            case "loginWithSSOWithToken":
                return state.tokenLogin(first(p, "service"), first(p, "access_token"), false);
            case "loginWithSSO":
            case "connectWithSSO":
            case "services":
            case "nytimesCallback":
                webLogin(r);
                return null;
            case "xauthLogin": {
                // a service's own sign-in form: the outside services know the same people as this server
                ObjectNode answer = state.login(first(p, "username"), first(p, "password"));
                if (answer.get("success").asBoolean() && a != null) {
                    a.services.put(first(p, "loginService"), first(p, "username"));
                    answer = state.userInfo(a, false);
                }
                return answer;
            }
            case "checkUsername": {
                ObjectNode o = state.ok();
                o.put("available", state.usernameAvailable(first(p, "username")));
                return o;
            }
            case "userInfo":
                return a == null ? state.relogin("Not signed in") : state.userInfo(a, true);
            case "getState":
                return a == null ? state.relogin("Not signed in") : state.getState(a, first(p, "revision"));
            case "putState":
                if (a == null) {
                    return state.relogin("Not signed in");
                }
                return first(p, "data") == null ? state.error(1100, "No state data") : state.putState(a, first(p, "data"));
            case "convertToken": {
                Integer userid = apiTokens.get(first(p, "token"));
                if (userid == null) {
                    return state.error(1102, "Unknown token");
                }
                ObjectNode o = state.ok();
                o.put("userid", userid);
                o.put("udid", first(p, "udid"));
                o.put("tuuid", first(p, "tuuid"));
                return o;
            }
            case "authorizeToken":
                if (a == null || first(p, "token") == null) {
                    return state.relogin("Not signed in");
                }
                apiTokens.put(first(p, "token"), a.userid);
                return state.ok();
            default:
                break;
        }
        if (a == null) {
            switch (method) {
                case "updateFeed":
                case "sectionSearch":
                case "sectionList":
                case "activity":
                case "commentary":
                case "likes":
                case "shares":
                case "recommendedTopics":
                case "multiRecommendedMagazines":
                case "magazines":
                case "contributorMagazines":
                case "magazineContributors":
                case "lengthenURL":
                case "flipus":
                case "followers":
                case "following":
                    break;
                default:
                    return state.relogin("Please sign in first");
            }
        }
        switch (method) {
            case "updateFeed":
                updateFeed(r, a);
                return null;
            case "updateAccountProfile":
                return state.updateProfile(a, p);
            case "updateEmail": {
                String email = first(p, "email");
                if (email == null || !email.contains("@") || (state.byUsername(email) != null && state.byUsername(email) != a)) {
                    return state.error(1101, "This e-mail address cannot be used");
                }
                a.email = email;
                ObjectNode o = state.ok();
                o.put("result", email);
                return o;
            }
            case "removeService":
                if ("flipboard".equals(first(p, "service"))) {
                    return state.error(1100, "The News Reader account cannot be removed");
                }
                a.services.remove(first(p, "service"));
                return state.ok();
            case "uploadImage":
            case "imageURL": {
                String id = "u" + state.uploads.size();
                state.uploads.put(id, r.body);
                ObjectNode o = state.ok();
                o.put("result", baseUrl + "/uploads/" + id);
                return o;
            }
            case "getApiToken": {
                String token = "tok-" + a.userid + "-" + first(p, "client_id") + "-" + apiTokens.size();
                apiTokens.put(token, a.userid);
                ObjectNode o = state.ok();
                o.put("access_token", token);
                o.put("result", token);
                return o;
            }
            case "negativePreferences":
            case "positivePreferences": {
                // what the user wants more or less of, in a context; undo takes it back
                String preference = first(p, "type") + ":" + first(p, "entity") + ":" + first(p, "context");
                Set<String> recorded = "positivePreferences".equals(method) ? a.positivePreferences : a.negativePreferences;
                if (Boolean.parseBoolean(first(p, "undo"))) {
                    recorded.remove(preference);
                } else {
                    recorded.add(preference);
                }
                return state.ok();
            }
            case "registerNotification":
                a.registrationIds.add(first(p, "registrationId"));
                return state.ok();
            case "unregisterNotification":
                return a.registrationIds.remove(first(p, "registrationId")) ? state.ok() : state.error(1100, "Not registered");
            // social
            case "like":
            case "unlike": {
                String oid = first(p, "oid");
                if (oid == null || !state.items.containsKey(oid)) {
                    return state.error(1100, "No such item");
                }
                if ("like".equals(method)) {
                    state.likesOf(oid).add(a.userid);
                } else {
                    state.likesOf(oid).remove(a.userid);
                }
                return state.ok();
            }
            case "read":
            case "unread":
                for (String oid : all(p, "oid")) {
                    if ("read".equals(method)) {
                        a.readItems.add(oid);
                    } else {
                        a.readItems.remove(oid);
                    }
                }
                return state.ok();
            case "activity":
            case "commentary":
                return state.commentary(a, all(p, "oid"), method);
            case "likes":
            case "shares":
                return state.commentary(a, all(p, "oid"), method);
            case "reply": {
                String oid = first(p, "oid");
                String text = first(p, "text");
                if (oid == null || text == null || text.trim().isEmpty()) {
                    return state.error(1100, "Empty comment");
                }
                ObjectNode o = state.ok();
                o.set("result", state.addComment(oid, a, text, System.currentTimeMillis() / 1000));
                return o;
            }
            case "replyRemove":
                return state.removeComment(a, first(p, "oid"), first(p, "target"));
            case "save":
                if (!a.services.containsKey(first(p, "service")) || first(p, "url") == null) {
                    return state.error(1100, "Not signed in to " + first(p, "service"));
                }
                return state.ok();
            case "share": {
                String oid = first(p, "oid");
                if (oid != null) {
                    Integer n = state.shares.get(oid);
                    state.shares.put(oid, n == null ? 1 : n + 1);
                }
                return state.ok();
            }
            case "compose":
            case "shareWithComment":
                return state.compose(a, first(p, "message") != null ? first(p, "message") : first(p, "text"), first(p, "url"), all(p, "target"));
            case "destroy":
                return state.destroyItem(a, first(p, "target"), first(p, "oid"), first(p, "url"));
            case "flagItem":
                state.flags.add(first(p, "type") + ":" + first(p, "oid") + ":" + first(p, "commentid"));
                return state.ok();
            case "follow":
            case "unfollow":
            case "block":
            case "unblock":
                return state.follow(a, all(p, "serviceUserid"), method.equals("follow") || method.equals("block"), method.endsWith("block"));
            case "blocks": {
                ObjectNode o = state.ok();
                ArrayNode out = o.putArray("items");
                for (Integer userid : a.blocked) {
                    out.add(state.userLink(state.users.get(userid), a));
                }
                return o;
            }
            case "followers":
            case "following":
            case "suggestedFollowers":
            case "suggestedFollowersFromEmail":
                return state.followList(a, method, first(p, "serviceUserid"));
            case "unreadCount": {
                ObjectNode o = state.ok();
                o.put("enabled", true);
                o.put("value", String.valueOf(state.notificationCount(a)));
                return o;
            }
            case "sectionSearch":
                if (first(p, "nostream") != null || r.exchange.getRequestURI().getRawQuery().contains("see_more")) {
                    return state.searchStream(a, first(p, "q"), first(p, "see_more"));
                }
                streamItems(r, state.search(a, first(p, "q"), null));
                return null;
            case "sectionList":
                // a connected service's own lists: the page key the accounts screen builds
                if (a != null && first(p, "pageKey") != null && first(p, "pageKey").startsWith("getMyLists?service=")) {
                    return state.serviceLists(a, first(p, "pageKey").substring("getMyLists?service=".length()));
                }
                return state.sectionList(first(p, "pageKey"));
            case "getMyShareLists": {
                ObjectNode o = state.ok();
                o.setAll((ObjectNode) state.magazineList(a, false));
                o.set("results", o.remove("magazines"));
                return o;
            }
            case "recommendedTopics":
                return state.topics(first(p, "limit") == null ? 400 : Integer.parseInt(first(p, "limit")));
            case "multiRecommendedMagazines":
                return state.recommendedMagazines(all(p, "remoteIds"), first(p, "count") == null ? 12 : Integer.parseInt(first(p, "count")));
            case "shortenURL":
            case "shortenSection":
            case "shortenWithIntent":
            case "reserveURL": {
                String url = first(p, "url");
                if (url == null && first(p, "sectionid") != null) {
                    url = baseUrl + "/section/" + encode(first(p, "sectionid"));
                }
                if (url == null) {
                    url = baseUrl + "/reserved/" + a.userid + "/" + state.shortUrls.size();
                }
                ObjectNode o = state.ok();
                o.put("result", state.shorten(url));
                o.putObject("meta").put("url", url).put("permalink", url);
                return o;
            }
            case "lengthenURL": {
                String url = state.shortUrls.get(first(p, "url"));
                if (url == null) {
                    return state.error(1100, "Unknown short link");
                }
                ObjectNode o = state.ok();
                o.putObject("result").put("type", "url").put("url", url).put("link", first(p, "url"));
                return o;
            }
            case "sourceMagazineURL": {
                String url = first(p, "url");
                for (ObjectNode item : state.items.values()) {
                    if (url != null && url.equals(item.path("sourceURL").asText())) {
                        ObjectNode o = state.ok();
                        o.put("sourceMagazineURL", baseUrl + "/article/" + item.get("id").asText() + "?format=flipmag");
                        return o;
                    }
                }
                return state.error(1100, "No article for this url");
            }
            case "flipus": {
                ObjectNode o = state.ok();
                ObjectNode flus = o.putObject("flus");
                String url = first(p, "url");
                flus.put("url", url);
                flus.put("ok", false);
                for (ObjectNode item : state.items.values()) {
                    if (url != null && url.equals(item.path("sourceURL").asText())) {
                        flus.put("ok", true);
                        flus.put("title", item.path("title").asText());
                        ArrayNode images = flus.putArray("images");
                        if (item.has("image")) {
                            images.addObject().put("url", item.get("image").path("largeURL").asText())
                                    .put("width", item.get("image").path("original_width").asInt())
                                    .put("height", item.get("image").path("original_height").asInt());
                        }
                    }
                }
                return o;
            }
            // curator
            case "createMagazine":
                return state.createMagazine(a, p);
            case "editMagazine":
                return state.editMagazine(a, p);
            case "destroyMagazine":
                return state.destroyMagazine(a, first(p, "target"));
            case "moveMagazineAfterMagazine":
                return state.moveMagazine(a, first(p, "anchorId"), first(p, "moveId"));
            case "magazines":
                return state.magazineList(first(p, "ownerid") != null ? state.account(first(p, "ownerid")) : a, false);
            case "contributorMagazines":
                return state.magazineList(first(p, "contributorid") != null ? state.account(first(p, "contributorid")) : a, true);
            case "magazineContributors":
                return state.contributors(first(p, "sectionid"));
            case "removeContributor":
            case "removeSelfAsContributor": {
                FlapState.Mag mag = state.target(first(p, "target"));
                if (mag == null) {
                    return state.error(1100, "No such magazine");
                }
                String contributor = "removeSelfAsContributor".equals(method) ? String.valueOf(a.userid) : first(p, "contributorid");
                if (mag.owner != a.userid && !String.valueOf(a.userid).equals(contributor)) {
                    return state.error(1100, "Only the owner can remove contributors");
                }
                return mag.contributors.remove(Integer.valueOf(contributor)) ? state.ok() : state.error(1100, "Not a contributor");
            }
            case "acceptContributorInvite": {
                FlapState.Mag mag = state.target(first(p, "target"));
                Integer invitee = mag == null ? null : mag.invites.get(first(p, "inviteToken"));
                if (invitee == null || invitee != a.userid) {
                    return state.error(1100, "This invitation is not valid");
                }
                mag.invites.remove(first(p, "inviteToken"));
                mag.contributors.add(a.userid);
                return state.ok();
            }
            default:
                ObjectNode o = state.error(1100, "Unknown method " + method);
                send(r.exchange, 404, "application/json; charset=utf-8", state.json.writeValueAsBytes(o));
                return null;
        }
    }

    private void streamItems(Req r, List<ObjectNode> stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (ObjectNode item : stream) {
            out.write(state.json.writeValueAsBytes(item));
            out.write('\n');
        }
        send(r.exchange, 200, "application/json; charset=utf-8", out.toByteArray());
    }

    private void updateFeed(Req r, FlapState.Account a) throws IOException {
        String sections = first(r.params, "sections");
        List<String> ids = new ArrayList<>();
        if (sections != null) {
            for (String id : sections.split(",")) {
                if (!id.isEmpty()) {
                    ids.add(id);
                }
            }
        }
        for (String id : ids) {
            FlapState.Feed feed = state.sections.get(id);
            if (feed != null && feed.meta.path("maintenance").asBoolean()) {
                // a section marked so in the seed is down for maintenance, and with it the whole request
                send(r.exchange, 418, null, null);
                return;
            }
        }
        Set<String> held = new HashSet<>(all(r.params, "item"));
        String limit = first(r.params, "limit");
        List<ObjectNode> stream = state.updateFeed(a, ids, limit == null ? 10 : Integer.parseInt(limit), first(r.params, "pageKey"), held);
        r.exchange.getResponseHeaders().set("FL-JOB-ID", "job-" + System.nanoTime());
        streamItems(r, stream);
    }

    /**
     * The pages of the web sign-in flows: a form, and after a right password a redirect to
     * flipboard://yoyo?json=<UserInfo> that the app's WebView catches.
     */
    private void webLogin(Req r) throws IOException {
        String username = first(r.params, "username");
        String message = "";
        if (username != null) {
            // the outside services' sign-in pages know the same people as this server
            ObjectNode answer = state.login(username, first(r.params, "password"));
            FlapState.Account caller = caller(r);
            if (answer.get("success").asBoolean() && first(r.params, "loginService") != null && caller != null) {
                caller.services.put(first(r.params, "loginService"), username);
                answer = state.userInfo(caller, false);
            }
            if (answer.get("success").asBoolean()) {
                r.exchange.getResponseHeaders().set("Location", "flipboard://yoyo?json=" + encode(answer.toString()));
                send(r.exchange, 302, null, null);
                return;
            }
            message = "<p class=\"error\">" + escape(answer.get("errormessage").asText()) + "</p>";
        }
        String service = first(r.params, "service") != null ? first(r.params, "service") : first(r.params, "loginService");
        String html = "<html><head><meta charset=\"utf-8\"></head><body><h1>Sign in" + (service != null ? " with " + escape(service) : "") + "</h1>"
                + message + "<form method=\"post\"><input name=\"username\"><input name=\"password\" type=\"password\">"
                + "<button type=\"submit\">Sign in</button></form></body></html>";
        send(r.exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- the ad server

    private JsonNode adQuery(Req r) {
        ObjectNode o = state.ok();
        ArrayNode out = o.putArray("ads");
        String pagesSinceLastAd = first(r.params, "pages_since_last_ad");
        int pages = pagesSinceLastAd == null ? Integer.MAX_VALUE : Integer.parseInt(pagesSinceLastAd);
        // the ad_override setting names the ads to serve: ad ids, comma separated
        String override = first(r.params, "ad_override");
        for (ObjectNode ad : state.ads) {
            if (override != null && !Arrays.asList(override.split(",")).contains(ad.path("ad_id").asText())) {
                continue;
            }
            if (pages >= ad.path("min_pages_before_shown").asInt()) {
                ObjectNode copy = ad.deepCopy();
                copy.put("impression_value", "imp-" + ad.path("ad_id").asInt() + "-" + first(r.params, "feed_id") + "-" + first(r.params, "page_index"));
                out.add(copy);
            }
        }
        return o;
    }
}
