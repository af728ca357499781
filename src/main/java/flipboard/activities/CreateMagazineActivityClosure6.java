package flipboard.activities;

import rx.functions.Func1;

/**
 * Lets through only title changes that leave some text.
 */
final class CreateMagazineActivityClosure6 implements Func1<CharSequence, Boolean> {
    final CreateMagazineActivity activity;

    CreateMagazineActivityClosure6(CreateMagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Boolean call(CharSequence text) {
        return text.length() > 0;
    }
}
