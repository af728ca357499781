/*
 * Type token that records the full generic type CopyOnWriteArrayList<StoredCookie>, so the stored
 * cookie list is read back with StoredCookie elements.
 */
package flipboard.io;

import flipboard.json.TypeToken;

import java.util.concurrent.CopyOnWriteArrayList;

final class PersistentCookieStore$1 extends TypeToken<CopyOnWriteArrayList<StoredCookie>> {
    final PersistentCookieStore cookieStore;

    PersistentCookieStore$1(PersistentCookieStore cookieStore) {
        super();
        this.cookieStore = cookieStore;
    }
}
