package flipboard.service;

import flipboard.model.SectionListResult;

/**
 * Callback interface for calls to get list of sections.
 */
public interface SectionListCallback extends FlapCallback<SectionListResult> {
}
