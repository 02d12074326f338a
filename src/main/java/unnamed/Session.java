package unnamed;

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

	public Session(final StreamConnection connection) throws IOException {
		this.connection = connection;
		this.out = connection.openDataOutputStream();
	}

	public synchronized void send(final Message msg) throws IOException {
		final byte[] data = msg.getData();
		this.out.writeByte(msg.command);
		this.out.writeShort(data.length);
		this.out.write(data);
		this.out.flush();
	}

	public void close() {
		try {
			this.out.close();
			this.connection.close();
		} catch (final IOException e) {
			// already closed
		}
	}
}
