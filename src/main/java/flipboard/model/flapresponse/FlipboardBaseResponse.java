/*
 * Common result fields (success flag, display and error messages, error code, time and code) that
 * the username-check and shortening responses inherit.
 */
package flipboard.model.flapresponse;

import flipboard.json.JsonBean;

public class FlipboardBaseResponse extends JsonBean {
    public boolean success;
    public String displaymessage;
    public String errormessage;

    @SuppressWarnings({"WeakerAccess"})
    public int errorcode;

    @SuppressWarnings("WeakerAccess")
    public long time;

    @SuppressWarnings("WeakerAccess")
    public int code;
}
