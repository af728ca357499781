/*
 * Package-private class with no fields and only an empty constructor.
 */
package flipboard.gui.section.component;

final class MagazineGridComponentClosure {
    MagazineGridComponentClosure() {
    }
}
