package flipboard.toolbox.usage;

public enum UsageEvent$SourceData {
    /**
     * Identifiers describing the source of an item.
     */
    id,
    service_id,
    original_id,
    original_service_id
}
