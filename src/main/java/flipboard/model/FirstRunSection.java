package flipboard.model;

import flipboard.json.JsonBean;

public class FirstRunSection extends JsonBean {
    public String title;
    public String description;
    public String remoteid;
    public String feedType;
    public String imageURL;
    public String selectedImageName;
    public String maskImageName;
    public boolean selectedIfNoCategoryPicker; /* Should the section show as selected if the user completely skips category picker? */
    public String position;
    public boolean preselected;
}
