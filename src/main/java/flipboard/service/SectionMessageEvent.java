/*
 * Pairs a section message with the section it concerns; getState returns the message as the
 * event's state.
 */
package flipboard.service;

import flipboard.toolbox.rx.HasState;

/**
 * Event containing a message for a Section
 */
public final class SectionMessageEvent implements HasState<Section.SectionMessage> {

    public final Section.SectionMessage message;
    public final Section section;

    @Override
    public final Section.SectionMessage getState() {
        return message;
    }

    public SectionMessageEvent(Section.SectionMessage message, Section section) {
        this.message = message;
        this.section = section;
    }
}
