package flipboard.toolbox.cache;

import java.io.File;
import java.lang.reflect.Type;

/**
 * Interface defines read/write access for {@link FileStore}.
 */
public interface FileObjectStore {
    /**
     * Writes the data to the given file.
     */
    void write(File file, Object data);
    <T> T read(File file, Type typeOfT);
}
