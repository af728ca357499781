package flipboard.abtest;

/**
 * Flags set from the experiment groups the user belongs to.
 */
public final class ExperimentFlags {

	/**
	 * Set only when the server assigns group "2" of experiment 78.
	 */
	public static boolean experiment78Enabled = false;

	/**
	 * Mode for experiment 108: 0, 1 or 2.
	 */
	public static int mode108 = 1;


	/**
	 * Package-private: written by Experiments and read through getLimit.
	 */
	static boolean useShortLayout = false;

	/**
	 * Set by shouldShowHintExperiment for groups 1 and 2; group 2 also sets secondHintShown.
	 */
	public static boolean newHintsShown = false;
	public static boolean secondHintShown = false;
}
