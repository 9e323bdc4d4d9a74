// Stand-in for the Android host that starts the app (the README's start command runs it with
// -Dlauncher.script=<file>): Robolectric creates GameApplication and MainActivity as Android would,
// the launcher starts each activity the app asks for, and plays the script, one action a line, for
// the Dart side, the engine, the user and the servers. It prints what the app sends out: calls to
// Dart, activities started and finished with their results, toasts, popups and dialogs, engine
// commands and configs (servers print their own). Leading `saved` lines are what Dart saved on an
// earlier run: the application is created lazily, so they are written before GameApplication reads them.
// Its name is outside surefire's default includes, so `mvn test` does not run it.
package com.jj.arcade.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jj.arcade.MainActivity;
import com.jj.arcade.stubs.servers.StandInServers;
import com.jj.arcade.stubs.shadows.ShadowJNIUtil;

import io.flutter.plugin.common.DartSide;

import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The one test, play, writes the leading saved lines as preferences, creates the app and launches
 * MainActivity, then runs each later script line through act followed by settle, printing any
 * throwable against its line number. The stack list is the back stack with the front activity
 * last. windows maps each root view already seen to the line printed for it, or null for an
 * activity's own window, so observe reports only changes. Dart messages and engine commands call
 * observe before printing, so toasts and windows shown before them print first.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class Launcher {
    private Application app;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<View, String> windows = new LinkedHashMap<>();
    private final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    private int toastsSeen;

    @Test
    public void play() throws Exception {
        String script = System.getProperty("launcher.script", "");
        if (script.isEmpty()) {
            print("[error] no script: run with -Dlauncher.script=<file>");
            return;
        }
        List<String> lines = Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8);
        // Robolectric reports every broadcast's receivers on stderr; the launcher leaves that out.
        System.setErr(new PrintStream(System.err, true) {
            @Override
            public PrintStream format(String format, Object... args) {
                return format.startsWith("Intent = %s; Matching wrappers") ? this : super.format(format, args);
            }
        });
        StandInServers.start();
        int first = 0;
        StringBuilder saved = new StringBuilder();
        for (; first < lines.size(); first++) {
            String line = lines.get(first).trim();
            if (line.startsWith("saved ")) {
                print("> " + line);
                String[] pair = line.split("\\s+", 3);
                saved.append("<string name=\"").append(TextUtils.htmlEncode(pair[1])).append("\">")
                        .append(TextUtils.htmlEncode(pair.length > 2 ? pair[2] : "")).append("</string>\n");
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                break;
            }
        }
        // Where the Dart side's shared_preferences keeps its values, before Android creates the app.
        if (saved.length() > 0) {
            Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.jj.arcade-dataDir")
                    .resolve("shared_prefs/FlutterSharedPreferences.xml");
            Files.createDirectories(prefs.getParent());
            Files.write(prefs, ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n" + saved
                    + "</map>\n").getBytes(StandardCharsets.UTF_8));
        }
        app = RuntimeEnvironment.getApplication();
        DartSide.addListener(message -> {
            observe();
            print(message.channel.startsWith("flutter/") ? "[" + message.channel + "] " + message.method
                    : (message.channel.equals(MainActivity.CHANNEL) ? "[dart] " : "[dart@" + message.channel + "] ")
                    + message.method + " " + message.arguments);
        });
        ShadowJNIUtil.setCommandListener(command -> {
            observe();
            print("[engine] " + command);
        });
        app.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        settle();
        for (int i = first; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            print("> " + line);
            try {
                act(line);
                settle();
            } catch (Throwable e) {
                print("[error] line " + (i + 1) + ": " + describe(e));
            }
        }
        quiesce();
        print("[launcher] end of script");
    }

    private void act(String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        String[] args = rest.split("\\s+", 2);
        String more = args.length > 1 ? args[1] : "";
        String verb = words[0].startsWith("dart@") ? "dart@" : words[0];
        switch (verb) {
            case "dart":
            case "dart@":
                String channel = verb.equals("dart") ? MainActivity.CHANNEL : words[0].substring(5);
                DartSide.Reply reply = DartSide.callApp(channel, args[0],
                        more.isEmpty() ? null : plain(new JSONTokener(more).nextValue()));
                if (reply != null) {
                    print("[reply] " + reply);
                }
                break;
            case "engine":
                if (!ShadowJNIUtil.fire(args[0], more)) {
                    print("[error] the app subscribed no engine callback");
                }
                break;
            case "memory":
                ShadowJNIUtil.setMemory(Integer.parseInt(args[0]), Integer.parseInt(more.trim()));
                break;
            case "init":
                ShadowJNIUtil.setInitialized(true);
                break;
            case "tap":
                tap(args[0], more.isEmpty() ? 1 : Integer.parseInt(more.trim()));
                break;
            case "back":
                back();
                break;
            case "start":
                start(args[0], more.isEmpty() ? new JSONObject() : new JSONObject(more));
                break;
            case "grant":
            case "deny":
                permission(verb.equals("grant"), rest);
                break;
            case "wait":
                // Looper time moves 100 ms per step while only 10 ms really pass, so "wait 2" runs
                // 20 steps: two seconds of posted work in about 0.2 s, quicker than a device would
                // run it.
                for (long step = Math.round(Double.parseDouble(rest) * 10); step > 0; step--) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(10);
                    settle();
                }
                quiesce();
                break;
            case "saved":
                print("[error] saved lines go first: GameApplication has read the preferences");
                break;
            case "reply":
                String[] reply3 = rest.split("\\s+", 3);
                StandInServers.reply(reply3[0], Integer.parseInt(reply3[1]), reply3.length > 2 ? reply3[2] : "");
                break;
            default:
                print("[error] unknown action: " + line);
        }
    }

    /** Runs what is due on the main looper, starts the activities asked for, ends the finished. */
    private void settle() {
        // Unlike Android, the loop gives up after 50 rounds, so activities an app keeps starting
        // or finishing beyond that are left for the next settle.
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            observe();
            Intent intent = shadowOf(app).getNextStartedActivity();
            // Android would show its permission dialog here, but no dialog appears; the request
            // waits until a grant or deny line answers it.
            if (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                print("[permission] asked for " + String.join(", ",
                        intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
                continue;
            } else if (intent != null) {
                launch(intent);
                continue;
            }
            ActivityController<? extends Activity> finished = null;
            for (ActivityController<? extends Activity> controller : stack) {
                if (controller.get().isFinishing()) {
                    finished = controller;
                }
            }
            if (finished == null) {
                return;
            }
            close(finished);
        }
    }

    /** Lets background threads (HTTP) finish: runs the main looper until 0.5 s pass quietly. */
    private void quiesce() throws InterruptedException {
        int requests = StandInServers.requests().size();
        for (int i = 0, quiet = 0; i < 100 && quiet < 10; i++) {
            Thread.sleep(50);
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || requests != StandInServers.requests().size();
            requests = StandInServers.requests().size();
            settle();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    private void launch(Intent intent) {
        ComponentName component = intent.resolveActivity(app.getPackageManager());
        print("[activity] started " + (component == null ? intent : component.getClassName()) + " "
                + extras(intent.getExtras()));
        if (component == null) {
            print("[error] no activity of the manifest answers " + intent);
            return;
        }
        // The engine stand-in shows the config file the game is started with.
        String config = intent.getStringExtra("CONFIGFILE");
        try {
            if (config != null) {
                print("[engine] config " + String.join(", ", Files.readAllLines(Paths.get(config), StandardCharsets.UTF_8)));
            }
        } catch (IOException e) {
            print("[error] the engine cannot read its config: " + e);
        }
        ActivityController<? extends Activity> front = front();
        if (front != null) {
            front.pause();
        }
        ActivityController<? extends Activity> controller = null;
        try {
            controller = Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent);
            stack.add(controller);
            controller.setup();
        } catch (Throwable e) {
            // A throwing activity is dropped and the previous one resumed, so the script goes on,
            // whereas on Android the uncaught exception would end the app's process.
            print("[error] " + component.getShortClassName() + " did not start: " + describe(e));
            stack.remove(controller);
            if (front != null) {
                front.resume();
            }
            return;
        }
        if (front != null) {
            front.stop();
        }
    }

    private void close(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        boolean top = controller == front();
        stack.remove(controller);
        int resultCode = shadowOf(activity).getResultCode();
        Intent result = shadowOf(activity).getResultIntent();
        print("[activity] finished " + activity.getClass().getName() + (result == null && resultCode == Activity.RESULT_CANCELED
                ? "" : " result " + resultCode + " " + extras(result == null ? null : result.getExtras())));
        if (top) {
            controller.pause();
            if (front() != null) {
                front().restart().resume();
            }
            controller.stop();
        }
        controller.destroy();
        // As Android does when an activity is destroyed: its windows (floating views, dialogs) go.
        WindowManagerGlobal.getInstance().closeAll(activity.getActivityToken(), activity.getClass().getName(), "Activity");
    }

    private ActivityController<? extends Activity> front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Prints new toasts and the windows (popups, dialogs, floating views) shown or closed. */
    private void observe() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Toast toast = toasts.get(toastsSeen);
            View view = toast.getView();
            StringJoiner texts = new StringJoiner(" ");
            texts(view, texts);
            print("[toast] " + (view == null ? ReflectionHelpers.getField(Shadow.extract(toast), "text") : texts));
        }
        List<View> now = WindowManagerGlobal.getInstance().getWindowViews();
        for (Iterator<Map.Entry<View, String>> it = windows.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<View, String> window = it.next();
            if (!now.contains(window.getKey())) {
                it.remove();
                if (window.getValue() != null) {
                    print(window.getValue().replaceFirst("] ", "] closed: "));
                }
            }
        }
        for (View root : now) {
            if (!windows.containsKey(root)) {
                String shown = isActivityWindow(root) ? null : "[" + kind(root) + "] " + describe(root);
                windows.put(root, shown);
                if (shown != null) {
                    print(shown);
                }
            }
        }
    }

    private boolean isActivityWindow(View root) {
        for (ActivityController<? extends Activity> controller : stack) {
            if (controller.get().getWindow().peekDecorView() == root) {
                return true;
            }
        }
        return false;
    }

    private static Dialog dialogOf(View root) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getWindow() != null && dialog.getWindow().peekDecorView() == root) {
                return dialog;
            }
        }
        return null;
    }

    private static String kind(View root) {
        if (dialogOf(root) != null) {
            return "dialog";
        }
        int type = ((WindowManager.LayoutParams) root.getLayoutParams()).type;
        return type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW
                ? "popup" : "window";
    }

    /** The shown views with a text, a content description, or an app id on a leaf or a clickable view. */
    private String describe(View root) {
        StringJoiner items = new StringJoiner(", ");
        describe(root, items);
        return items.toString();
    }

    private void describe(View view, StringJoiner items) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        CharSequence description = view.getContentDescription();
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            Set<String> texts = new LinkedHashSet<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                texts.add(describe(list.getChildAt(i)));
            }
            texts.remove("");
            items.add((id == null ? "list" : id) + " [" + (list.getAdapter() == null ? 0 : list.getAdapter().getItemCount()) + " items"
                    + (texts.isEmpty() ? "" : ": " + String.join(" / ", texts)) + "]");
            return;
        }
        if ((text != null && text.length() > 0) || (description != null && description.length() > 0)
                || (id != null && (view.getId() >>> 24) == 0x7f && (!(view instanceof ViewGroup) || view.isClickable()))) {
            items.add((id == null ? "" : id) + (text != null && text.length() > 0 ? " \"" + text + "\"" : "")
                    + (description != null && description.length() > 0 ? " (" + description + ")" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), items);
            }
        }
    }

    private static void texts(View view, StringJoiner texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private String idName(View view) {
        try {
            return view.getId() <= 0 ? null : app.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The windows a touch or key can reach, the top first; of the activities only the front one. */
    private List<View> reachableWindows() {
        List<View> roots = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Windows of activities behind the front, such as their dialogs, stay reachable here,
            // whereas Android hides an activity's windows once it is stopped.
            if (root.getVisibility() == View.VISIBLE && (!isActivityWindow(root)
                    || (front() != null && front().get().getWindow().peekDecorView() == root))) {
                roots.add(0, root);
            }
        }
        return roots;
    }

    /** Taps the n-th shown view with that id name (else that text or content description). */
    private void tap(String name, int n) {
        List<View> found = new ArrayList<>();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        for (int pass = id == 0 ? 1 : 0; pass < 2 && found.isEmpty(); pass++) {
            for (View root : reachableWindows()) {
                find(root, pass == 0 ? id : 0, name, found);
            }
        }
        if (found.size() < n) {
            print("[error] no shown view " + name + (n > 1 ? " " + n : "") + " in front");
            return;
        }
        // As touch dispatch does: a view that does not take clicks passes the touch to its parent.
        View target = found.get(n - 1);
        while (target != null && !target.isClickable() && !target.hasOnClickListeners()) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        if (target == null || !target.isEnabled()) {
            print("[tap] " + name + " takes no click");
            return;
        }
        // performClick runs the click handling without touch events, so touch listeners and
        // pressed states never see this tap as they would on a device.
        target.performClick();
    }

    private static void find(View view, int id, String name, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (id != 0 ? view.getId() == id : (view instanceof TextView && name.contentEquals(((TextView) view).getText()))
                || (view.getContentDescription() != null && name.contentEquals(view.getContentDescription()))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, name, found);
            }
        }
    }

    /** The back key: to the top dialog or focusable popup, else to the front activity. */
    private void back() {
        for (View root : reachableWindows()) {
            Dialog dialog = dialogOf(root);
            if (dialog != null && dialog.isShowing()) {
                // The dialog's onBackPressed is called directly, so a key listener set on the
                // dialog does not see this back press, unlike a back key event from Android.
                dialog.onBackPressed();
                return;
            }
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            if (kind(root).equals("popup") && (params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return;
            }
        }
        if (front() != null) {
            // Calling onBackPressed directly skips dispatchKeyEvent and onKeyDown, so an activity
            // that handles the back key there does not see it as it would on Android.
            front().get().onBackPressed();
        }
    }

    /** Starts an activity of the manifest (its class name, or the end of it) with JSON extras. */
    private void start(String name, JSONObject extras) throws Exception {
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo activity : activities) {
            if (activity.name.equals(name) || activity.name.endsWith("." + name)) {
                app.startActivity(new Intent().setClassName(app, activity.name)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(bundle(extras)));
                return;
            }
        }
        print("[error] no activity " + name + " in the manifest");
    }

    /** JSON to extras: numbers with a fraction as float, objects as a Bundle; "key:class" as Gson makes it. */
    private static Bundle bundle(JSONObject json) throws Exception {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (key.contains(":")) {
                Class<?> type = Class.forName(key.substring(key.indexOf(':') + 1));
                bundle.putSerializable(key.substring(0, key.indexOf(':')), (Serializable) new Gson().fromJson(value.toString(), type));
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                bundle.putFloat(key, ((Number) value).floatValue());
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof JSONObject) {
                bundle.putBundle(key, bundle((JSONObject) value));
            } else {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }

    /** Grants or denies a permission, and answers the front activity's pending request for it. */
    private void permission(boolean grant, String permission) {
        if (grant) {
            shadowOf(app).grantPermissions(permission);
        } else {
            shadowOf(app).denyPermissions(permission);
        }
        Activity activity = front() == null ? null : front().get();
        ShadowActivity.PermissionsRequest request = activity == null ? null : shadowOf(activity).getLastRequestedPermission();
        // Android answers a request only once the user has responded to every permission in it.
        // Here the first grant or deny of any listed permission answers it, the other permissions
        // by their current state, and the answered set keeps each request to one answer.
        if (request != null && List.of(request.requestedPermissions).contains(permission) && answered.add(request)) {
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    /** JSON as Dart's standard codec hands it over: maps, lists, numbers, strings, null. */
    private static Object plain(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(plain(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    private static String extras(Bundle bundle) {
        StringJoiner items = new StringJoiner(", ", "{", "}");
        for (String key : bundle == null ? new TreeSet<String>() : new TreeSet<>(bundle.keySet())) {
            Object value = bundle.get(key);
            items.add(key + "=" + (value instanceof Bundle ? extras((Bundle) value) : value));
        }
        return items.toString();
    }

    /** The root cause, and where in the app's code it was thrown. */
    private static String describe(Throwable e) {
        while (e.getCause() != null && e.getCause() != e) {
            e = e.getCause();
        }
        for (StackTraceElement frame : e.getStackTrace()) {
            String type = frame.getClassName();
            if ((type.startsWith("com.jj.arcade.") && !type.startsWith("com.jj.arcade.stubs.")) || type.startsWith("com.zallalio.")) {
                return e + " at " + frame;
            }
        }
        return e.toString();
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
