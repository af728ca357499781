/*
 * Keeps all cookies as one JSON list of StoredCookie under the key "cookies", in a file store with
 * a memory cache in front. Each call loads the list, then reads or edits it. Each change writes
 * the whole list back. Only the last 1000 entries are kept, trimmed from the front, where the
 * earliest-added cookies sit. add, remove and removeAll are synchronized, and the read methods are
 * not.
 */
package flipboard.io;

import flipboard.json.FileJsonStore;
import flipboard.toolbox.cache.FileStore;
import flipboard.toolbox.cache.KeyValueStore;
import flipboard.toolbox.cache.MemoryCachedStore;

import java.io.File;
import java.lang.reflect.Type;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Persistent cookie store that allows cookies to persist between app sessions.
 */
public final class PersistentCookieStore implements CookieStore {

    /**
     * Captured once and passed to every store.get, so the elements come back as StoredCookie
     * objects.
     */
    private final Type type = new PersistentCookieStore$1(this).getType();
    private KeyValueStore store;

    public PersistentCookieStore(File file) {
        this.store = new MemoryCachedStore(new FileStore(file, new FileJsonStore()));
    }

    private synchronized List<StoredCookie> loadCookies() {
        // A missing key gives null and then an empty list, which is written only when a change is
        // saved.
        List<StoredCookie> cookies = (List<StoredCookie>) this.store.get("cookies", type);
        if (cookies == null) {
            cookies = new CopyOnWriteArrayList<StoredCookie>();
        } else {
            // limit the number of stored cookies, cull the oldest ones
            if (cookies.size() > 1000) {
                // Example: 1005 entries clear subList(0, 5), which drops the five oldest. This
                // trim alone is not written back.
                cookies.subList(0, cookies.size() - 1000).clear();
            }
        }
        return cookies;
    }


    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        StoredCookie stored = new StoredCookie(uri, cookie);
        List<StoredCookie> cookies = loadCookies();
        // Removing the equal entry before appending moves a refreshed cookie to the end as the
        // newest. Because StoredCookie equality uses the URI when one is set, a new cookie for the
        // same URI replaces any earlier one, whatever its name.
        cookies.remove(stored);
        cookies.add(stored);

        // limit the number of stored cookies, cull the oldest ones
        if (cookies.size() > 1000) {
            cookies.subList(0, cookies.size() - 1000).clear();
        }

        this.store.put("cookies", cookies);
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        List<StoredCookie> cookies = loadCookies();

        List<HttpCookie> ret = new ArrayList<HttpCookie>(cookies.size());
        for (StoredCookie sc : cookies) {
            // Only cookies stored under exactly this URI string match. The rebuilt cookies carry
            // just name, value, domain and path.
            if (uri.toString().equals(sc.uri)) {
                HttpCookie cookie = new HttpCookie(sc.name, sc.value);
                cookie.setDomain(sc.domain);
                cookie.setPath(sc.path);
                ret.add(cookie);
            }
        }

        return ret;
    }


    @Override
    public List<HttpCookie> getCookies() {
        List<StoredCookie> cookies = loadCookies();

        List<HttpCookie> ret = new ArrayList<HttpCookie>();
        for (StoredCookie sc : cookies) {
            HttpCookie cookie = new HttpCookie(sc.name, sc.value);
            cookie.setDomain(sc.domain);
            cookie.setPath(sc.path);
            ret.add(cookie);
        }

        return ret;
    }

    @Override
    public List<URI> getURIs() {
        List<StoredCookie> cookies = loadCookies();

        List<URI> ret = new ArrayList<URI>(cookies.size());
        for (StoredCookie sc : cookies) {
            try {
                // One URI is added per stored cookie, so repeats are possible. Entries that fail
                // to parse are skipped.
                ret.add(new URI(sc.uri));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        StoredCookie storedCookie = new StoredCookie(uri, cookie);

        List<StoredCookie> cookies = loadCookies();
        // Matching follows StoredCookie.equals. The list is written back only when something was
        // removed.
        if (cookies.remove(storedCookie)) {
            this.store.put("cookies", cookies);
            return true;
        } else {
            return false;
        }
    }


    @Override
    public synchronized boolean removeAll() {
        List<StoredCookie> cookies = loadCookies();

        // Always saves an empty list and returns true, even when there was nothing to remove.
        cookies.clear();

        this.store.put("cookies", cookies);
        return true;
    }
}
