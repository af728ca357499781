package flipboard.service;

import android.content.Context;
import android.os.Build;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.activities.SettingsFragment;
import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.toolbox.Strings;
import flipboard.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The Flap API: builds the request URLs (Flap and the flint ad server), runs the requests and
 * starts the request objects of the user's actions. The server is the one set in the
 * "server_baseurl" preference.
 */
public class Flap {
    public static final Log log = Log.getLogger("flap");

    /** The default server, as the debug settings know it. */
    static final String DEFAULT_BASE_URL = "https://prod.newsapp.example";

    /** The static files that the server serves under v1/static. */
    public static final List<String> STATIC_FILES = Arrays.asList("config.json", "services.json",
            "dynamicStrings.json", "hints.json", "contentGuide.json", "apiClients.json",
            "externalLibraryFeeds.json", "firstLaunchFeedDirect.json", "trendingSearches.json");

    /** Static files only the China build fetches. */
    public static final List<String> CHINA_STATIC_FILES = Arrays.asList("firstLaunchSectionGroup.json");

    public enum SearchType {
        FULL,
        MEDIUM,
        MEDIUM2,
        MORE
    }

    public enum FollowListType {
        FOLLOWERS("/v1/social/followers"),
        FOLLOWING("/v1/social/following"),
        SUGGESTED_FOLLOWERS("/v1/social/suggestedFollowers"),
        SUGGESTED_FOLLOWERS_FROM_EMAIL("/v1/social/suggestedFollowersFromEmail");

        public final String endpoint;

        FollowListType(String endpoint) {
            this.endpoint = endpoint;
        }
    }

    /**
     * The server answered 418: it is down for maintenance. The message is the reason it gave.
     */
    public static class ServiceDownForMaintenanceException extends RuntimeException {
        public ServiceDownForMaintenanceException() {
            super("service down for maintenance");
        }

        public ServiceDownForMaintenanceException(String reason) {
            super(reason);
        }
    }

    /**
     * The feed held a "governor" item: the server stops the update, and the item may carry an
     * alert for the user.
     */
    public static class GovernorException extends IOException {
        public final FeedItem item;

        public GovernorException(FeedItem item) {
            super("governor: " + item.action);
            this.item = item;
        }
    }

    public final Context context;
    public final FlipboardManager manager;
    public String countryCode;

    /** The feed updates that are running. */
    final List<FeedUpdateTask> updateRequests = new ArrayList<>();

    Flap(Context context) {
        this.context = context;
        this.manager = (FlipboardManager) this;
    }

    /**
     * The server from the "server_baseurl" preference, without a trailing slash.
     */
    public static String getBaseUrl() {
        String url = FlipboardManager.instance.preferences.getString("server_baseurl", DEFAULT_BASE_URL);
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    static String getAdServerUrl() {
        String url = FlipboardManager.instance.preferences.getString("adserver_baseurl", SettingsFragment.defaultAdServerUrl());
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * A Flap API URL: the path and the user's id, the standard parameters and the given ones.
     */
    public final String createUrl(String path, User user, Object... params) {
        String uid = user != null ? user.userId : "0";
        return buildUrlWithParams(getBaseUrl() + path + "/" + uid, params);
    }

    /**
     * An ad server URL, with the same parameters as a Flap URL.
     */
    public final String createFlintUrl(String path, User user, Object... params) {
        String uid = user != null ? user.userId : "0";
        return buildUrlWithParams(getAdServerUrl() + path + "/" + uid, params);
    }

    /**
     * The url with the standard parameters, then the given ones. Parameters come as key, value
     * pairs, or as condition, key, value triples where the pair is only added when the condition
     * is true. A null value is left out and the elements of a collection each become a pair.
     */
    public final String buildUrlWithParams(String url, Object... params) {
        StringBuilder buffer = new StringBuilder(manager.addStandardParameters(url));
        int i = 0;
        while (i < params.length) {
            if (params[i] instanceof Boolean) {
                boolean add = (Boolean) params[i];
                if (add) {
                    appendParam(buffer, (String) params[i + 1], params[i + 2]);
                }
                i += 3;
            } else {
                appendParam(buffer, (String) params[i], params[i + 1]);
                i += 2;
            }
        }
        return buffer.toString();
    }

    private static void appendParam(StringBuilder buffer, String key, Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof Collection) {
            for (Object element : (Collection<?>) value) {
                appendParam(buffer, key, element);
            }
            return;
        }
        buffer.append('&').append(key).append('=').append(Strings.urlEncode(String.valueOf(value)));
    }

    public static boolean isStaticFile(String fileName) {
        return !fileName.startsWith("http");
    }

    public static boolean isValidStaticFile(String fileName) {
        return STATIC_FILES.contains(fileName) || CHINA_STATIC_FILES.contains(fileName);
    }

    /**
     * The language the server knows: Chinese is told apart by script, which the locale gives.
     */
    public static String mapLanguage(String language, String locale) {
        if ("zh".equals(language)) {
            return locale.contains("TW") || locale.contains("HK") || locale.contains("Hant") ? "zh-Hant" : "zh-Hans";
        }
        return language;
    }

    /**
     * Part of the local names of the static files, so that files of different servers stay apart.
     */
    public final String getFileKeySuffix() {
        return getBaseUrl();
    }

    public final String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Runs a request on the shared client.
     */
    public static Response execute(Request request) throws IOException {
        return NetworkManager.instance.execute2(request);
    }

    /**
     * Sends a GET to the url and hands the answer on: a "success" object to notifySuccess,
     * anything else to notifyFailure.
     */
    public static void sendObjectRequest(FlapCallback<FLObject> callback, String url) {
        try {
            Request request = NetworkManager.instance.newRequestBuilder()
                    .url(url)
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .build();
            Response response = execute(request);
            if (response.code() != 200) {
                response.body().close();
                callback.notifyFailure("Unexpected response from flap: " + response.message());
                return;
            }
            FLObject result = JsonUtils.fromJson(NetworkManager.instance.getResponseStream(response), FLObject.class);
            if (result == null) {
                callback.notifyFailure("Unexpected null response from flap");
            } else if (result.getBoolean("success")) {
                callback.notifySuccess(result);
            } else {
                callback.notifyFailure(result.getString("errormessage"));
            }
        } catch (IOException e) {
            callback.notifyFailure(e.getMessage());
        }
    }

    /**
     * Creates an account of the app's own for the user; the callback gets the new user's UserInfo.
     */
    public final FlapRequest createAccount(User user, String password, String email, String realName, String image, String from, AbstractCallback callback) {
        ConnectRequest request = new ConnectRequest(this, user);
        request.password = password;
        request.email = email;
        request.realName = realName;
        request.image = image;
        request.from = from;
        request.callback = callback;
        request.enqueue();
        return request;
    }

    public final FeedUpdateTask createUpdateTask(User user, boolean autoRefresh) {
        return new FeedUpdateTask(this, user, autoRefresh);
    }

    /**
     * Cancels the running feed updates of the user.
     */
    final void cancelUserRequests(User user) {
        List<FeedUpdateTask> requests;
        synchronized (updateRequests) {
            requests = new ArrayList<>(updateRequests);
        }
        for (FeedUpdateTask request : requests) {
            if (request.user == user) {
                request.cancel();
            }
        }
    }

    /**
     * Loads a page of the sections that the service lists.
     */
    public final FlapListsTask loadSectionList(User user, ConfigService service, String pageKey, SectionListCallback callback) {
        return new FlapListsTask(this, user).start(service.subsectionMethodName, pageKey, callback);
    }

    public final void search(User user, String query, SearchType searchType, SearchCallback callback, String seeMoreId, int position) {
        FlapSearchTask task = new FlapSearchTask(this, user);
        task.query = query;
        task.searchType = searchType;
        task.callback = callback;
        task.seeMoreId = seeMoreId;
        task.position = position;
        task.startTime = System.currentTimeMillis();
        task.enqueue();
    }

    /**
     * Posts the text to the service, sharing the object oid with it when one is given.
     */
    public final ShareRequest postMessage(String oid, String text, String service, List<String> targets, String url, Section section, ServiceReloginHandler callback) {
        return new ShareRequest(this, manager.currentUser, oid, section).configure(text, service, targets, url, callback);
    }

    /**
     * Reports an item, or a comment on it when commentId is set, with the reason given as type.
     */
    public final void flagItem(User user, Section section, FeedItem item, String commentId, String type, FlapCallback<FLObject> callback) {
        new FlagItemRequest(this, user).flag(section.tocSection.remoteid, item.getSocialId(), commentId, item.sourceURL, type, callback);
    }
}
