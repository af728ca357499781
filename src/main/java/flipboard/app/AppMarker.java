/*
 * Empty final class with no fields, constructors beyond the default, or methods.
 */
package flipboard.app;

public final class AppMarker {
}
