package flipboard.model;

import flipboard.json.JsonBean;

public class ConditionalSection extends JsonBean {

    public FirstRunSection section;
    public ConditionalSection$Conditions conditions;
    public int index = -1;
}
