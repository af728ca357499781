package flipboard.toolbox.usage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation class for signup action.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface UsageEvent$AppSignupNavFrom {
}
