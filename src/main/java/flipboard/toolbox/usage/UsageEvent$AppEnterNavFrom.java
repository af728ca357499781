package flipboard.toolbox.usage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation class for navigation enter action.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface UsageEvent$AppEnterNavFrom {
}
