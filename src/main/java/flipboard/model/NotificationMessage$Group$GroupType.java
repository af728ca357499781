package flipboard.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-only marker for group type strings; nothing exists at runtime.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface NotificationMessage$Group$GroupType {}
