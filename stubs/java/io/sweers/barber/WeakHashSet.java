/*
 * Stand-in for io.sweers.barber.WeakHashSet (Barber library, not served): a set that holds its
 * elements weakly, so the $$Barbershop classes can remember styled views without keeping them alive.
 */
package io.sweers.barber;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class WeakHashSet<T> {

    private final Set<T> elements = Collections.newSetFromMap(new WeakHashMap<T, Boolean>());

    public boolean add(T element) {
        return elements.add(element);
    }

    public boolean contains(T element) {
        return elements.contains(element);
    }
}
