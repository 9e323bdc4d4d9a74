// Stand-in for the Flutter embedding's FlutterEngine: one Dart isolate with its executor and the
// system channels the app reaches through it. No Dart VM runs; DartSide plays the Dart app.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;
import io.flutter.embedding.engine.systemchannels.LifecycleChannel;
import io.flutter.embedding.engine.systemchannels.PlatformChannel;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final ActivityControlSurface activityControlSurface = new ActivityControlSurface();
    private final PlatformChannel platformChannel = new PlatformChannel();
    private final LifecycleChannel lifecycleChannel = new LifecycleChannel();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public ActivityControlSurface getActivityControlSurface() {
        return activityControlSurface;
    }

    public PlatformChannel getPlatformChannel() {
        return platformChannel;
    }

    public LifecycleChannel getLifecycleChannel() {
        return lifecycleChannel;
    }

    /** Stops the engine's Dart entrypoint; the engine is not used after this. */
    public void destroy() {
        dartExecutor.onDetachedFromJNI();
    }
}
