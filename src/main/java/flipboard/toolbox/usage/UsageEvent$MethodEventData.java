package flipboard.toolbox.usage;

public enum UsageEvent$MethodEventData {
    /**
     * Further values for the method event data key.
     */
    new_user,
    existing_user,
    gift
}
