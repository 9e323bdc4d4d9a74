// Stand-in for the Flutter embedding's FlutterApplication: the app's Application base class.
// Nothing here needs starting before the app's own onCreate, so it is a plain Application.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
