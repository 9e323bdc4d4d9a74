// Stand-in for the Flutter embedding's PlatformChannel: the channel on which Dart asks the
// platform for system UI changes. The Dart side here asks none, so it carries nothing.
package io.flutter.embedding.engine.systemchannels;

public class PlatformChannel {
}
