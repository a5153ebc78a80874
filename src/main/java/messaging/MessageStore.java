/*
 * Routes socket.io events to one MessageCallback per event name. register stores the callback in
 * listeners and binds a single socket listener for the event. That socket listener looks the
 * callback up again on every event. As a result, replacing or removing a map entry takes effect at
 * once without touching the socket.
 */
package messaging;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The events pushed on a socket connection, each handed to the one callback registered for it.
 * Removing an event's callback from {@link #listeners} silences the event.
 */
public final class MessageStore {
    public interface MessageCallback {
        void onCallback(Object[] args);
    }

    /**
     * A ConcurrentHashMap, because socket listeners read it while other code may be registering or
     * removing callbacks.
     */
    public final Map<String, MessageCallback> listeners = new ConcurrentHashMap<>();

    private final Socket socket;

    public MessageStore(Socket socket) {
        this.socket = socket;
    }

    /**
     * Makes callback the one receiver of the event, in place of any earlier one.
     */
    public void register(final String event, MessageCallback callback) {
        listeners.put(event, callback);
        // off(event) drops every listener bound to the event first, so registering the same event
        // twice still leaves one socket listener and one delivery per event.
        socket.off(event).on(event, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                MessageCallback current = listeners.get(event);
                if (current != null) {
                    current.onCallback(args);
                }
            }
        });
    }
}
