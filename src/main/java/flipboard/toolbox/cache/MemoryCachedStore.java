package flipboard.toolbox.cache;

import android.os.AsyncTask;
import android.util.LruCache;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * <tt>MemoryCachedStore</tt> acts as a memory cache for other stores.
 */
public final class MemoryCachedStore implements KeyValueStore {
    final KeyValueStore delegate;
    private final LruCache<String, Object> memoryCache;
    private final Set<String> pendingRemovals = Collections.synchronizedSet(new HashSet<String>());

    public MemoryCachedStore(KeyValueStore delegate) {
        this.delegate = delegate;
        // Holds at most 10 entries; older keys are evicted and then read back from the delegate.
        this.memoryCache = new LruCache<String, Object>(10);
    }

    @Override
    public final void put(final String key, final Object object) {
        // The memory entry is written first, so a get right after put sees the new value even
        // before the background write to the delegate finishes.
        pendingRemovals.remove(key);
        if (object == null) {
            memoryCache.remove(key);
        } else {
            memoryCache.put(key, object);
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                delegate.put(key, object);
                return null;
            }
        }.execute();
    }

    @Override
    public final <T> T get(String key, Type typeOfT) {
        // Both a missing key and a key stored with a null value come back as null here, so either
        // case falls through to the delegate, unless the key's removal is still pending.
        T value = (T) memoryCache.get(key);
        if (value == null) {
            if (pendingRemovals.contains(key)) {
                return null;
            }
            value = delegate.get(key, typeOfT);
        }
        if (value != null) {
            // Storing a value found in memory again refreshes its position in the LRU order.
            memoryCache.put(key, value);
        }
        return value;
    }

    @Override
    public final void remove(final String key) {
        // The memory entry is dropped at once, while the delegate removal runs later in the
        // background.
        pendingRemovals.add(key);
        memoryCache.remove(key);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                delegate.remove(key);
                pendingRemovals.remove(key);
                return null;
            }
        }.execute();
    }
}
