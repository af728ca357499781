package flipboard.model;

import flipboard.json.JsonBean;
import flipboard.toolbox.CommonUtils;

/**
 * A cookie stored for a linked service.
 */
public class UserService$Cookie extends JsonBean {
    public String domain;
    public String value;
    public String name;

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        // The 69 offset and 23 multiplier only mix the bits; the hash agrees with equals because
        // both use name, domain and value.
        result = 23 * (69 + result) + (domain != null ? domain.hashCode() : 0);
        result = 23 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object object) {
        // instanceof rejects null, and also accepts subclasses.
        if (object instanceof UserService$Cookie) {
            UserService$Cookie other = (UserService$Cookie) object;
            if (CommonUtils.equal(name, other.name)
                    && CommonUtils.equal(domain, other.domain)
                    && CommonUtils.equal(value, other.value)) {
                return true;
            }
        }

        return false;
    }
}
