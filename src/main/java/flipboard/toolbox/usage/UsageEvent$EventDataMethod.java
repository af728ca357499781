package flipboard.toolbox.usage;

public enum UsageEvent$EventDataMethod {
    /**
     * Values for the method event data key.
     */
    without_caption,
    with_caption
}
