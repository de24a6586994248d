/*
 * Stand-in for the Facebook Android SDK (com.facebook.FacebookException): the SDK's unchecked
 * exception.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
