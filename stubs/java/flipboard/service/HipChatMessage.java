/*
 * Stand-in: the body of a message to the chat service of HipChatClient (an outside server).
 */
package flipboard.service;

public final class HipChatMessage {
    public final String message;

    public HipChatMessage(String message) {
        this.message = message;
    }
}
