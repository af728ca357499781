package flipboard.toolbox.usage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept only in source; marks values naming where the topic picker was opened from.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface UsageEvent$TopicPickerNavFrom {
}
