/*
 * Mapper in DetailActivityClosure18's chain that, once the current detail page finishes loading,
 * discards the emitted value and emits the section's current item list instead.
 */
package flipboard.activities;

import flipboard.service.Section;
import rx.functions.Func1;

final class DetailActivity$18$1 implements Func1 {
    final DetailActivityClosure18 parent;
    final Section section;

    DetailActivity$18$1(DetailActivityClosure18 parent, Section section) {
        this.parent = parent;
        this.section = section;
    }

    @Override
    public final Object call(Object object) {
        return this.section.items;
    }
}
