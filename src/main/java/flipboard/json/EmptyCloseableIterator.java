package flipboard.json;

import com.fasterxml.jackson.databind.util.EmptyIterator;

/**
 * A no-op implementation of a closeable iterator, used when iteration could not be started.
 *
 * @param <T> the type of object
 */
public final class EmptyCloseableIterator<T> extends EmptyIterator<T> implements CloseableIterator<T> {

	/**
	 * Nothing to release, since no stream was ever opened.
	 */
	@Override
	public final void close() {
	}
}
