package flipboard.toolbox.usage;

public enum UsageEvent$InviteTarget {
    /**
     * Only email is available as an invite target.
     */
    email
}
