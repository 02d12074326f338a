/*
 * Collects a payload in memory for Session.send, which reads the command and getData. Call getData
 * before cleanup: after cleanup, writer() returns null and getData throws NullPointerException.
 */
package app.battle;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A command byte and its payload, written through writer().
 */
public class Message {
    public final byte command;
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private DataOutputStream writer = new DataOutputStream(buffer);

    public Message(byte command) {
        this.command = command;
    }

    public DataOutputStream writer() {
        return writer;
    }

    public byte[] getData() {
        return buffer.toByteArray();
    }

    public void cleanup() {
        try {
            writer.close();
        } catch (IOException e) {
            // nothing left to release
        }
        writer = null;
        buffer = null;
    }
}
