package flipboard.io;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.tls.OkHostnameVerifier;

import flipboard.app.AppServices;
import flipboard.app.FlipboardApplication;
import flipboard.model.ConfigSetting;
import flipboard.model.RequestLogEntry;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Observer;
import flipboard.toolbox.ValueObservable;
import flipboard.toolbox.marker.Marker;
import flipboard.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;
import flipboard.app.R;

/**
 * Class that does HTTP requests, allowing switching between
 * connected modes and uses HTTP gzip encoding when supported by the server.
 */
public final class NetworkManager {

    /** Current instance, or null if not yet initialized. */
    public static NetworkManager instance;

    public static final Log LOG = Log.get("network");

    /** Long-lived client that supports gzip encoding. */
    public final OkHttpClient client;

    /** Request log, only kept for internal installs. */
    public ConcurrentHashMap<com.squareup.okhttp.Request /* request */, RequestLogEntry /* response */> requestLog;

    /** Current telephone service manager. */
    public final TelephonyManager telephonyManager;

    /** Keeps track of the bytes sent and received. */
    public long totalBytes;

    private final Context context;

    /** Number of requests currently in progress. */
    private AtomicInteger activeRequests;

    /** Number of response streams currently open. */
    AtomicInteger activeConnections;

    /** URLs that currently have pending requests. */
    public static final Set<String> pendingUrls = Collections.synchronizedSet(new HashSet<String>());

    /** For generating session ids. */
    private static final Random random = new SecureRandom();

    /** Observers notified when the network status changes. */
    private final ValueObservable<NetworkManager, Boolean, Boolean> listeners;

    /** True if we have 3G/edge or wifi connectivity. */
    boolean connected;

    /** True only if we have a wifi connection. */
    private boolean wifi;

    /** True if network use is paused. */
    boolean paused;

    /** Location override sent as X-Forwarded-For. */
    public String locationOverride;

    /** Mobile network data setting from preferences. */
    public String mobileDataSetting;

    /** True if network considers itself metered. */
    public boolean metered;

    /** Total time in ms that a timed-out response read keeps being retried. */
    public static final long SLOW_REQUEST_MS = FlipboardManager.isChinaBuild ? 40 * 1000L : 20 * 1000L;

    /**
     * Sets the static instance before anything else, so code reached during construction already
     * sees it. Starts paused; connectivity is only known once the broadcast receiver fires.
     */
    public NetworkManager(final Context context, CookieManager cookieManager) {
        instance = this;
        // The request log exists only on internal installs; elsewhere requestLog stays null, and
        // every use of it is guarded by the same flag.
        if (FlipboardManager.instance.isInternalInstall) {
            this.requestLog = new ConcurrentHashMap<>();
        }
        this.context = context;
        SharedPreferences prefs = FlipboardManager.instance.preferences;
        activeRequests = new AtomicInteger();
        activeConnections = new AtomicInteger();
        totalBytes = 0;
        paused = true;
        listeners = new ValueObservable<NetworkManager, Boolean, Boolean>(this);
        locationOverride = prefs.getString("location_override", null);

        /**
         * Telephony service.
         */
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        /** Get mobile data preference. */
        mobileDataSetting = prefs.getString("mobile_data", "enabled");

        // configure the OkHttp client from the config settings
        client = new OkHttpClient();
        Marker marker = AppServices.flipboard;
        client.setCookieHandler(cookieManager);
        ConfigSetting configSetting = FlipboardManager.instance.getConfigSetting();
        // Timeouts come from the config setting in seconds; the read timeout is what raises the
        // SocketTimeoutException that ResponseInputStream retries on.
        client.setConnectTimeout(configSetting.NetworkConnectionTimeoutSeconds, TimeUnit.SECONDS);
        client.setReadTimeout(configSetting.NetworkReadTimeoutSeconds, TimeUnit.SECONDS);
        client.setWriteTimeout(configSetting.NetworkWriteTimeoutSeconds, TimeUnit.SECONDS);
        client.setHostnameVerifier(OkHostnameVerifier.INSTANCE);

        /** Check flag to locate user on a foreign IP. */
        if (locationOverride != null) {
            Log.main.warn("location override: %s", locationOverride);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered for the lifetime of the context and is never unregistered
        // here.
        context.registerReceiver(new NetworkManager$1(this), filter);

        if (LOG.enabled) {
            logStatus("started");
        }
    }

    /**
     * Checks whether network requests will be effective.
     */
    public final boolean isOnline() {
        // Online means connected and, on mobile, a data setting other than "disabled". "ondemand"
        // still counts as online.
        return connected && (wifi || !"disabled".equals(mobileDataSetting));
    }

    public final boolean isOnWifi() {
        return connected && wifi;
    }

    /**
     * Checks whether network use is paused or the screen is locked.
     */
    public final boolean isPaused() {
        // The screen lock is checked on every call, because the paused flag alone does not track
        // it.
        return paused || DisplayUtil.isScreenLocked(context);
    }

    public final boolean isUsable() {
        return isOnline() && !isPaused();
    }

    /**
     * Checks whether we are on mobile data with the on-demand setting.
     */
    public final boolean isOnDemandMobile() {
        return isOnline() && !isOnWifi() && "ondemand".equals(mobileDataSetting);
    }

    public final synchronized void setMobileDataSetting(String mobileDataSetting) {
        // Calls with an unchanged value do nothing and notify no one. A null argument throws here.
        if (!this.mobileDataSetting.equals(mobileDataSetting)) {
            this.mobileDataSetting = mobileDataSetting;

            SharedPreferences prefs = FlipboardManager.instance.preferences;
            // "enabled" is the default, so it is stored by removing the key; the log line then
            // prints "mobile null".
            if (mobileDataSetting.equals("enabled")) {
                mobileDataSetting = null;
            }
            if (mobileDataSetting == null) {
                prefs.edit().remove("mobile_data").apply();
            } else {
                prefs.edit().putString("mobile_data", mobileDataSetting).apply();
            }
            logStatus("mobile " + mobileDataSetting);

            // Notify listeners that network state has changed.
            listeners.notifyObservers(isUsable(), isOnWifi());
        }
    }

    /**
     * Clears the paused flag of the network manager.
     */
    public final void refresh() {
        updateStatus(connected, false, wifi);
    }

    /** Pauses the network manager. */
    public final void pause() {
        updateStatus(connected, true, wifi);
    }

    /** Updates internal status flags. */
    final synchronized void updateStatus(boolean connected, boolean paused, boolean wifi) {
        // While the data-use dialog is pending, the manager stays paused whatever the caller
        // passed.
        paused |= FlipboardManager.instance.shouldShowDataUseDialog;

        FlipboardManager.instance.noop();

        // only act when a flag actually changed
        if (this.connected != connected || this.paused != paused || this.wifi != wifi) {
            this.connected = connected;
            this.paused = paused;
            this.wifi = wifi;
            if (LOG.enabled) {
                logStatus("network status");
            }

            // Notify listeners that network state has really changed.
            listeners.notifyObservers(isUsable(), wifi);
        }
    }

    /** Adds an observer of network status changes. */
    public final void addListener(Observer<NetworkManager, Boolean, Boolean> listener) {
        listeners.addObserver(listener);
    }

    public final void removeListener(Observer<NetworkManager, Boolean, Boolean> listener) {
        listeners.removeObserver(listener);
    }

    /** Tracks how much data is used for web request. */
    public final void trackWebRequest(String url) {
        // Beacon URLs are not counted. Any other web request adds a flat 10240-byte estimate,
        // since its real size is unknown.
        if (!url.startsWith("https://beacon.newsreader.example/")) {
            LOG.debug("web request: %s", url);
            synchronized (this) {
                totalBytes += 10240;
            }
        }
    }

    /** Creates a request builder with default headers. */
    public final Request.Builder newRequestBuilder() {
        Request.Builder ret = new Request.Builder();
        ret.header("Accept-Encoding", "gzip, deflate");
        if (locationOverride != null) {
            ret.header("X-Forwarded-For", locationOverride);
        }
        return ret;
    }

    /**
     * Executes a request.
     */
    public final Response execute2(Request request) throws IOException {
        String url = request.urlString();
        // HTTPS is refused until the clock is past build time, since certificate date checks would
        // fail against a wrong clock.
        if ((!FlipboardApplication.instance.isAfterBuildTime()) && (url.startsWith("https"))) {
            throw new IOException("Date not set, can't do https request");
        }
        if (FlipboardManager.instance.shouldShowDataUseDialog) {
            throw new IOException("network is paused, or data use is restricted");
        }
        LOG.debug("request connect %s", url);

        RequestLogEntry logEntry = null;
        boolean flipboardApiRequest = RequestLogEntry.isFlipboardApiRequest(url);
        if (FlipboardManager.instance.isInternalInstall && flipboardApiRequest) {
            logEntry = new RequestLogEntry();
            logEntry.url = url;
            logEntry.startTimeUTC = System.currentTimeMillis();
            // pendingUrls is a synchronized set, like requestLog is a concurrent map.
            pendingUrls.add(url);
            requestLog.put(request, logEntry);
        }
        if (flipboardApiRequest) {
            FlipboardManager.instance.crashInfo.trackNetworkUrl(url);
        }

        // attempt the request
        activeRequests.incrementAndGet();
        try {
            // Can't access the network!
            if (!isOnline()) {
                throw new NetworkManager.NoNetworkException();
            }

            // time the request
            long start = System.currentTimeMillis();
            // The start time is taken after the online check, so the slow-request log (over 2000
            // ms) measures only the call itself.
            Response response = client.newCall(request).execute();
            if (FlipboardManager.instance.isInternalInstall && logEntry != null && logEntry.isFlipboardApiRequest()) {
                logEntry.receivedBytesStream = new ByteArrayOutputStream();
                logEntry.flJobId = getJobId(response);
            }
            // Only successful POSTs with a body add to totalBytes. contentLength may be -1 for an
            // unknown length, which is not counted.
            if (response.code() == HttpURLConnection.HTTP_OK && request.method().equals("POST") && request.body() != null) {
                long postLen = request.body().contentLength();
                synchronized (this) {
                    totalBytes += Math.max(0, postLen);
                }
                LOG.debug("posted %,d bytes", postLen);
            }
            long duration = System.currentTimeMillis() - start;
            if (duration > 2000) {
                LOG.info("slow %,dms response %d: %s", duration, response.code(), url);
            }
            if (logEntry != null) {
                logEntry.statusCode = response.code();
                logEntry.httpMethod = request.method();
            }
            return response;
        } catch (IllegalStateException e) {
            throw new IOException("invalid url: " + url);
        } catch (IOException e) {
            // An I/O failure while disconnected is reported as NoNetworkException, so callers can
            // tell "offline" apart from a server error.
            if (!connected) {
                throw new NetworkManager.NoNetworkException();
            } else {
                throw e;
            }
        } catch (Exception e) {
            throw new IOException("error during request: " + url, e);
        } finally {
            activeRequests.decrementAndGet();
            pendingUrls.remove(url);
        }
    }

    /**
     * Returns the HTTP response input stream after handling gzip encoding.
     */
    public final InputStream getResponseStream(Response response) throws IOException {
        // timeoutMs is the total retry budget. With the 20 s read timeout and a 40 s budget, a
        // read is retried until count reaches 2.
        long timeout = SLOW_REQUEST_MS;

        // no longer have network access
        if (!isOnline()) {
            throw new NetworkManager.NoNetworkException();
        }

        // invalid response
        if (response == null) {
            throw new IOException("null response");
        }
        if (response.body() == null) {
            throw new IOException("null response entity");
        }
        LOG.debug("request input %s", response.request().urlString());

        // decode gzip encoding
        InputStream in = response.body().byteStream();
        String encoding = response.header("Content-Encoding");
        // Only gzip, deflate or no encoding are accepted, matching the Accept-Encoding sent by
        // newRequestBuilder; any other value fails.
        if (encoding != null) {
            if (encoding.equalsIgnoreCase("gzip")) {
                in = new GZIPInputStream(in);
            } else if (encoding.equalsIgnoreCase("deflate")) {
                in = new InflaterInputStream(in);
            } else {
                throw new IOException("unknown content encoding: " + encoding);
            }
        }
        return new ResponseInputStream(this, response, in, timeout);
    }

    /**
     * Dumps logging for network activity.
     */
    public final void logStatus(String message) {
        StringBuilder sb = new StringBuilder();
        sb.append(connected ? "connected" : "disconnected");
        if (connected && wifi) {
            sb.append(", wifi");
        }
        if (connected && !wifi) {
            sb.append(", mobile");
            if (!mobileDataSetting.equals("enabled")) {
                sb.append("=");
                sb.append(mobileDataSetting);
            }
        }
        if (paused) {
            sb.append(", paused");
        }
        if (DisplayUtil.isScreenLocked(context)) {
            sb.append(", screenlocked");
        }
        // "nouser" is appended when isOffline is false.
        if (!FlipboardManager.instance.isOffline) {
            sb.append(", nouser");
        }
        if (activeRequests.get() > 0) {
            sb.append(", requests=").append(activeRequests.get());
        }
        if (activeConnections.get() > 0) {
            sb.append(", connections=").append(activeConnections.get());
        }
        if (totalBytes > 0) {
            sb.append(", total=").append(CommonUtils.humanReadableSize(totalBytes));
        }
        Log.main.debug("%s: %s", message, sb.toString());
    }

    /** Helper function to grab the job ID header from the response. */
    public static String getJobId(Response response) {
        return response != null ? response.header("FL-JOB-ID") : null;
    }

    /**
     * Generates a random session identifier of the form "a-" plus eight characters.
     */
    public static synchronized String generateSessionId() {
        StringBuilder builder = new StringBuilder(10);
        builder.append("a-");
        String alphanum = "abcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < 8; i++) {
            builder.append(alphanum.charAt(random.nextInt(alphanum.length())));
        }
        return builder.toString();
    }

    /**
     * The network can't be used for a request.
     */
    public static class BaseException extends IOException {
        public BaseException(String message) {
            super(message);
        }
    }

    /**
     * How the device is connected.
     */
    public enum ConnectivityMessage {
        WIFI,
        MOBILE,
        DISCONNECTED
    }

    /**
     * Observer of the network status: told how the device is connected and whether the network
     * can be used, on each change.
     */
    public abstract static class NetworkListener implements Observer<NetworkManager, Boolean, Boolean> {
        public abstract void onConnectivityChange(NetworkManager networkManager, ConnectivityMessage status);

        public abstract void onIsUsableChange(NetworkManager networkManager, boolean usable);

        @Override
        public final void onNotify(NetworkManager networkManager, Boolean usable, Boolean wifi) {
            onConnectivityChange(networkManager, wifi ? ConnectivityMessage.WIFI
                    : networkManager.connected ? ConnectivityMessage.MOBILE : ConnectivityMessage.DISCONNECTED);
            onIsUsableChange(networkManager, usable);
        }
    }

    /**
     * Exception thrown when attempting to read from a dead network connection.
     */
    public static class NoNetworkException extends BaseException {
        /**
         * The message is a localized resource, so the application instance must exist before this is
         * thrown.
         */
        public NoNetworkException() {
            super(FlipboardApplication.instance.getResources().getString(R.string.network_not_available));
        }
    }
}
