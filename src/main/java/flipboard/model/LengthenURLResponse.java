package flipboard.model;

import flipboard.json.JsonBean;

/**
 * Response of the URL lengthening call.
 */
public class LengthenURLResponse extends JsonBean {

    public boolean                    success;
    public int                        time;
    public int                        code;
    public LengthenURLResponse$Result result;
}
