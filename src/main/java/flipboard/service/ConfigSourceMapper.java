/*
 * Returns true only for a name/content pair whose content is non-null, so it can drop pairs whose
 * file could not be read.
 */
package flipboard.service;

import android.util.Pair;

import rx.functions.Func1;

public final class ConfigSourceMapper implements Func1<Pair<String, byte[]>, Boolean> {
    final RemoteFileWatcher watcher;

    public ConfigSourceMapper(RemoteFileWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public Boolean call(Pair<String, byte[]> filter) {
        return filter.second != null;
    }
}
