package flipboard.service;

/**
 * Callback interface for calls to get list of sections.
 */
public interface SectionListCallback extends FlapCallback<Object> {
}
