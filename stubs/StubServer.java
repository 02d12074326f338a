// Stand-in for the game server, which is not part of this project: it accepts the game's
// connections on the port given as its argument, reads each frame (command byte, unsigned short
// payload length, payload) and prints it as it arrives. It answers nothing.
// Run: java stubs/StubServer.java 5555

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class StubServer {
    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
        System.out.println("listening on " + server.getLocalPort());
        for (int client = 1; ; client++) {
            Socket socket = server.accept();
            int id = client;
            new Thread(() -> read(id, socket)).start();
        }
    }

    private static void read(int client, Socket socket) {
        System.out.println("client " + client + " connected from " + socket.getRemoteSocketAddress());
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            while (true) {
                int command = in.readUnsignedByte();
                byte[] payload = new byte[in.readUnsignedShort()];
                in.readFully(payload);
                StringBuilder hex = new StringBuilder();
                for (byte b : payload) {
                    hex.append(String.format(" %02x", b));
                }
                System.out.println("client " + client + ": command " + command + " payload [" + hex.toString().trim() + "]");
            }
        } catch (EOFException e) {
            System.out.println("client " + client + " closed");
        } catch (IOException e) {
            System.out.println("client " + client + ": " + e);
        }
    }
}
