// Stand-in for the Flutter embedding's BinaryMessenger: what a MethodChannel talks through.
// Calls and messages travel through DartSide, so the messenger only identifies the engine.
package io.flutter.plugin.common;

public interface BinaryMessenger {
}
