// Stand-in for the Flutter embedding's ActivityControlSurface: the activity an engine's plugins
// are attached to, and the activity events passed to them. No plugins are registered here, so
// nothing handles an event; each one is recorded as a line.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityControlSurface {
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    public void attachToActivity(Activity activity, Lifecycle lifecycle) {
        this.activity = activity;
        events.add("attachToActivity " + activity.getClass().getSimpleName());
    }

    public void detachFromActivity() {
        activity = null;
        events.add("detachFromActivity");
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        events.add("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
        return false;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        events.add("onActivityResult " + requestCode + " " + resultCode + " " + data);
        return false;
    }

    public void onNewIntent(Intent intent) {
        events.add("onNewIntent " + intent);
    }

    public void onUserLeaveHint() {
        events.add("onUserLeaveHint");
    }

    /** The attached activity, or null. */
    public Activity getAttachedActivity() {
        return activity;
    }

    /** Every event passed on, oldest first. */
    public List<String> getEvents() {
        return events;
    }
}
