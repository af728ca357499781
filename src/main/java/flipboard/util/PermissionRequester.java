/*
 * Declares an empty final class with no fields or methods.
 */
package flipboard.util;

public final class PermissionRequester {
}
