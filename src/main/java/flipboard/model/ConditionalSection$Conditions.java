package flipboard.model;

import flipboard.json.JsonBean;

import java.util.List;

public class ConditionalSection$Conditions extends JsonBean {

    public List<String> manufacturers;
    public List<String> devices;
    public List<String> brands;
    public List<String> locales;

}
