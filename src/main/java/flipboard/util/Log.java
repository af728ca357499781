package flipboard.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import flipboard.toolbox.Format;

/**
 * A named log. Messages are formatted with {@link Format} (so <code>%E</code> prints an exception
 * with its stack trace and <code>%T</code> the current stack) and written to the Android log under
 * the log's name. Verbose, debug and info messages are written only while the log is enabled;
 * warnings and errors always are. Logs are switched on and off from the debug settings.
 */
public class Log {

    public enum Level {
        VERBOSE(android.util.Log.VERBOSE),
        DEBUG(android.util.Log.DEBUG),
        INFO(android.util.Log.INFO),
        WARN(android.util.Log.WARN),
        ERROR(android.util.Log.ERROR),
        SEVERE(android.util.Log.ASSERT);

        final int priority;

        Level(int priority) {
            this.priority = priority;
        }
    }

    private static final Map<String, Log> logs = new TreeMap<>();

    public static final Log main = get("main", true);
    private static final Log api = get("api", true);

    public final String name;
    public boolean enabled;

    private Log(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public static Log get(String name) {
        return get(name, false);
    }

    private static Log get(String name, boolean enabled) {
        synchronized (logs) {
            Log log = logs.get(name);
            if (log == null) {
                log = new Log(name, enabled);
                logs.put(name, log);
            }
            return log;
        }
    }

    public static Log getLog(String name) {
        return get(name);
    }

    public static Log getLogger(String name) {
        return get(name);
    }

    /** The names of all logs made so far, sorted. */
    public static List<String> getNames() {
        synchronized (logs) {
            return new ArrayList<>(logs.keySet());
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Logs on the log that traces the calls of the API library. */
    public static void logApi(Level level, String format, Object... args) {
        api.log(level, format, args);
    }

    /** Shows the first <code>visible</code> characters of a secret and masks the rest. */
    public static String mask(int visible, String secret) {
        if (secret == null || secret.length() <= visible) {
            return secret;
        }
        StringBuilder sb = new StringBuilder(secret.length());
        sb.append(secret, 0, visible);
        for (int i = visible; i < secret.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }

    public void log(Level level, String format, Object... args) {
        if (level.priority < android.util.Log.WARN && !enabled) {
            return;
        }
        android.util.Log.println(level.priority, name, Format.format(format, args));
    }

    public void log(String format, Object... args) {
        log(Level.DEBUG, format, args);
    }

    public void logf(String format, Object... args) {
        log(Level.DEBUG, format, args);
    }

    public void verbose(String format, Object... args) {
        log(Level.VERBOSE, format, args);
    }

    public void debug(String format, Object... args) {
        log(Level.DEBUG, format, args);
    }

    public void d(String format, Object... args) {
        log(Level.DEBUG, format, args);
    }

    public void debugFormat(String format, Object... args) {
        log(Level.DEBUG, format, args);
    }

    public void info(String format, Object... args) {
        log(Level.INFO, format, args);
    }

    public void notice(String format, Object... args) {
        log(Level.INFO, format, args);
    }

    public void warn(String format, Object... args) {
        log(Level.WARN, format, args);
    }

    public void warning(String format, Object... args) {
        log(Level.WARN, format, args);
    }

    public void w(String format, Object... args) {
        log(Level.WARN, format, args);
    }

    public void error(String format, Object... args) {
        log(Level.ERROR, format, args);
    }

    public void severe(String format, Object... args) {
        log(Level.SEVERE, format, args);
    }

    public void critical(String format, Object... args) {
        log(Level.SEVERE, format, args);
    }

    public void fatal(String format, Object... args) {
        log(Level.SEVERE, format, args);
    }
}
