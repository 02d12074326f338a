package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The one connection to the game server. connection is null until it is open.
 */
public class Network implements Runnable {
	public static final byte ACTOR_INFO = 34;
	public static final byte RESPAWN = 41;
	private static Network instance;
	public Session connection;
	private String url;

	public static Network getInstance() {
		if (Network.instance == null) {
			Network.instance = new Network();
		}
		return Network.instance;
	}

	/**
	 * Opens the connection off the calling thread.
	 */
	public void connect(final String url) {
		this.url = url;
		new Thread(this).start();
	}

	public void run() {
		try {
			this.connection = new Session((StreamConnection) Connector.open(this.url));
		} catch (final IOException e) {
			System.out.println("No connection to " + this.url + ": " + e);
		}
	}

	public void close() {
		if (this.connection != null) {
			this.connection.close();
			this.connection = null;
		}
	}

	public void requestActorInfo(final int id) {
		final Message msg = new Message(Network.ACTOR_INFO);
		try {
			msg.writer().writeInt(id);
			this.connection.send(msg);
		} catch (final Exception ex) {
			// send failures are ignored
		}
		msg.cleanup();
	}

	public void requestRespawn() {
		final Message msg = new Message(Network.RESPAWN);
		try {
			this.connection.send(msg);
		} catch (final Exception ex) {
			// send failures are ignored
		}
		msg.cleanup();
	}
}
