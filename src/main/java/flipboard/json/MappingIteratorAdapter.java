package flipboard.json;

import com.fasterxml.jackson.databind.MappingIterator;

import java.io.IOException;

/**
 * Decorator that wraps a jackson {@link MappingIterator} in a {@link CloseableIterator}.
 */
public final class MappingIteratorAdapter<T> implements CloseableIterator<T> {
	private final MappingIterator<T> delegate;

	MappingIteratorAdapter(MappingIterator<T> delegate) {
		this.delegate = delegate;
	}

	@Override
	public final boolean hasNext() {
        // Parse errors while advancing are logged and rethrown, so a corrupt
        // stream is not mistaken for the end of iteration.
        boolean hasNext = false;
        try {
            hasNext = delegate.hasNext();
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
        return hasNext;
	}

	@Override
	public final T next() {
        // A failed element comes back as null instead of throwing, so callers may see null items.
        T next = null;
        try {
            next = delegate.next();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return next;
	}

	@Override
	public final void remove() {
		delegate.remove();
	}

	@Override
	public final void close() {
		try {
			delegate.close();
		} catch (IOException e) {
            e.printStackTrace();
		}
	}
}
