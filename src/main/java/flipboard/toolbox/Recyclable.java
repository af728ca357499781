/*
 * RecycleBin calls these from add, even when rejecting the object, and remove.
 */
package flipboard.toolbox;

public interface Recyclable {
    void onAddToBin (RecycleBin reuse);
    void onRemoveFromBin (RecycleBin reuse);
}
