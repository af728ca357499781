/*
 * Stores request log entries as individual JSON files in a cache subdirectory and reads them back.
 * The static initializer prepares the directory once. addLog writes one file per entry and then
 * trims the directory to the fifty most recently modified files. getLogs deserializes every file
 * currently present.
 */
package flipboard.io;

import flipboard.app.FlipboardApplication;
import flipboard.json.JsonUtils;
import flipboard.model.RequestLogEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class RequestLogStore {
    private static final File requestLogDir = new File(FlipboardApplication.instance.getCacheDir(), "requestLogs");

    static {
        // If a plain file occupies the directory's path, it is deleted first so that mkdirs can
        // create the directory.
        if (requestLogDir.isFile()) {
            requestLogDir.delete(); // a plain file is standing where the directory belongs.
        }
        requestLogDir.mkdirs();
    }

    /**
     * Add a new log entry to the store.
     */
    public static void addLog(RequestLogEntry entry) {
        // The current-millis suffix keeps two entries with the same startTimeUTC from landing on
        // the same file name.
        String logFileName = entry.startTimeUTC + "-" + System.currentTimeMillis() + ".json";
        File logFile = new File(requestLogDir, logFileName);
        logFile.delete();
        JsonUtils.writeJson(entry, logFile);
        File[] logFiles = requestLogDir.listFiles();
        // Above fifty files, sort oldest first by lastModified and delete the excess; for example,
        // 53 files leads to the three oldest being deleted.
        if (logFiles != null && logFiles.length > 50) {
            int logsToDelete = logFiles.length - 50;
            Arrays.sort(logFiles, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });

            for (int i = 0; i < logsToDelete; i++) {
                logFiles[i].delete();
            }
        }
    }

    public static List<RequestLogEntry> getLogs() {
        File[] logFiles = requestLogDir.listFiles();
        List<RequestLogEntry> logs = new ArrayList<>(logFiles != null ? logFiles.length : 0);
        // A null listing yields an empty list. Entries come back in listFiles order, which is
        // unspecified, and whatever fromJsonFile returns for each file is added.
        for (File logFile : logFiles != null ? logFiles : new File[0]) {
            RequestLogEntry log = JsonUtils.fromJsonFile(logFile, RequestLogEntry.class);
            logs.add(log);
        }

        return logs;
    }
}
