// Stand-in for the Flutter embedding's PlatformPlugin: applies Dart's system UI requests to an
// activity's window. Dart requests no overlay style here, so both system bars are shown.
package io.flutter.plugin.platform;

import android.app.Activity;
import android.view.View;

import io.flutter.embedding.engine.systemchannels.PlatformChannel;

public class PlatformPlugin {
    private Activity activity;

    public PlatformPlugin(Activity activity, PlatformChannel platformChannel) {
        this.activity = activity;
    }

    public void updateSystemUiOverlays() {
        if (activity != null) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /** Releases the activity; later updates change nothing. */
    public void destroy() {
        activity = null;
    }
}
