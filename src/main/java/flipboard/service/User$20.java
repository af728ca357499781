/*
 * Orders sections by ascending position; for positions 3 and 5 it returns -2, so the first sorts
 * earlier.
 */
package flipboard.service;

import java.util.Comparator;

final class User$20 implements Comparator {
    final User user;
    
    User$20(User user) {
        super();
        this.user = user;
    }
    
    @Override
    public final int compare(Object first, Object second) {
        return ((Section)first).position - ((Section)second).position;
    }
}
