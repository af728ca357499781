package flipboard.model.flapresponse;

/**
 * Shares the success and error fields of the base response.
 */
public class CheckUsernameResponse extends FlipboardBaseResponse {
    /**
     * Whether the checked username is still available.
     */
    public boolean available;
}
