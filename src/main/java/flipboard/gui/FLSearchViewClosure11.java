/*
 * Captures an input kind and its argument array when built and, when run, passes both unchanged to
 * the search view's handleInput, so that call can be deferred.
 */
package flipboard.gui;

final class FLSearchViewClosure11 implements Runnable {
    final FLSearchView searchView;
    final FLSearchView.Input input;
    final Object[] args;

    FLSearchViewClosure11(FLSearchView searchView, FLSearchView.Input input, Object[] args) {
        this.searchView = searchView;
        this.input = input;
        this.args = args;
    }

    @Override
    public final void run() {
        this.searchView.handleInput(this.input, this.args);
    }
}
