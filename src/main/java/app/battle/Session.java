package app.battle;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.StreamConnection;

/**
 * An open connection to the server. Each message is one frame: command byte, payload length
 * (unsigned short), payload.
 */
public class Session {
    private final StreamConnection connection;
    private final DataOutputStream out;

    public Session(StreamConnection connection) throws IOException {
        this.connection = connection;
        out = connection.openDataOutputStream();
    }

    public synchronized void send(Message msg) throws IOException {
        byte[] data = msg.getData();
        out.writeByte(msg.command);
        out.writeShort(data.length);
        out.write(data);
        out.flush();
    }

    public void close() {
        try {
            out.close();
            connection.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
