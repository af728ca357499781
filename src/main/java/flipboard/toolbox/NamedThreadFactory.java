/*
 * Creates threads named by the prefix, " thread #" and a counter starting at 1, so a prefix "io"
 * gives "io thread #1", then "io thread #2". The atomic counter keeps the numbers distinct across
 * concurrent calls.
 */
package flipboard.toolbox;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger threadNumber;
    final String namePrefix;

    NamedThreadFactory(String threadPoolName) {
        this.namePrefix = threadPoolName;
        this.threadNumber = new AtomicInteger(1);
    }

    @Override
    public final Thread newThread(Runnable r) {
        return new Thread(r, this.namePrefix + " thread #" + this.threadNumber.getAndIncrement());
    }
}
