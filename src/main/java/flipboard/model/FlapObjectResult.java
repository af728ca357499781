/*
 * Generic JSON response wrapper holding a typed result with success, time, error code and message
 * fields.
 */
package flipboard.model;

import flipboard.json.JsonBean;

public class FlapObjectResult<T> extends JsonBean {
    public T result;
    public int errorcode;
    public String errormessage;

    public int code;
    public String message;
    public String displaymessage;

    public boolean success;
    public long time;
}
