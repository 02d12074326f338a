/*
 * Holds one shared connection, opened on a background thread by connect() and wrapped in a
 * Session. Each request method builds a Message, sends it through that Session and always releases
 * the message afterwards. Until the open succeeds, connection is null; a send made then throws,
 * and that exception is dropped like any other send failure.
 */
package app.battle;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The one connection to the game server. connection is null until it is open.
 */
public class Network implements Runnable {
    public static final byte PLAYER_INFO = 34;
    public static final byte RESYNC = 41;
    private static Network instance;
    public Session connection;
    private String url;

    public static Network getInstance() {
        if (instance == null) {
            instance = new Network();
        }
        return instance;
    }

    /** Opens the connection off the calling thread. */
    public void connect(String url) {
        this.url = url;
        new Thread(this).start();
    }

    public void run() {
        try {
            // A failure is only printed, which leaves connection null.
            connection = new Session((StreamConnection) Connector.open(url));
        } catch (IOException e) {
            System.out.println("No connection to " + url + ": " + e);
        }
    }

    public void close() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    public void requestPlayerInfo(int id) {
        Message msg = new Message(PLAYER_INFO);
        try {
            // The payload is the 4-byte id, so the frame sent is 34, length 4, then the id.
            msg.writer().writeInt(id);
            connection.send(msg);
        } catch (Exception ex) {
            // send failures are ignored
        }
        msg.cleanup();
    }

    public void resync() {
        Message msg = new Message(RESYNC);
        try {
            connection.send(msg);
        } catch (Exception ex) {
            // send failures are ignored
        }
        msg.cleanup();
    }
}
