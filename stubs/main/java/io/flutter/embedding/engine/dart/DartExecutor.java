// Stand-in for the Flutter embedding's DartExecutor: runs a Dart entrypoint on its engine and is
// the messenger the engine's channels use. Here it records which entrypoint runs and tells DartSide
// (channel "flutter/entrypoint", the function name as the method); the Dart code is played there.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.DartSide;

public class DartExecutor implements BinaryMessenger {
    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }
    }

    private String entrypointFunctionName;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        entrypointFunctionName = dartEntrypoint.dartEntrypointFunctionName;
        DartSide.deliver("flutter/entrypoint", entrypointFunctionName, null);
    }

    /** Called as its engine is destroyed: the entrypoint stops running. */
    public void onDetachedFromJNI() {
        entrypointFunctionName = null;
    }

    /** The function name of the entrypoint that runs, or null before one was executed or after its engine was destroyed. */
    public String getEntrypointFunctionName() {
        return entrypointFunctionName;
    }
}
