/*
 * Wraps one socket.io socket together with the MessageStore built on it, so sending and receiving
 * share a single connection.
 */
package client;

import com.github.nkzawa.socketio.client.Socket;

import messaging.MessageStore;

/**
 * The app's connection to the game server: commands go out on the socket, and the events it pushes
 * reach the callbacks registered in {@link #messageStore}.
 */
public final class ApiClient {
    public final Socket socket;
    public final MessageStore messageStore;

    public ApiClient(Socket socket) {
        this.socket = socket;
        // Built on the same socket, so each ApiClient has its own store and a store never serves
        // two sockets.
        this.messageStore = new MessageStore(socket);
    }

    /**
     * Sends a command with its arguments, each as one argument of the socket event.
     */
    public void send(String command, Object... args) {
        socket.emit(command, args);
    }

    public boolean isConnected() {
        return socket.connected();
    }
}
