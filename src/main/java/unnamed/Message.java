/*
 * Collects a payload through a data stream into a byte buffer. getData copies the bytes written so
 * far, and cleanup drops both streams.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A command byte and its payload, written through writer().
 */
public class Message {
	public final byte command;
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private DataOutputStream writer = new DataOutputStream(this.buffer);

	public Message(final byte command) {
		this.command = command;
	}

	public DataOutputStream writer() {
		return this.writer;
	}

	public byte[] getData() {
		return this.buffer.toByteArray();
	}

	public void cleanup() {
		try {
			this.writer.close();
		} catch (final IOException e) {
			// nothing left to release
		}
		// After this, writer returns null and getData throws.
		this.writer = null;
		this.buffer = null;
	}
}
