// Stand-in for Login with Amazon's AuthError (see README): the stand-in never fails, so none is made.
package com.amazon.identity.auth.device;

public class AuthError extends Exception {
}
