/*
 * Turns each emitted object, cast to RemoteFileWatcher, into a pair of its file name and whatever
 * readContent returns, which may be null.
 */
package flipboard.service;

import android.util.Pair;

import rx.functions.Func1;

public final class ConfigSourceFilter implements Func1<Object, Pair<String, byte[]>> {
    final RemoteFileWatcher watcher;

    public ConfigSourceFilter(RemoteFileWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public Pair<String, byte[]> call(Object wat) {
        RemoteFileWatcher watf = (RemoteFileWatcher) wat;
        return new Pair<String, byte[]>(watf.fileName, watf.readContent());
    }
}
