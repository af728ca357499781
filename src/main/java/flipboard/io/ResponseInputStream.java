/*
 * Wraps a decoded response body to add each byte read to the manager's totalBytes, to retry reads
 * that time out while the manager still reports a connection, and to turn failures while
 * disconnected into NoNetworkException. Construction increments activeConnections, and the first
 * close decrements it. On internal installs the request's log entry is taken from requestLog, gets
 * a copy of every byte read, and on close the bytes are parsed as JSON and the entry is stored.
 * Closing before end of file cancels the call on the client.
 */
package flipboard.io;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.json.CloseableIterator;
import flipboard.json.JsonUtils;
import flipboard.model.FLObject;
import flipboard.model.RequestLogEntry;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Input streams for requests.
 */
final class ResponseInputStream extends FilterInputStream {

    /**
     * Each retried timeout counts as this many milliseconds toward timeoutMs, which caps the
     * number of retries.
     */
    private static final long CONNECTION_READ_TIMEOUT_MS = 20 * 1000L;

    /** Main service instance. */
    final NetworkManager manager;

    /** Original response. */
    final Response response;

    /** Log entry for this stream. */
    final RequestLogEntry logEntry;

    /** Timeout period in milliseconds. */
    final long timeoutMs;

    /** True if this stream has been closed. */
    boolean closed;

    /** True if end of file was reached naturally. */
    boolean endReached;

    /**
     * getResponseStream passes SLOW_REQUEST_MS as timeoutMs.
     */
    ResponseInputStream(NetworkManager manager, Response response, InputStream in, long timeoutMs) {
        super(in);
        this.manager = manager;
        this.response = response;
        this.timeoutMs = timeoutMs;
        manager.activeConnections.incrementAndGet();

        if (FlipboardManager.instance.isInternalInstall) {
            Request requestLogRequest = response.request();
            // When the request carries a tag, the tag is used as the requestLog key in place of
            // the response's own request.
            if (response.request().tag() != null) {
                requestLogRequest = (Request) response.request().tag();
            }
            // Removing the entry means it is attached to one stream only. The entry is null when
            // the request was never logged.
            logEntry = manager.requestLog.remove(requestLogRequest);
        } else {
            logEntry = null;
        }
    }

    @Override
    public final int read() throws IOException {
        // Checked before reading, so a stream on a dropped network fails at once instead of
        // waiting on the socket.
        if (!manager.connected) {
            throw new NetworkManager.NoNetworkException();
        }

        try {
            int count = 0;
            while (true) {
                try {
                    int byteRead = super.read();
                    if (byteRead >= 0) {
                        synchronized (manager) {
                            manager.totalBytes++;
                        }
                        if (logEntry != null) {
                            logEntry.responseSizeBytes++;
                            if (logEntry.receivedBytesStream != null) {
                                logEntry.receivedBytesStream.write(byteRead);
                            }
                        }
                    }
                    // A negative result marks a natural end of file, which close checks before
                    // deciding to cancel the call.
                    if (byteRead < 0) {
                        endReached = true;
                    }
                    return byteRead;
                } catch (SocketTimeoutException e) {
                    // Example with timeoutMs 20000: count 0 gives 0 >= 20000, false, so it
                    // retries. Count 1 gives 20000 >= 20000, so it throws after two attempts. With
                    // 40000 there are three attempts. A lost connection stops retrying at once.
                    if (count * CONNECTION_READ_TIMEOUT_MS >= timeoutMs || !manager.connected) {
                        throw e;
                    }
                    // keep trying, response is slow
                    count++;
                }
            }
        } catch (IOException e) {
            // Any IOException, including a timeout rethrown above, becomes NoNetworkException when
            // the manager reports no connection.
            if (!manager.connected) {
                throw new NetworkManager.NoNetworkException();
            } else {
                throw e;
            }
        }
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        if (!manager.connected) {
            throw new NetworkManager.NoNetworkException();
        }

        try {
            int count = 0;
            while (true) {
                try {
                    int numBytesRead = super.read(buffer, offset, length);
                    // Same accounting and retry rules as the single-byte read. A zero-byte read
                    // adds nothing and does not mark end of file.
                    if (numBytesRead > 0) {
                        synchronized (manager) {
                            manager.totalBytes += numBytesRead;
                        }
                        if (logEntry != null) {
                            logEntry.responseSizeBytes += numBytesRead;
                            if (logEntry.receivedBytesStream != null) {
                                logEntry.receivedBytesStream.write(buffer, offset, numBytesRead);
                            }
                        }
                    }
                    if (numBytesRead < 0) {
                        endReached = true;
                    }
                    return numBytesRead;
                } catch (SocketTimeoutException e) {
                    if (count * CONNECTION_READ_TIMEOUT_MS >= timeoutMs || !manager.connected) {
                        throw e;
                    }
                    // keep trying, response is slow
                    count++;
                }
            }
        } catch (IOException e) {
            if (!manager.connected) {
                throw new NetworkManager.NoNetworkException();
            } else {
                throw e;
            }
        }
    }

    @Override
    public final void close() throws IOException {
        // The flag keeps the counter and the log handling to a single run. super.close and the
        // cancel check below still run on every call.
        if (!closed) {
            manager.activeConnections.decrementAndGet();
            closed = true;
            if (logEntry != null) {
                if (logEntry.receivedBytesStream != null) {
                    try {
                        // updateFeed responses are read with JsonUtils.iterate as a sequence of
                        // FLObject values and collected under "streamed". Running out of memory is
                        // recorded in the entry rather than thrown.
                        if (logEntry.url.contains("updateFeed")) {
                            CloseableIterator<FLObject> markerList = JsonUtils.iterate(logEntry.receivedBytesStream.toByteArray(), FLObject.class);
                            try {
                                List<FLObject> markers = new ArrayList<FLObject>();
                                while(markerList.hasNext()) {
                                    FLObject fl = markerList.next();
                                    markers.add(fl);
                                }
                                logEntry.response = new FLObject();
                                logEntry.response.set("streamed", markers);
                            } catch (OutOfMemoryError exception) {
                                Log.main.error("Out of memory parsing network request response for debugging, %s", exception);
                                exception.printStackTrace();
                                logEntry.response = new FLObject();
                                logEntry.response.set("client-side error", "out of memory while parsing for this log entry");
                            } finally {
                                // The iterator is closed whether collecting succeeded or ran out
                                // of memory.
                                markerList.close();
                            }
                        } else {
                            logEntry.response = JsonUtils.fromJson(logEntry.receivedBytesStream.toByteArray(), FLObject.class);
                        }
                    } catch (Exception e) {
                        // A parse failure stores its message under "client-side error" instead of
                        // making close fail.
                        e.printStackTrace();
                        logEntry.response = new FLObject();
                        logEntry.response.set("client-side error", e.getMessage());
                    } finally {
                        // The captured bytes are dropped on every path, so their memory is
                        // released once parsing is done.
                        logEntry.receivedBytesStream = null;
                    }
                }
                // Marked finished even when no bytes were captured. Only API requests are added to
                // RequestLogStore.
                logEntry.finished = true;
                if (logEntry.isFlipboardApiRequest()) {
                    RequestLogStore.addLog(logEntry);
                }
            }
        }
        try {
            super.close();
            if (!endReached) {
                // still more data left to read if this wasn't end of file
                NetworkManager.LOG.warn("end of file not reached, aborting connection: %s", response.request().urlString());
                // Cancelling the call stops the client from downloading the unread rest of the
                // body.
                manager.client.cancel(response.request());
            }
        } catch (IOException e) {
            if (!manager.connected) {
                throw new NetworkManager.NoNetworkException();
            } else {
                throw e;
            }
        } catch (Throwable weird) {
            // other errors while closing are only logged
            Log.main.debug("%-E", weird);
        }
    }
}
