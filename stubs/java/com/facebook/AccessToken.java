/*
 * Stand-in for the Facebook SDK (com.facebook; sign-in is a host service that cannot be reached here, so every login ends in an error):
 * a login's token and the permissions granted with it.
 */
package com.facebook;

import java.util.Set;

public class AccessToken {
    private final String token;
    private final Set<String> permissions;

    public AccessToken(String token, Set<String> permissions) {
        this.token = token;
        this.permissions = permissions;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
