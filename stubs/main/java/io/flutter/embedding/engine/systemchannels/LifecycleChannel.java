// Stand-in for the Flutter embedding's LifecycleChannel: tells Dart the app's lifecycle state.
// Each state goes to Dart through DartSide on channel "flutter/lifecycle" and is kept as the last.
package io.flutter.embedding.engine.systemchannels;

import io.flutter.plugin.common.DartSide;

public class LifecycleChannel {
    public static final String CHANNEL = "flutter/lifecycle";

    private String lastState;

    public void appIsResumed() {
        send("AppLifecycleState.resumed");
    }

    public void appIsInactive() {
        send("AppLifecycleState.inactive");
    }

    public void appIsPaused() {
        send("AppLifecycleState.paused");
    }

    public void appIsDetached() {
        send("AppLifecycleState.detached");
    }

    private void send(String state) {
        lastState = state;
        DartSide.deliver(CHANNEL, state, null);
    }

    /** The last state sent, or null before any. */
    public String getLastState() {
        return lastState;
    }
}
