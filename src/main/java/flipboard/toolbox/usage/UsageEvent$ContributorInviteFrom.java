package flipboard.toolbox.usage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept only in source; marks values naming where a contributor invite came from.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface UsageEvent$ContributorInviteFrom {
}
