/*
 * Callbacks for a network task's waiting state, errors and completion.
 */
package com.ralvatec.lays;

public interface NetworkInterface {
    void showWait(boolean value);
    void onError(String message);
    void onComplete();
}
