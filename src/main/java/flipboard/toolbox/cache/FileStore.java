/*
 * Stores each value in its own file under dir, named by the URL-encoded key, and hands the writing
 * and reading of that file to the given FileObjectStore. put, get and remove all turn a key into a
 * file name in the same way, so the same key always reaches the same file. remove deletes the file
 * itself and never calls the serializer.
 */
package flipboard.toolbox.cache;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

/**
 * <tt>FileStore</tt> keeps each value in its own file under <tt>dir</tt>,
 * named by the URL-encoded key.
 */
public final class FileStore implements KeyValueStore {
    public final File dir;
    private final FileObjectStore serializer;

    public FileStore(File dir, FileObjectStore serializer) {
        this.dir = dir;
        this.serializer = serializer;
    }

    @Override
    public final void put(String key, Object object) {
        key = encodeKey(key);
        File file = new File(dir, key);
        serializer.write(file, object);
    }

    @Override
    public final <T> T get(String key, Type typeOfT) {
        key = encodeKey(key);
        File file = new File(dir, key);
        return serializer.read(file, typeOfT);
    }

    @Override
    public final void remove(String key) {
        key = encodeKey(key);
        File file = new File(dir, key);
        file.delete();
    }

    /**
     * URLEncoder turns "a/b c" into "a%2Fb+c", so a separator in a key cannot point into a
     * subdirectory. If UTF-8 encoding throws, the key is returned unchanged.
     */
    private static String encodeKey(String key) {
        try {
            key = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return key;
    }
}
