/*
 * Keeps a local cached copy of a remote file and delivers its content to listeners and to the
 * updates subject; the file is either a static server file chosen by language and locale or an
 * http URL. Construction resolves the local path, marks the watcher ready if a downloaded or
 * bundled copy exists, and starts a fetch. fetch decides from network state and the copy's age
 * whether to request the file, sending the stored ETag and Last-Modified values. handleResponse
 * writes a 200 body to disk and records these validators, after which the subscriber notifies
 * listeners and publishes. Failures schedule a single pending retry on the shared timer, and the
 * ready flag is changed under the object's monitor so that waitUntilReady can block on it.
 */
package flipboard.service;

import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;
import android.util.Pair;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.ResponseBody;

import flipboard.app.FlipboardApplication;
import flipboard.io.NetworkManager;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.util.Log;
import retrofit.Response;
import rx.Observable;
import rx.functions.Func1;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimerTask;

/**
 * Watches a remote file for changes and delivers its content, load failures and maintenance
 * events to the listeners.
 */
public final class RemoteFileWatcher {
    static final Log log = FlipboardManager.log;

    private static final String KEY_ETAG = "ETag-";
    private static final String KEY_LAST_MODIFIED = "LastModified-";

    /**
     * Bundled files and their asset paths.
     */
    static final Map<String, String> bundledFiles = new ArrayMap<String, String>();

    static {
        // The key is the watched file name and the value is the path inside the app's assets; a
        // file listed here counts as ready before any download.
        bundledFiles.put("config.json", "config/config.json");
        bundledFiles.put("dynamicStrings.json", "config/dynamicStrings.json");
        bundledFiles.put("services.json", "config/services.json");
    }

    final String fileName;
    /**
     * Set by resolveFile: true for static server files, false for http URLs.
     */
    boolean staticFile;
    /** The language and locale a static file is asked for, as its local copy is named. */
    String language, locale;
    /**
     * Downloaded copy in the app's files directory; its modification time serves as the time of
     * the last successful check.
     */
    File localFile;
    /**
     * Change this through setReady so that threads blocked in waitUntilReady are woken.
     */
    public boolean ready;
    /**
     * Lets one fetch proceed while the network is paused; fetch clears it at the end of every
     * call.
     */
    public boolean fetchRequested;

    /**
     * notifyListeners walks this list from the last entry to the first.
     */
    final List<RemoteFileListener> listeners = new ArrayList<RemoteFileListener>();

    /*
     * fires when the file is finished loading.
     */
    public rx.subjects.Subject<Pair<String, byte[]>, Pair<String, byte[]>> updates = rx.subjects.PublishSubject.<Pair<String, byte[]>>create().toSerialized();

    /**
     * At most one retry is pending: scheduleRetry schedules only while this is null, and the task
     * clears it after its fetch returns.
     */
    TimerTask retryTask;

    /**
     * Resolving must come before fetching, because fetch reads localFile, staticFile, language and
     * locale.
     */
    RemoteFileWatcher(String fileName) {
        this.fileName = fileName;
        resolveFile();
        fetch(false);
    }

    /**
     * Computes the local path and the initial ready state, throwing IllegalArgumentException for a
     * name that is neither a valid static file nor starts with http.
     */
    private void resolveFile() {
        final FlipboardManager flipboard = FlipboardManager.instance;
        String localName = fileName;

        staticFile = FlipboardManager.isStaticFile(fileName);
        if (staticFile) {
            if (!Flap.isValidStaticFile(fileName)) {
                throw new IllegalArgumentException("flap static files must be one of Flap." + Flap.STATIC_FILES);
            }
            SharedPreferences prefs = flipboard.preferences;

            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            String lc = locale.toString();

            language = Flap.mapLanguage(language, lc);
            if (fileName.equals("contentGuide.json")) {
                // the content guide language and locale may be overridden in the preferences
                language = prefs.getString("content_guide_language", language);
                lc = prefs.getString("content_guide_locale", lc);
            }
            // Each language and locale gets its own copy, e.g. config.json with language en and
            // locale en_US becomes config.json-en-en_US- followed by the key suffix.
            localName += '-' + language + '-' + lc + '-' + FlipboardManager.instance.getFileKeySuffix();
            this.language = language;
            this.locale = lc;
        } else if (!localName.startsWith("http")) {
            throw new IllegalArgumentException(
                    "Remote watched files must be either static flap files or valid urls. This is neither: " +
                            localName);
        }

        // The file name is the hash of the local name plus _1, so a change of language, locale or
        // suffix points at a different file.
        localName = CommonUtils.sha1(localName) + "_1";
        localFile = new File(flipboard.getFilesDirectory(), localName);

        // A watcher is ready from the start only if a downloaded copy or a bundled asset exists;
        // otherwise waiters block until content is read or 20 seconds pass.
        setReady(localFile.exists() || bundledFiles.containsKey(fileName));
    }

    public final void removeListener(RemoteFileListener listener) {
        listeners.remove(listener);
    }

    /**
     * Resolving again lets a changed default locale or content guide preference select a new local
     * file; the fetch then notifies listeners even if it is skipped.
     */
    public final void refresh() {
        resolveFile();
        fetch(true);
    }

    /**
     * The 20 second limit is for the whole call, not for each wakeup: each wait uses the time
     * left, e.g. after a wakeup at 5 s it waits 15 s more. On timeout it returns without an error,
     * so callers must check ready themselves.
     */
    public final synchronized void waitUntilReady() throws InterruptedException {
        final long startTime = System.currentTimeMillis();
        long now = startTime;

        while (now < startTime + 20000L && !ready) {
            wait(startTime + 20000L - now);
            now = System.currentTimeMillis();
        }
    }

    /* package */ synchronized void setReady(boolean ready) {
        // Notifies only on an actual change, so a repeated setReady(true) wakes nobody.
        if (this.ready != ready) {
            this.ready = ready;
            notifyAll();
        }
    }

    /**
     * Fetches content from the remote source if due for a refresh and it's ok to fetch.
     */
    public final void fetch(boolean notifyWhenSkipped) {
        // mayFetch becomes false when the device is offline, when the network is paused with no
        // explicit request, or when a ready copy is younger than the expiry interval.
        boolean mayFetch = true;
        FlipboardManager flipboard = FlipboardManager.instance;

        boolean isOnline = NetworkManager.instance.isOnline();
        boolean isPaused = NetworkManager.instance.isPaused() && !fetchRequested; // pause overrides if not explicitly requested

        long expiresIn = 0;
        if (flipboard.configSetting != null) {
            expiresIn = flipboard.configSetting.RefetchSectionsAndConfigJSONBackgroundDuration;
        }
        // The config value is in seconds, e.g. 600 becomes 600000 ms; a missing, zero or negative
        // value falls back to one hour.
        if (expiresIn <= 0) {
            expiresIn = 3600000L; // 1 hour
        } else {
            expiresIn *= 1000L;
        }

        if (NetworkManager.instance.isOnDemandMobile()) {
            expiresIn = Math.max(expiresIn, 86400000L); // force it to 24 hours at the minimum
        }

        // File.lastModified returns 0 for a missing file, so a missing copy is always due for a
        // fetch.
        boolean timeToFetch = System.currentTimeMillis() - localFile.lastModified() >= expiresIn;

        // A watcher that is not ready fetches regardless of the copy's age, as long as the network
        // allows it.
        if (!isOnline || isPaused || (ready && !timeToFetch)) {
            mayFetch = false;
        }

        if (mayFetch) {
            boolean okToFetch = false;

            // This repeats resolveFile's check; a name that fails it is logged and then raises
            // IllegalArgumentException.
            if (staticFile) {
                if (Flap.STATIC_FILES.contains(fileName)
                        || (FlipboardManager.isChinaBuild && Flap.CHINA_STATIC_FILES.contains(fileName))) {
                    okToFetch = true;
                } else {
                    log.fatal("flap static files must be one of Flap.{SECTIONS,SERVICES,CONFIG,POPULAR_SEARCHES}_JSON");
                }
            } else {
                if (fileName.startsWith("http")) {
                    okToFetch = true;
                } else {
                    log.fatal("Remote watched files must be either static flap files or valid urls. This is neither: " +
                            fileName);
                }
            }

            if (!okToFetch) {
                throw new IllegalArgumentException("Illegal static file: " + fileName);
            }

            String localEtagKey = etagKey();
            String localLmKey = lastModifiedKey();
            String eTag = null;
            String lastModified = null;
            // Validators are sent only while the local copy exists, so a deleted copy forces a
            // full download instead of a 304.
            if (localFile.exists()) {
                eTag = flipboard.preferences.getString(localEtagKey, null);
                lastModified = flipboard.preferences.getString(localLmKey, null);
            }

            Pair<String, String> cacheInfo = new Pair<String, String>(eTag, lastModified);
            final String theETag = cacheInfo.first;
            final String lm = cacheInfo.second;

            final Observable obs;
            if (staticFile) {
                // The filter runs handleResponse on each response, so only a 200 that replaced the
                // local file reaches onNext. A 304 is filtered out, leaving the watcher ready
                // without notifying anyone, and a 418 or an unexpected status throws inside the
                // filter and arrives at onError.
                obs = ApiService.requestStaticFile(fileName, theETag, lm, language, locale)
                        .filter(new Func1<Response<ResponseBody>, Boolean>() {
                            @Override
                            public Boolean call(Response<ResponseBody> response) {
                                return handleResponse(response.code(), response.body(), response.headers(),
                                        RemoteFileWatcher.this);
                            }
                        });
                obs.subscribe(new SimpleSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        log.info("%s: ready", fileName);
                        // Listeners are notified with modified=true before the updates subject
                        // emits; both read the file again from disk.
                        notifyListeners(true);
                        publish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (FlipboardManager.instance.isDebug) {
                            e.printStackTrace();
                        }
                        // Maintenance is reported to every listener and retried after one minute.
                        if (e instanceof Flap.ServiceDownForMaintenanceException) {
                            for (RemoteFileListener listener : listeners) {
                                listener.onMaintenance(e.getMessage());
                            }
                            scheduleRetry(60000L);
                        } else {
                            log.debug("failed to load %s: %s", fileName, e.getMessage());
                            // Other failures retry after one minute if a copy is already readable,
                            // or after five seconds if not.
                            scheduleRetry(ready ? 60000L : 5000L);
                        }
                    }
                });
            } else {
                // URL files are filtered the same way, but every error, a 418 included, is only
                // logged and retried.
                obs = ApiService.getRemoteFile(fileName, theETag, lm)
                        .filter(new Func1<com.squareup.okhttp.Response, Boolean>() {
                            @Override
                            public Boolean call(com.squareup.okhttp.Response response) {
                                return handleResponse(response.code(), response.body(), response.headers(),
                                        RemoteFileWatcher.this);
                            }
                        });
                obs.subscribe(new SimpleSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        log.info("%s: ready", fileName);
                        notifyListeners(true);
                        publish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (FlipboardManager.instance.isDebug) {
                            e.printStackTrace();
                        }
                        log.debug("failed to load %s: %s", fileName, e.getMessage());
                        scheduleRetry(ready ? 60000L : 5000L);
                    }
                });
            }
        } else if (notifyWhenSkipped) {
            // A skipped fetch still reports the existing content with modified=false when the
            // caller asks for it, as refresh does.
            log.debug("not fetching %s: ready=%s", fileName, ready, notifyWhenSkipped);
            notifyListeners(false);
            publish();
        }

        // Cleared whether or not a request was issued, so an explicit request covers only this
        // call.
        fetchRequested = false;
    }

    /**
     * Reads the content of a source, either a downloaded, fresh copy or a local bundled file.
     *
     * @return byte array of the content, or null if couldn't be loaded
     */
    public final byte[] readContent() {
        // Prefers the downloaded copy over the bundled asset; with neither present it logs and
        // returns null.
        byte[] file = null;
        try {
            InputStream input = null;
            if (localFile.exists()) {
                log.info("Reading from downloaded version for " + fileName);
                input = new FileInputStream(localFile);
            } else if (bundledFiles.containsKey(fileName)) {
                log.info("Reading bundled version for " + fileName);
                input = FlipboardApplication.instance.getAssets().open(bundledFiles.get(fileName));
            }
            if (input != null) {
                // The buffer is sized from available(), which is taken as the whole length;
                // readFully fills it or throws EOFException, and that makes the method return
                // null.
                file = new byte[input.available()];
                try {
                    new DataInputStream(input).readFully(file);
                } finally {
                    input.close();
                }
            } else {
                log.error("failed to load %s", fileName);
            }
        } catch (IOException e) {
            log.error("failed to load %s", fileName);
            file = null;
        }
        return file;
    }

    /**
     * Emits only when content can be read, and marks the watcher ready first so that waiters are
     * released.
     */
    final void publish() {
        byte[] content = readContent();
        if (content != null) {
            setReady(true);
            updates.onNext(new Pair<String, byte[]>(fileName, content));
        }
    }

    /**
     * Marks the watcher ready even when the read failed, then calls each listener with either
     * onLoadFailed or onFileLoaded.
     */
    final void notifyListeners(boolean modified) {
        byte[] content = readContent();
        String failReason = null;
        if (content == null) {
            failReason = "failed to load file: " + fileName;
        }

        try {
            setReady(true);
            int len = listeners.size();
            while (len-- > 0) {
                RemoteFileListener listener = listeners.get(len);
                if (failReason != null) {
                    listener.onLoadFailed(failReason);
                } else {
                    listener.onFileLoaded(fileName, content, modified);
                }
            }
        } catch (IOException e) {
            // An IOException from a listener ends the loop, so listeners earlier in the list are
            // not called; the local copy is then deleted and fetched again.
            removeLocalCopy(e);
        }
    }

    /**
     * No retry is scheduled while the network is paused or another retry is pending.
     */
    private synchronized void scheduleRetry(long delay) {
        if (!NetworkManager.instance.isPaused() &&
                retryTask == null) {
            retryTask = new TimerTask() {
                @Override
                public void run() {
                    fetch(false);
                    synchronized (RemoteFileWatcher.this) {
                        retryTask = null;
                    }
                }
            };
            // Runs on the shared FlipboardManager timer, so the retried fetch runs on that timer's
            // thread.
            FlipboardManager.instance.timer.schedule(retryTask, delay);
        }
    }

    /**
     * Unmarks ready and deletes the copy, so the next fetch sends no validators and downloads the
     * file in full; it retries after two seconds.
     */
    final void removeLocalCopy(IOException localException) {
        Log.main.error("Removing local copy of remote %s: exception=%E", fileName, localException);
        setReady(false);
        localFile.delete();
        scheduleRetry(2000);
    }

    private String etagKey() {
        return KEY_ETAG + fileName;
    }

    private String lastModifiedKey() {
        return KEY_LAST_MODIFIED + fileName;
    }

    /**
     * Applies an HTTP response to the watcher's local file and returns true only when a new
     * version was written. A 418 throws a maintenance exception, carrying the X-Flipboard-Reason
     * header when present. A 200 with a body is written to a .new file, then renamed over the old
     * copy, and any other case throws Error.
     */
    public static boolean handleResponse(int code, ResponseBody responseBody, Headers headers, RemoteFileWatcher fileWatcher) {
        boolean downloadedNewVersion = false;
        try {
            File file = fileWatcher.localFile;
            File newFile = new File(file.toString() + ".new");

            try {
                if (code == 304) {
                    long now = System.currentTimeMillis();
                    // Refreshing the timestamp makes fetch treat the copy as fresh for another
                    // full expiry interval.
                    file.setLastModified(now);
                    // not modified: the local copy is current, so the file is ready to be read
                    fileWatcher.setReady(true);
                } else if (code == 418) {
                    // server has signaled that it's down for maintenance
                    String maintenance_reason = headers.get("X-Flipboard-Reason");
                    throw maintenance_reason == null ? new Flap.ServiceDownForMaintenanceException() : new Flap.ServiceDownForMaintenanceException(maintenance_reason);
                } else if (code == 200 && responseBody != null) {
                    // Writing to a temporary file first keeps the old copy intact if the download
                    // fails partway; on an IOException the partial file is deleted.
                    okio.Sink out = okio.Okio.sink(newFile);
                    try {
                        responseBody.source().readAll(out);
                    } finally {
                        out.close();
                    }
                    if (file.exists()) {
                        file.delete();
                    }
                    // A failed rename throws Error, which reaches the subscriber's onError.
                    if (!newFile.renameTo(file)) {
                        throw new Error("couldn't rename " + newFile + " to " + file);
                    }

                    SharedPreferences preferences = FlipboardManager.instance.preferences;
                    SharedPreferences.Editor editor = preferences.edit();
                    // This response's validators replace the stored ones, and a missing header
                    // removes its old value so that the next request does not send it.
                    String lm = headers.get("Last-Modified");
                    if (lm != null) {
                        editor.putString(fileWatcher.lastModifiedKey(), lm);
                    } else {
                        editor.remove(fileWatcher.lastModifiedKey());
                    }
                    String etag = headers.get("Etag");
                    if (etag != null) {
                        editor.putString(fileWatcher.etagKey(), etag);
                    } else {
                        editor.remove(fileWatcher.etagKey());
                    }
                    editor.apply();

                    downloadedNewVersion = true;
                } else {
                    // Any other case, e.g. a 404, a 500 or a 200 without a body, throws Error with
                    // the body's toString in the message.
                    String message;
                    if (responseBody != null) {
                        String details = responseBody.toString();
                        message = "unexpected http response: " + details;
                    } else {
                        message = "unexpected http response";
                    }
                    throw new Error(message);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                newFile.delete();
                throw new RuntimeException(ex);
            } finally {
                // The body is closed on every path, thrown errors included.
                if (responseBody != null) {
                    responseBody.close();
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return downloadedNewVersion;
    }
}
