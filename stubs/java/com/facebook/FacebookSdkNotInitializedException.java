/*
 * Stand-in for the Facebook Android SDK (com.facebook.FacebookSdkNotInitializedException): thrown
 * when the SDK is used before FacebookSdk.sdkInitialize.
 */
package com.facebook;

public class FacebookSdkNotInitializedException extends FacebookException {

    public FacebookSdkNotInitializedException(String message) {
        super(message);
    }
}
