package flipboard.toolbox.usage;

public enum UsageEvent$ProductType {
    /**
     * Product reported when create gets no explicit product type.
     */
    android,
    briefing,
    notification
}
