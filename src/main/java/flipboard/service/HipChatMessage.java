package flipboard.service;

/**
 * The body of a message to the chat service of HipChatClient.
 */
public final class HipChatMessage {
    public final String message;

    public HipChatMessage(String message) {
        this.message = message;
    }
}
