/*
 * Declares an empty final class that defines no constants or methods.
 */
package flipboard.bottomsheet.resources;

public final class SheetAttrs {
}
