/*
 * Lets a caller ask an object whether its work is finished.
 */
package flipboard.service;

public interface Finishable {
    public boolean isFinished();
}
