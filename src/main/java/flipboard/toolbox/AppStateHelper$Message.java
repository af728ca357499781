/*
 * The app state transitions that observers of AppStateHelper are sent.
 */
package flipboard.toolbox;

public enum AppStateHelper$Message {
	BACKGROUNDED, FOREGROUNDED
}
