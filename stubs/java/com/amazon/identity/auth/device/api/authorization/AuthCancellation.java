// Stand-in for Login with Amazon's AuthCancellation (see README).
package com.amazon.identity.auth.device.api.authorization;

public class AuthCancellation {
}
