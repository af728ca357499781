package flipboard.toolbox.usage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation class for social card.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface UsageEvent$SocialCardNavFrom {
}
