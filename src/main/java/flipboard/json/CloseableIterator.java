package flipboard.json;

import java.util.Iterator;

/**
 * Standard iterator that can also be closed, releasing the underlying JSON stream.
 * Call {@link #close()} when breaking out of an iteration early.
 *
 * @param <T> the type of objects iterated
 */
public interface CloseableIterator<T> extends Iterator<T> {
	/**
	 * Closes the iterator and the resources behind it.
	 */
	void close();
}
