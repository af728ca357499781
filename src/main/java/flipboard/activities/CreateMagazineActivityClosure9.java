package flipboard.activities;

import android.util.Pair;

import rx.functions.Func1;

/**
 * Pairs the invite link with the magazine's page URL; without a permalink the invite link stands
 * for the page.
 */
final class CreateMagazineActivityClosure9 implements Func1<Pair<String, String>, Pair<String, String>> {
    final CreateMagazineActivity activity;

    CreateMagazineActivityClosure9(CreateMagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Pair<String, String> call(Pair<String, String> links) {
        return links.second != null ? links : new Pair<>(links.first, links.first);
    }
}
