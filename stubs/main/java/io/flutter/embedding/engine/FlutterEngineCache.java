// Stand-in for the Flutter embedding's FlutterEngineCache: engines kept under an id, so a
// fragment can pick up an engine its activity made.
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

public final class FlutterEngineCache {
    private static final FlutterEngineCache instance = new FlutterEngineCache();

    private final Map<String, FlutterEngine> engines = new HashMap<>();

    public static FlutterEngineCache getInstance() {
        return instance;
    }

    public void put(String engineId, FlutterEngine engine) {
        engines.put(engineId, engine);
    }

    public FlutterEngine get(String engineId) {
        return engines.get(engineId);
    }

    public void remove(String engineId) {
        engines.remove(engineId);
    }
}
