// Stand-in for the emulator engine's activity: the NativeActivity that runs a game from the
// launch extras (ROM, LIBRETRO, CONFIGFILE). The native engine is played by the test shadow of
// JNIUtil; this activity logs what it runs, shows the loading view, and is the running game that
// the engine finishes when it stops.
package com.jj.arcade.retroactivity;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jj.arcade.flutter.ComponentNativeActivity;

public class RetroActivityCommon extends ComponentNativeActivity {
    private static final String TAG = "RetroActivityCommon";
    private static final long LOADING_MILLIS = 2000;

    private static RetroActivityCommon running;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        running = this;
        Log.i(TAG, "runs " + getIntent().getStringExtra("ROM") + " on "
                + getIntent().getStringExtra("LIBRETRO") + " with " + getIntent().getStringExtra("CONFIGFILE"));
    }

    @Override
    protected void onDestroy() {
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    /** Shows "Loading game" over the game for a moment while the content loads. */
    public void showLoadingGame() {
        final TextView loading = new TextView(this);
        loading.setText("Loading game");
        loading.setGravity(Gravity.CENTER);
        addContentView(loading, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loading.postDelayed(() -> loading.setVisibility(View.GONE), LOADING_MILLIS);
    }

    /** The game activity that is running, or null. */
    public static RetroActivityCommon getRunning() {
        return running;
    }
}
