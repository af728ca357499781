package flipboard.model;

import flipboard.json.JsonBean;

import java.util.List;

/**
 * services.json: the services the user can connect and the services of the items.
 */
public class ConfigServices extends JsonBean {
    public List<ConfigService> services;
    public List<ConfigService> readLaterServices;
    public List<ConfigService> itemServices;
}
