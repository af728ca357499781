/*
 * Subclassing fixes List<String> in the class's generic superclass, where a type token can read it
 * at runtime.
 */
package flipboard.gui;

import flipboard.json.TypeToken;

import java.util.List;

final class FLSearchViewClosure9 extends TypeToken<List<String>> {
    final FLSearchView searchView;

    FLSearchViewClosure9(FLSearchView searchView) {
        this.searchView = searchView;
    }
}
