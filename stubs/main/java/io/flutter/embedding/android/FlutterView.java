// Stand-in for the Flutter embedding's FlutterView: the view an engine draws Dart's UI into.
// Nothing is drawn here; the view holds the engine it is attached to.
package io.flutter.embedding.android;

import android.content.Context;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterView extends FrameLayout {
    private FlutterEngine flutterEngine;

    public FlutterView(Context context) {
        super(context);
    }

    public void attachToFlutterEngine(FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
    }

    public void detachFromFlutterEngine() {
        flutterEngine = null;
    }

    /** The attached engine, or null. */
    public FlutterEngine getAttachedFlutterEngine() {
        return flutterEngine;
    }
}
