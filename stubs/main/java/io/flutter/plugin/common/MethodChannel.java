// Stand-in for the Flutter embedding's MethodChannel: a named channel between the app and Dart.
// The handler is registered with DartSide, which plays Dart; invokeMethod hands the call to it.
package io.flutter.plugin.common;

public class MethodChannel {
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    final BinaryMessenger messenger;
    final String name;
    MethodCallHandler handler;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        this.handler = handler;
        DartSide.register(this);
    }

    public void invokeMethod(String method, Object arguments) {
        DartSide.deliver(name, method, arguments);
    }
}
