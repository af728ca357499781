/*
 * Stand-in for the Facebook SDK (com.facebook; sign-in is a host service that cannot be reached here, so every login ends in an error):
 * an SDK failure.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
