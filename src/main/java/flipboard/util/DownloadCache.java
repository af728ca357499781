/*
 * Fetches URLs through a private copy of the shared OkHttp client, adding a 32 MB on-disk HTTP
 * cache and an interceptor that rewrites Cache-Control on responses. init must run first, because
 * it assigns client. The cache is attached later on a background thread, and clearCache waits on
 * cacheLock until that happens. Fetches come as observables that make the blocking call on the IO
 * scheduler, or as blocking calls. fetchFile keeps downloaded files in its own directory, named by
 * the URL's MD5 hex.
 */
package flipboard.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.internal.Util;

import flipboard.app.FlipboardApplication;
import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.rx.SimpleSubscriber;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import rx.functions.Func1;

/**
 * Downloads network content through a client backed by an on-disk HTTP cache.
 */
public final class DownloadCache {
    /**
     * Null until init runs; download, fetchForCache and downloadAndMeasure all use it.
     */
    static OkHttpClient client;
    /**
     * Guards cache; the background part of init notifies all waiters once cache is set.
     */
    static final Object cacheLock = new Object();
    /**
     * Stays null until the background part of init finishes, so early requests go out with no
     * cache.
     */
    static Cache cache;

    public static void init(final Context context) {
        // private copy of the shared network client
        client = NetworkManager.instance.client.clone();

        // Choosing and clearing directories touches disk, so that runs off the calling thread
        // while init carries on and returns.
        FlipboardManager.instance.runInBackground("Download:init", new Runnable() {

            @Override
            public void run() {
                SharedPreferences prefs = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
                String cacheLocation = prefs.getString("cache_location", "external");
                File cacheDir;
                try {
                    cacheDir = resolveCacheDir(context, cacheLocation);
                } catch (NullPointerException ignore) {
                    // report it and fall back to internal storage
                    FlipboardUtil.reportError(ignore, FlipboardUtil.ErrorSeverity.INFO, null);
                    cacheDir = null;
                }
                // A null directory means external storage is missing or unreadable, or the setting
                // names no known location. In that case internal storage is used and the external
                // copy is deleted; otherwise the internal copy is deleted, so only one location
                // keeps cached data.
                if (cacheDir == null) {
                    cacheDir = resolveCacheDir(context,  "internal");
                    CommonUtils.deleteRecursively(resolveCacheDir(context, "external"));
                } else {
                    CommonUtils.deleteRecursively(resolveCacheDir(context, "internal"));
                }

                synchronized (cacheLock) {
                    // The size limit is 32 * 1024 * 1024 = 33,554,432 bytes.
                    cache = new Cache(cacheDir, 32 * 1024 * 1024);
                    client.setCache(cache);
                    // Wakes any clearCache call blocked waiting for cache to exist.
                    cacheLock.notifyAll();
                }

                try {
                    // Removes the directories DisplayUtil reports for both locations; a failure
                    // here is only printed and does not undo the cache set up above.
                    CommonUtils.deleteRecursively(DisplayUtil.getCacheDir(context, "external"));
                    CommonUtils.deleteRecursively(DisplayUtil.getCacheDir(context, "internal"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        // Added after the background task is scheduled; it applies to every call on client from
        // then on.
        client.interceptors().add(new CacheHeaderInterceptor());
    }

    /**
     * Return the cache directory based on the specified location,
     * or null if no such location is available.
     */
    static File resolveCacheDir(Context context, String location) {
        // A null location throws NullPointerException at this call, which init catches and treats
        // as unavailable.
        if (location.equals("external")) {
            File dir = context.getExternalFilesDir("download-cache");
            if (dir == null || !dir.canRead()) {
                return null;
            } else {
                return dir;
            }
        } else if (location.equals("internal")) {
            return context.getDir("download-cache", Context.MODE_PRIVATE);
        }
        return null;
    }

    /** Fetch a remote resource as its bytes and content type. */
    public static rx.Observable<Pair<byte[], String>> download(String url) {
        return downloadBytes(url, client);
    }

    /** Asynchronously download a url with the specified client. */
    static rx.Observable<Pair<byte[], String>> downloadBytes(String url, final OkHttpClient client) {
        // Nothing is fetched until subscription. Each subscription repeats the request on an IO
        // thread, and a failed fetch is emitted as a null item rather than as an error.
        return rx.Observable.just(url).subscribeOn(rx.schedulers.Schedulers.io()).map(new Func1<String, Pair<byte[], String>>() {

            @Override
            public Pair<byte[], String> call(String s) {
                return fetchBytes(s, client);
            }

        });
    }

    static Pair<byte[], String> fetchBytes(String url, OkHttpClient client) {
        Pair<byte[], String> result;
        ResponseBody body = null;
        try {

            Request request = new Request.Builder().url(url).build();
            Response response = client.newCall(request).execute();
            body = response.body();
            // A non-2xx status closes the body and throws, so the catch below turns it into a null
            // result.
            if (!response.isSuccessful()) {
                body.close();
                throw new IOException("Request failed with code: " + response.code());
            }
            byte[] bytes = body.bytes();
            MediaType mediaType = body.contentType();
            // The content type is null when the response's Content-Type is missing or can't be
            // parsed.
            String contentType = mediaType != null ? mediaType.toString() : null;
            body.close();
            result = new Pair<>(bytes, contentType);
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Blocking; reads only what the cache already holds, through the shared client.
     */
    public static Pair<byte[], MediaType> fetchForCache(String url) {
        return fetchCached(url, client);
    }
    /**
     * Synchronously read a resource from the HTTP cache only. Needs to be called from a background thread.
     *
     * @return the bytes and content type, or null if nothing usable is cached
     */
    static Pair<byte[], MediaType> fetchCached(String url, OkHttpClient client) {
        Pair<byte[], MediaType> result;
        ResponseBody body = null;
        try {
            // FORCE_CACHE keeps the call off the network. When nothing usable is cached, OkHttp
            // answers 504 with an empty body, and the length check below turns that into null.
            Request request = new Request.Builder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .url(url).build();
            Response response = client.newCall(request).execute();

            body = response.body();
            byte[] bytes = body.bytes();
            body.close();

            if (bytes != null && bytes.length > 0) {
                result = new Pair<>(bytes, body.contentType());
            } else {
                result = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Download a resource and report statistics back to the caller.
     */
    public static void downloadAndMeasure(String url, final AtomicInteger downloadCount, final AtomicLong totalBytes) {
        // Subscribes at once and returns. The counters change on an IO thread when the bytes
        // arrive: two 1,000-byte downloads leave count 2 and total 2,000.
        downloadBytes(url, client).subscribe(
                new SimpleSubscriber() {

                    @Override
                    public void onNext(Object data) {
                        Pair<byte[], String> stringStringPair = (Pair<byte[], String>) data;
                        downloadCount.incrementAndGet();
                        totalBytes.addAndGet(stringStringPair.first.length);
                    }

                });
    }

    /**
     * Emits the still-open body of a successful response, or null on failure; the subscriber owns
     * the body and must close it.
     */
    public static rx.Observable<ResponseBody> fetchBody(String url, final OkHttpClient client) {
        return rx.Observable.just(url).subscribeOn(rx.schedulers.Schedulers.io()).map(new Func1<String, ResponseBody>() {


            private ResponseBody fetchBody(String url) {
                ResponseBody result;
                try {
                    Request request = new Request.Builder().url(url).build();
                    Response response = client.newCall(request).execute();
                    if (!response.isSuccessful()) {
                        // Closes the unused body before failing so its resources are released.
                        response.body().close();
                        throw new IOException("Request failed with code: " + response.code());
                    }
                    result = response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                    result = null;
                }
                return result;
            }

            @Override
            public ResponseBody call(String s) {
                return fetchBody(s);
            }

        });

    }

    /**
     * Serves a file already stored for this URL without any request; otherwise it streams the body
     * into that file and emits it. Any failure deletes the file and surfaces as onError through a
     * RuntimeException.
     */
    public static rx.Observable<File> fetchFile(final String url, final OkHttpClient client) {
        return rx.Observable.just(url).subscribeOn(rx.schedulers.Schedulers.io()).flatMap(new Func1<String, rx.Observable<? extends File>>() {

            @Override
            public rx.Observable<? extends File> call(String s) {
                File existingFile = getCacheFile(url);
                if (existingFile.exists()) {
                    return rx.Observable.just(existingFile);
                } else {
                    // A null body here means fetchBody failed, which call turns into an exception
                    // below.
                    return fetchBody(url, client).map(new Func1<ResponseBody, File>() {
                        private File writeToFile(ResponseBody body) {

                            okio.Sink bufferedSink = null;
                            File file = getCacheFile(url);
                            final IOException[] exception = {null};
                            try {
                                bufferedSink = okio.Okio.sink(file);

                                try {
                                    body.source().readAll(bufferedSink);
                                } catch (IOException e) {
                                    exception[0] = e;
                                    e.printStackTrace();
                                } finally {
                                    // The body is closed whether or not the copy succeeded.
                                    CommonUtils.closeQuietly(body);
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                exception[0] = e;
                            } finally {
                                CommonUtils.closeQuietly(bufferedSink);
                            }

                            if (exception[0] != null) {
                                // don't leave a partial file that would later be served as cached
                                file.delete();
                                throw new RuntimeException(exception[0]);
                            }

                            return file;
                        }

                        @Override
                        public File call(ResponseBody response) {
                            if (response == null) {
                                throw new RuntimeException("no response body for " + url);
                            }
                            return writeToFile(response);
                        }

                    });
                }
            }

        });

    }

    /**
     * Maps a URL to <app cache dir>/temp-cache/<32-char MD5 hex of the URL>, so the same URL
     * always names the same file.
     */
    public static File getCacheFile(String url) {
        Context instance = FlipboardApplication.instance;
        File cacheDir = instance.getCacheDir();
        File tempDir = new File(cacheDir, "temp-cache");
        // A plain file with the directory's name would make mkdirs fail, so it is removed first.
        if (tempDir.isFile()) {
            tempDir.delete();
        }
        tempDir.mkdirs();
        String hex = Util.md5Hex(url);
        return new File(tempDir, hex);
    }

    /**
     * Blocks until init's background work has created cache, then evicts every entry; if init has
     * not been called, it waits indefinitely.
     */
    public static void clearCache() {
        try {
            synchronized (cacheLock) {
                // Looped so a wakeup before cache is set just waits again.
                while (cache == null) {
                    cacheLock.wait();
                }
                cache.evictAll();
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }
}
