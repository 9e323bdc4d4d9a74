// Stand-in for the Dart app and the Flutter engine's message passing: whoever runs the app plays
// Dart through this class. callApp runs the handler the app set on a channel; every method the
// app invokes, and every message the embedding sends to Dart, is recorded and passed to listeners.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DartSide {
    /** One call or message that reached Dart. */
    public static final class Message {
        public final String channel;
        public final String method;
        public final Object arguments;

        Message(String channel, String method, Object arguments) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
        }

        @Override
        public String toString() {
            return channel + " " + method + " " + arguments;
        }
    }

    /** What the app's handler passed to its Result: "success", "error" or "notImplemented". */
    public static final class Reply {
        public final String kind;
        public final Object value;

        Reply(String kind, Object value) {
            this.kind = kind;
            this.value = value;
        }

        @Override
        public String toString() {
            return kind + " " + value;
        }
    }

    public interface Listener {
        void onMessage(Message message);
    }

    private static final List<MethodChannel> channels = new CopyOnWriteArrayList<>();
    private static final List<Message> received = new CopyOnWriteArrayList<>();
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private DartSide() {
    }

    static void register(MethodChannel channel) {
        channels.removeIf(c -> c.messenger == channel.messenger && c.name.equals(channel.name));
        if (channel.handler != null) {
            channels.add(channel);
        }
    }

    /** Calls the handler most recently set on the named channel of any engine. */
    public static Reply callApp(String channel, String method, Object arguments) {
        return callApp(null, channel, method, arguments);
    }

    /**
     * Calls the handler set on the named channel of the engine whose messenger is given (null: of
     * any engine, the most recent). Returns what the handler answered before it returned, or null.
     */
    public static Reply callApp(BinaryMessenger messenger, String channel, String method, Object arguments) {
        MethodChannel target = null;
        for (MethodChannel c : channels) {
            if (c.name.equals(channel) && (messenger == null || c.messenger == messenger)) {
                target = c;
            }
        }
        if (target == null) {
            throw new IllegalStateException("No handler on channel " + channel);
        }
        final Reply[] reply = new Reply[1];
        target.handler.onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = new Reply("success", result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply[0] = new Reply("error", errorCode + ": " + errorMessage + " " + errorDetails);
            }

            @Override
            public void notImplemented() {
                reply[0] = new Reply("notImplemented", null);
            }
        });
        return reply[0];
    }

    /** Hands a call or message from the app or the embedding to Dart. */
    public static void deliver(String channel, String method, Object arguments) {
        Message message = new Message(channel, method, arguments);
        received.add(message);
        for (Listener listener : listeners) {
            listener.onMessage(message);
        }
    }

    /** Everything that reached Dart since the last clear, oldest first. */
    public static List<Message> received() {
        return new ArrayList<>(received);
    }

    public static void clearReceived() {
        received.clear();
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Forgets every handler, message and listener. */
    public static void reset() {
        channels.clear();
        received.clear();
        listeners.clear();
    }
}
