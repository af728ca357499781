package flipboard.toolbox.usage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation class for navigation to a section.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface UsageEvent$SectionNavFrom {
}
