package flipboard.toolbox.usage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation class for navigation to search.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface UsageEvent$SearchNavFrom {
}
