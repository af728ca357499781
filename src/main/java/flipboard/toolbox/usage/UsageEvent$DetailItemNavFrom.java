package flipboard.toolbox.usage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation class for navigation to a detail item.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface UsageEvent$DetailItemNavFrom {
}
