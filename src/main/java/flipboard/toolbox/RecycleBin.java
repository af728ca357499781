package flipboard.toolbox;

import android.util.Log;
import android.util.LruCache;

import java.util.LinkedList;

/**
 * Manages a set of lists of recyclable objects, keyed by bin.
 */
public final class RecycleBin<T> {
    private boolean loggingEnabled = false;
    private final LruCache<T, LinkedList<Object>> pool;
    private final int maxPerBin;

    /**
     * Constructs an instance with a specific entry policy.
     *
     * @param maxBins The maximum number of bins to keep in the recycle bin.
     *
     * @param maxPerBin The maximum number of items to keep in a given bin.  If the bin you are
     *                  trying to add a new object to is already full, {@link #add(Object, Object)}
     *                  will not add it.
     */
    public RecycleBin(int maxBins, int maxPerBin) {
        this.pool = new LruCache<T, LinkedList<Object>>(maxBins);
        this.maxPerBin = maxPerBin;
    }

    /**
     * Adds an object to a bin in the recycle bin.
     *
     * @param key The key of the bin to add the object to.  This entry must not be null.
     *
     * @param object The object to add into the bin.
     *
     * @return True if the object was added to the bin, false if the bin is full or already
     *         contains the object.
     */
    @SuppressWarnings("unchecked")
    public final boolean add(T key, Object object) {
        synchronized (pool) {
            // LruCache.get counts as a use, so the bin being added to becomes most recently used.
            LinkedList<Object> ree = pool.get(key);
            if (ree == null) {
                ree = new LinkedList<Object>();
                pool.put(key, ree);
            }
            // Short-circuit order matters: a full bin is never searched, and contains uses equals,
            // so duplicates are rejected.
            boolean added = ree.size() < maxPerBin && (!ree.contains(object)) && ree.add(object);
            if (added) {
                log("[add] Added item: %s to recycle bin, new count: %d", object, ree.size());
            }
            // The callback fires even when the object was not added.
            if (object instanceof Recyclable) {
                @SuppressWarnings("rawtypes") Recyclable recyclable = (Recyclable) object;
                log("[add] object: %s is a Recyclable, calling onAddToBin callback", object);
                recyclable.onAddToBin(this);
            }
            return added;
        }
    }

    /**
     * Removes an object from a bin in the recycle bin.
     *
     * @param key The key of the bin to remove the object from.  A null key is a safe input that
     *            simply causes the method to return null.
     *
     * @param cls Some type <C> that subclasses Object.  The removed object will be cast into this
     *            type.  An invalid cast causes the method to return null.
     *
     * @return The removed and casted object in the bin at the given key.  If the bin is empty,
     *         not existent or the cast was invalid, the method will return null.
     */
    @SuppressWarnings({ "SuspiciousMethodCalls", "unchecked" })
    public final <C> C remove(T key, Class<C> cls) {
        if (key == null) {
            return null;
        }
        synchronized (pool) {
            LinkedList<Object> list = pool.get(key);
            if (list == null || list.isEmpty()) {
                return null;
            }
            // Bins are FIFO: the oldest item is reused first.
            Object o = list.removeFirst();
            log("[remove] Removed item: %s from recycle bin, new count: %d", o, list.size());

            if (o instanceof Recyclable) {
                @SuppressWarnings("rawtypes") Recyclable recyclable = (Recyclable) o;
                recyclable.onRemoveFromBin(this);
            }

            try {
                // On a failed cast the item has already been removed and its callback has already
                // fired; it is dropped.
                return cls.cast(o);
            } catch (ClassCastException e) {
                log("[remove] Invalid cast of object: %s to class: %s", o, cls);
                return null;
            }
        }
    }

    private void log(String format, Object... args) {
        if (loggingEnabled) {
            // String.format runs only when logging is enabled, so disabled logging costs only the
            // varargs array.
            Log.d("RecycleBin", String.format(format, args));
        }
    }
}
