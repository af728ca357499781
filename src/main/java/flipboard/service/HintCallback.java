/*
 * Marker type with no methods; markHintShown takes one as its optional callback.
 */
package flipboard.service;

public interface HintCallback {
}
