package flipboard.model;

/**
 * A model that keeps the JSON fields it does not map, so that writing it back loses none of them.
 */
public interface PreserveUnknownElements {
    FLObject getUnknownElements();

    void setUnknownElements(FLObject unknownElements);
}
