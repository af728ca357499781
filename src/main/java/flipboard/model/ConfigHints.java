/*
 * Data read from hints.json: global caps, then hints with display parameters and condition trees;
 * title and subtitle text goes through FlipboardManager's dynamic string lookup.
 */
package flipboard.model;

import flipboard.json.JsonBean;
import flipboard.service.FlipboardManager;

import java.util.List;

/**
 * hints.json: the hints, each with the target view it points at, and the caps on showing them.
 */
public class ConfigHints extends JsonBean {
    public int hintsPerSessionFrequencyCap;
    /** Seconds. */
    public long hintSeparationTimeInterval;
    public List<Hint> hints;

    public static class Hint extends JsonBean {
        /**
         * TYPE_PULSE is the only type value named here; type is a free string and may hold others.
         */
        public static final String TYPE_PULSE = "pulse";

        public String id;
        public String target;
        public String type;
        public String title;
        public String subtitle;
        public boolean modal;
        public boolean hidePulse;
        public boolean ignoresGlobalCaps;
        /** Seconds. */
        public float presentationDelay;
        /** Seconds. */
        public float duration;
        public float pulseOpacity;
        public float backgroundOpacity;
        public float pulseSize;
        public float bubbleDistance;
        /**
         * Conditions nest: each Condition may hold its own list, so a hint's conditions form a
         * tree.
         */
        public List<Condition> conditions;

        /**
         * Returns the looked-up string for the raw title, not the field itself; subtitle() does
         * the same for subtitle.
         */
        public String title() {
            return FlipboardManager.instance.getDynamicString(title);
        }

        public String subtitle() {
            return FlipboardManager.instance.getDynamicString(subtitle);
        }
    }

    public static class Condition extends JsonBean {
        public String type;
        public String action;
        public String comparison;
        public float value;
        public List<Condition> conditions;
    }
}
