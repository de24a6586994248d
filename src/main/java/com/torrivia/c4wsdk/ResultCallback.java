/*
 * Each ApiTask request reports through exactly one of these two methods.
 */
package com.torrivia.c4wsdk;

public interface ResultCallback {
    void onSuccess(ApiResponse response);

    void onError(ApiError error);
}
