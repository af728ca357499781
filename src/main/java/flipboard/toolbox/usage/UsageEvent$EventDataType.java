package flipboard.toolbox.usage;

public enum UsageEvent$EventDataType {
    /**
     * Values for the type event data key.
     */
    first_flip,
    also_flipped,
    public_mag,
    private_mag
}
