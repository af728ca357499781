/*
 * JSON-mapped response carrying a list of Ad entries plus a success flag, status code, error
 * message and time.
 */
package flipboard.model;

import flipboard.json.JsonBean;

import java.util.List;

public class FlintObject extends JsonBean {
    public List<Ad> ads;
    public int      code;
    public String   errormessage;
    public boolean  success;
    public long     time;
}
