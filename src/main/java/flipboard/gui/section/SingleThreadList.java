/*
 * Wraps a List and checks, before each delegated call, that the call comes from the thread that
 * constructed the wrapper. In debug builds a call from another thread throws. Otherwise it logs an
 * error, records an unwanted performance usage event, and then carries on with the call. Iterators
 * returned by the wrapper are the underlying list's own, so calls made through them are not
 * checked. subList returns a new wrapper bound to the thread that calls it.
 */
package flipboard.gui.section;

import android.os.Looper;

import flipboard.usage.UsageTracker;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Log;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class SingleThreadList<E> implements List<E> {
    private final List<E> list;
    /**
     * Held weakly so the wrapper doesn't keep a dead thread alive. Once the creator thread has
     * been collected, get() returns null and every later call counts as coming from the wrong
     * thread.
     */
    private final WeakReference<Thread> creatorThread;

    public SingleThreadList(List<E> delegated) {
        this.creatorThread = new WeakReference<Thread>(Thread.currentThread());
        this.list = delegated;
    }

    /**
     * In the event name, colons in the tag become underscores. For example, "ListSingleThread:add
     * object" is recorded as "checkThread_ListSingleThread_add object".
     */
    private void checkThread(String tag) {
        Thread checkThread = this.creatorThread.get();
        Thread currentThread = Thread.currentThread();
        if (currentThread != checkThread) {
            String message = "Called " + tag + " from wrong thread. Current thread = " + currentThread.getName() + ". Main looper thread = " + Looper.getMainLooper().getThread().getName();
            if (FlipboardManager.instance.isDebug) {
                throw new RuntimeException(message);
            } else {
                UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "checkThread_" + tag.replace(":", "_"));
                Log.main.error(message);
            }
        }
    }

    /**
     * Only obtaining the iterator is checked; the iterator's own hasNext, next and remove calls go
     * straight to the underlying list.
     */
    public final Iterator<E> iterator() {
        checkThread("ListSingleThread:iterator");
        return this.list.iterator();
    }

    public final void add(int location, E object) {
        checkThread("ListSingleThread:add int object");
        this.list.add(location, object);
    }

    public final boolean add(E object) {
        checkThread("ListSingleThread:add object");
        return this.list.add(object);
    }

    public final boolean addAll(int location, Collection<? extends E> collection) {
        checkThread("ListSingleThread:addAll");
        return this.list.addAll(location, collection);
    }

    public final boolean addAll(Collection<? extends E> collection) {
        checkThread("ListSingleThread:addAll");
        return this.list.addAll(collection);
    }

    public final void clear() {
        checkThread("ListSingleThread:clear");
        this.list.clear();
    }

    public final boolean contains(Object object) {
        checkThread("ListSingleThread:contains");
        return this.list.contains(object);
    }

    public final boolean containsAll(Collection<?> collection) {
        checkThread("ListSingleThread:containsAll");
        return this.list.containsAll(collection);
    }

    public final E get(int location) {
        checkThread("ListSingleThread:get");
        return this.list.get(location);
    }

    public final int indexOf(Object object) {
        checkThread("ListSingleThread:indexOf");
        return this.list.indexOf(object);
    }

    public final boolean isEmpty() {
        checkThread("ListSingleThread:isEmpty");
        return this.list.isEmpty();
    }

    public final int lastIndexOf(Object object) {
        checkThread("ListSingleThread:lastIndexOf");
        return this.list.lastIndexOf(object);
    }

    /**
     * As with iterator(), calls made through the returned ListIterator are not checked.
     */
    public final ListIterator<E> listIterator() {
        checkThread("ListSingleThread:ListIterator");
        return this.list.listIterator();
    }

    public final ListIterator<E> listIterator(int location) {
        checkThread("ListSingleThread:ListIterator");
        return this.list.listIterator(location);
    }

    public final E remove(int location) {
        checkThread("ListSingleThread:remove int");
        return this.list.remove(location);
    }

    public final boolean remove(Object object) {
        checkThread("ListSingleThread:remove object");
        return this.list.remove(object);
    }

    public final boolean removeAll(Collection<?> collection) {
        checkThread("ListSingleThread:removeAll");
        return this.list.removeAll(collection);
    }

    public final boolean retainAll(Collection<?> collection) {
        checkThread("ListSingleThread:retainAll");
        return this.list.retainAll(collection);
    }

    public final E set(int location, E object) {
        checkThread("ListSingleThread:set");
        return this.list.set(location, object);
    }

    public final int size() {
        checkThread("ListSingleThread:size");
        return this.list.size();
    }

    public final List<E> subList(int start, int end) {
        checkThread("ListSingleThread:subList");
        // The new wrapper records the calling thread as its creator. After a failed check in a
        // non-debug build, that means it is bound to the wrong thread.
        return new SingleThreadList<E>(this.list.subList(start, end));
    }

    public final Object[] toArray() {
        checkThread("ListSingleThread:toArray");
        return this.list.toArray();
    }

    public final <T> T[] toArray(T[] array) {
        checkThread("ListSingleThread:toArray");
        return this.list.toArray(array);
    }
}
