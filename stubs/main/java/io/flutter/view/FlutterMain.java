// Stand-in for the Flutter embedding's FlutterMain: names where the compiled Dart bundle lives.
// There is no bundle here; the Dart side is played by whoever runs the app (see DartSide).
package io.flutter.view;

public final class FlutterMain {
    private FlutterMain() {
    }

    public static String findAppBundlePath() {
        return "flutter_assets";
    }
}
