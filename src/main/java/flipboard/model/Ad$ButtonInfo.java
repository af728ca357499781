package flipboard.model;

import flipboard.json.JsonBean;

import java.util.List;

public class Ad$ButtonInfo extends JsonBean {
    public List<Ad$Button> buttons;
    public boolean disable_gradient;
}
