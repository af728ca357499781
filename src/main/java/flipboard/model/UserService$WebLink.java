package flipboard.model;

import flipboard.json.JsonBean;

public class UserService$WebLink extends JsonBean {
    public String title;
    public String url;
}
