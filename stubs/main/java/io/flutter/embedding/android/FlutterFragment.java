// Stand-in for the Flutter embedding's FlutterFragment: shows a cached engine's Dart UI in a
// FlutterView and passes the host activity's events to that engine: resume to its lifecycle
// channel, back presses and memory pressure to Dart, the rest to its activity control surface.
package io.flutter.embedding.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.DartSide;

/**
 * Arguments hold only an engine id, and each callback looks the engine up again in
 * FlutterEngineCache, so it must stay cached under that id from view creation to view destruction.
 */
public class FlutterFragment extends Fragment {
    private static final String ARG_CACHED_ENGINE_ID = "cached_engine_id";

    public static class CachedEngineFragmentBuilder {
        private final String engineId;

        CachedEngineFragmentBuilder(String engineId) {
            this.engineId = engineId;
        }

        @SuppressWarnings("unchecked")
        public <T extends FlutterFragment> T build() {
            FlutterFragment fragment = new FlutterFragment();
            Bundle arguments = new Bundle();
            arguments.putString(ARG_CACHED_ENGINE_ID, engineId);
            fragment.setArguments(arguments);
            return (T) fragment;
        }
    }

    public static CachedEngineFragmentBuilder withCachedEngine(String engineId) {
        return new CachedEngineFragmentBuilder(engineId);
    }

    private FlutterView flutterView;

    /** The cached engine this fragment was built for. */
    public FlutterEngine getFlutterEngine() {
        // An uncached id gives null here and a later NullPointerException, where Flutter's
        // fragment throws IllegalStateException instead.
        return FlutterEngineCache.getInstance().get(requireArguments().getString(ARG_CACHED_ENGINE_ID));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        flutterView = new FlutterView(inflater.getContext());
        flutterView.attachToFlutterEngine(getFlutterEngine());
        getFlutterEngine().getActivityControlSurface().attachToActivity(requireActivity(), getLifecycle());
        return flutterView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getFlutterEngine().getActivityControlSurface().detachFromActivity();
        flutterView.detachFromFlutterEngine();
    }

    public void onPostResume() {
        getFlutterEngine().getLifecycleChannel().appIsResumed();
    }

    public void onNewIntent(Intent intent) {
        getFlutterEngine().getActivityControlSurface().onNewIntent(intent);
    }

    public void onBackPressed() {
        DartSide.deliver("flutter/navigation", "popRoute", null);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        getFlutterEngine().getActivityControlSurface()
                .onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onUserLeaveHint() {
        getFlutterEngine().getActivityControlSurface().onUserLeaveHint();
    }

    public void onTrimMemory(int level) {
        DartSide.deliver("flutter/system", "memoryPressure", level);
    }
}
