package flipboard.util;

/**
 * Provides the service and view type used for metering, and receives the exit path.
 */
public interface MeteringViewSource {
	/**
	 * View type used for metering.
	 */
	MeteringHelper.MeteringViewUsageType getViewType();

	/**
	 * Receives the path by which the user left the view.
	 */
	void setExitPath(MeteringHelper.ExitPath exitPath);

	String getService();
}
