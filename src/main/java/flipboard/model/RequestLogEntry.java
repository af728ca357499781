/*
 * Records one network request for a log: its method, target, timing, sizes, status and parsed
 * response. The static URL test classifies requests as API calls. clear returns an entry to its
 * empty state so the same object can be refilled for another request.
 */
package flipboard.model;

import flipboard.json.JsonBean;

import java.io.ByteArrayOutputStream;

public class RequestLogEntry extends JsonBean {
    public String flJobId;
    public String httpMethod;
    public long postBodySizeBytes;
    public boolean finished;
    public int statusCode;
    public long timeTakenMillis;
    public long responseSizeBytes;
    public FLObject response;
    /**
     * Marked transient, so Java serialization skips it; it accumulates the response body bytes
     * while the request is in flight.
     */
    public transient ByteArrayOutputStream receivedBytesStream;
    public String url;
    public long startTimeUTC;


    public boolean isFlipboardApiRequest() {
        return isFlipboardApiRequest(url);
    }

    /**
     * Requires the host text and rejects three substrings, so the CDN, issue-tracker and
     * static-content paths on that domain all return false; a null url also returns false.
     */
    public static boolean isFlipboardApiRequest(String url) {
        return url != null && url.contains("flipboard.com") &&
                !url.contains("cdn.flipboard.com") &&
                !url.contains("jira.flipboard.com") &&
                !url.contains("flipboard.com/v1/static");
    }

    /**
     * Resets all eleven fields to their defaults, including the transient stream, so nothing from
     * a previous request leaks into reuse.
     */
    public void clear() {
        startTimeUTC = 0;
        url = null;
        timeTakenMillis = 0;
        statusCode = 0;
        postBodySizeBytes = 0;
        flJobId = null;
        httpMethod = null;
        finished = false;
        responseSizeBytes = 0;
        response = null;
        receivedBytesStream = null;
    }
}
