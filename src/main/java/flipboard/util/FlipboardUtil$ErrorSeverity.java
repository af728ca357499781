package flipboard.util;

import com.bugsnag.android.Severity;

public enum FlipboardUtil$ErrorSeverity {
	INFO(Severity.INFO, "info"),

	WARNING(Severity.WARNING, "warning"),

	ERROR(Severity.ERROR, "error");

	final Severity bugSnagseverity;
	private final String sentrySeverity;

	FlipboardUtil$ErrorSeverity(Severity bugSnagSeverity, String sentrySeverity) {
		this.bugSnagseverity = bugSnagSeverity;
		this.sentrySeverity = sentrySeverity;
	}
}
