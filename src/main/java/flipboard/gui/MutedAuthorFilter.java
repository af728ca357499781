/*
 * Rx predicate that drops a Commentary whose author username matches any entry in the adapter's
 * mutedAuthors list. A comment passes when that list is null or the comment has no username.
 */
package flipboard.gui;

import flipboard.model.Commentary;
import flipboard.model.UserState;

final class MutedAuthorFilter implements rx.functions.Func1 {
    final CommentsAdapter adapter;

    MutedAuthorFilter(CommentsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public Object call(Object o) {
        Commentary commentary = (Commentary) o;

        if (adapter.mutedAuthors != null && commentary.authorUsername != null) {
            for (UserState.MutedAuthor mutedAuthor : adapter.mutedAuthors) {
                if (commentary.authorUsername.equals(mutedAuthor.authorUsername)) {
                    return false;
                }
            }
        }

        return true;
    }
}
