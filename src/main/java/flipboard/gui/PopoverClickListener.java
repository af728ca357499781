package flipboard.gui;

/**
 * Listener for taps on the anchor area of a {@link PopoverWindow}.
 */
public interface PopoverClickListener {
    /**
     * Called after the popover has been dismissed by the tap.
     */
    public void onClick();

}
