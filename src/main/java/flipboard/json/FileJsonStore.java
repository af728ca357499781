package flipboard.json;

import flipboard.toolbox.cache.FileObjectStore;

import java.io.File;
import java.lang.reflect.Type;

/**
 * Uses JsonUtils to persist objects to disk as JSON.
 */
public final class FileJsonStore implements FileObjectStore {
    @Override
    public final void write(File file, Object object) {
        JsonUtils.writeJson(object, file);
    }

    @Override
    public final <T> T read(File file, Type type) {
        // A missing file yields null rather than an error, so callers must treat null as "nothing
        // stored".
        if (file.exists()) {
            return JsonUtils.fromJsonFile(file, type);
        }
        return null;
    }
}
