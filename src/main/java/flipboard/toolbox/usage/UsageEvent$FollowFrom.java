package flipboard.toolbox.usage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation class for follow method.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface UsageEvent$FollowFrom {
}
