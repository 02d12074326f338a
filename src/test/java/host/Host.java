/*
 * Starts one windowless MicroEmulator device for the whole test run and gives tests hooks around
 * it. These are a shared Properties object that the emulator's getAppProperty reads, a flag set
 * when a MIDlet calls notifyDestroyed, a polling wait, and a local server socket. Server's
 * constructor writes its port into the Server-URL property, so a Server is created before the
 * MIDlet is launched, as GameMidletTest does. device() is synchronized and returns at once after
 * its first call, so every test class can call it from setUp.
 */
package host;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.Assert;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * MicroEmulator's device, set up once per test run with no window, as its Headless starter does.
 */
public final class Host {
    /** The MIDlet attributes, as the suite's manifest would give them. */
    public static final Properties properties = new Properties();
    /** Set when a MIDlet says it is destroyed. */
    public static volatile boolean destroyed;
    /**
     * Non-null once device() has run; this is what turns later device() calls into no-ops.
     */
    private static Common emulator;

    public static synchronized void device() {
        if (emulator != null) {
            return;
        }
        // Backed by MicroEmulator's no-UI display component and its J2SE input, display and font
        // classes. Resources load through Host's class loader, and platformRequest turns down
        // every URL by returning false.
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return Host.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        // getAppProperty answers from properties, so a test can change a MIDlet attribute before
        // launch; notifyDestroyed only raises the flag.
        emulator = new Common(context) {
            public String getAppProperty(String key) {
                return properties.getProperty(key);
            }

            public void notifyDestroyed(MIDletContext midletContext) {
                destroyed = true;
            }
        };
        // Uses the default device.xml bundled with MicroEmulator, the system class loader for
        // MIDlet classes and record stores kept in memory.
        DeviceEntry entry = new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false);
        emulator.initParams(new ArrayList(Arrays.asList("--appclassloader", "system", "--rms", "memory")), entry, J2SEDevice.class);
        // Registers the emulator with MIDletBridge, through which the tests start, pause and
        // destroy MIDlets.
        MIDletBridge.setMicroEmulator(emulator);
    }

    /** Waits up to 5 s for the condition, then asserts it. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms up to 100 times, about 5 s, and stops early once the condition holds;
        // the final check makes a timeout fail the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        Assert.assertTrue(condition.getAsBoolean());
    }

    /** A server socket on this machine that the suite's Server-URL points at. */
    public static final class Server {
        /**
         * Port 0 lets the system pick any free port, which the constructor then publishes.
         */
        private final ServerSocket socket = new ServerSocket(0);
        private DataInputStream in;

        public Server() throws IOException {
            // accept() waits at most 5 s for the MIDlet to connect, then fails with a
            // SocketTimeoutException instead of hanging.
            socket.setSoTimeout(5000);
            properties.setProperty("Server-URL", "socket://localhost:" + socket.getLocalPort());
        }

        public void accept() throws IOException {
            Socket client = socket.accept();
            // Reads from the connected MIDlet also time out after 5 s.
            client.setSoTimeout(5000);
            in = new DataInputStream(client.getInputStream());
        }

        /** Reads frames until one with this command, and returns its payload. */
        public byte[] frame(int command) throws IOException {
            // Each frame is one command byte, an unsigned 16-bit big-endian length, then that many
            // payload bytes. Frames with other commands are read and dropped, so a later call can
            // no longer see them.
            while (true) {
                int c = in.readByte();
                byte[] data = new byte[in.readUnsignedShort()];
                in.readFully(data);
                if (c == command) {
                    return data;
                }
            }
        }

        public void close() throws IOException {
            socket.close();
        }
    }
}
