/*
 * Declares an empty final class with no fields or methods.
 */
package flipboard.bottomsheet.config;

public final class BottomSheetAttr {
}
