package flipboard.model;

import flipboard.json.JsonBean;

import java.util.List;

public class Ad$HotSpot extends JsonBean {
    public String id;
    public int width;
    public int height;
    public int x;
    public int y;
    public String click_url;
    public String click_value;
    public List<String> click_tracking_urls;
    public String click_url_browser_safe;
    public boolean video_supported;
}
