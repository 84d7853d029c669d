// Stand-in for Login with Amazon's ProfileScope (see README).
package com.amazon.identity.auth.device.api.authorization;

public class ProfileScope {
    private ProfileScope() {
    }

    public static ProfileScope profile() {
        return new ProfileScope();
    }
}
