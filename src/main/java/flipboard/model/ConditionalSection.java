/*
 * Pairs a first-run section with device and locale condition lists; index defaults to -1 when the
 * JSON does not supply one.
 */
package flipboard.model;

import flipboard.json.JsonBean;
import java.util.List;

public class ConditionalSection extends JsonBean {

    public FirstRunSection section;
    public ConditionalSection.Conditions conditions;
    public int index = -1;

    public static class Conditions extends JsonBean {

        public List<String> manufacturers;
        public List<String> devices;
        public List<String> brands;
        public List<String> locales;

    }
}
