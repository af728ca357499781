package flipboard.toolbox.cache;

import java.lang.reflect.Type;

/**
 * <tt>KeyValueStore</tt> stores and retrieves data by key.
 */
public interface KeyValueStore {
    /**
     * Stores the object under the given key.
     */
    void put(String key, Object object);

    /**
     * Returns the stored object
     */
    <T> T get(String key, Type typeOfT);

    /**
     * Removes whatever is stored under the key.
     */
    void remove(String key);
}
