package flipboard.toolbox.usage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation class for social action navigation source.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface UsageEvent$SocialActionNavFrom {
}
