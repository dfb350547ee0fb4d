package no.syvelor.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpsServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import no.syvelor.client.gui.PublicationsFrame;
import no.syvelor.client.handlers.BackgroundHandler;
import no.syvelor.stub.StandInServer;

/**
 * What the display app's tests share: a local HTTPS server on 443 (the fixed host names of the
 * code point here through -Djdk.net.hosts.file), the app started once per JVM, and ways to wait
 * and to look inside the window.
 */
public class TestSupport {
    static final String STORE = "../test-keystore.p12";
    static final String PASSWORD = "changeit";
    static final String HOSTS = "../hosts";

    /** What the app prints, kept beside the console. */
    public static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    /** Path to body; a path with an etag answers 304 to a matching If-None-Match. */
    public static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    public static final Map<String, String> ETAGS = new ConcurrentHashMap<>();
    public static final Map<String, Integer> HITS = new ConcurrentHashMap<>();

    /**
     * A key for localhost and the code's host names, trusted by this JVM, made once per build.
     */
    public static void trustTestKey() throws Exception {
        writeHostsFile();
        if (!new File(STORE).exists()) {
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", STORE,
                    "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD, "-alias", "test", "-keyalg", "RSA",
                    "-dname", "CN=localhost", "-validity", "2",
                    "-ext", "SAN=dns:localhost,dns:assets.example,dns:assets-test.example,dns:software.vendor.example")
                    .inheritIO().start();
            assertTrue(p.waitFor() == 0);
        }
        System.setProperty("javax.net.ssl.trustStore", STORE);
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /**
     * The file -Djdk.net.hosts.file names: the code's host names and this machine's name, which
     * the broker setup looks up, point to loopback.
     */
    static void writeHostsFile() throws Exception {
        String hostName = Files.readString(Paths.get("/proc/sys/kernel/hostname")).trim();
        Files.writeString(Paths.get(HOSTS), "127.0.0.1 localhost assets.example assets-test.example software.vendor.example "
                + hostName + "\n");
    }

    public static HttpsServer startHttps() throws Exception {
        trustTestKey();
        HttpsServer server = StandInServer.https(new InetSocketAddress("127.0.0.1", 443), STORE, PASSWORD);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            HITS.merge(path, 1, Integer::sum);
            byte[] body = FILES.get(path);
            String etag = ETAGS.get(path);
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else if (etag != null && etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                exchange.sendResponseHeaders(304, -1);
            } else {
                if (etag != null) {
                    exchange.getResponseHeaders().add("ETag", etag);
                }
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void serve(String path, String body) {
        FILES.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Starts the app as a user would, once per JVM, with location.txt in place.
     */
    public static void startApp(String... args) throws Exception {
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                OUT.write(b);
                console.write(b);
            }
        }, true));
        Files.writeString(Paths.get("location.txt"), "59.9#10.7#31262.744");
        BackgroundHandler.main(args);
    }

    public static void waitUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "condition not met in time");
            Thread.sleep(100);
        }
    }

    /**
     * Ctrl and the key, through the frame's key binding, on the event thread.
     */
    public static void press(int key) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JComponent root = PublicationsFrame.getInstance().getRootPane();
            Object name = root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(key, InputEvent.CTRL_DOWN_MASK));
            root.getActionMap().get(name).actionPerformed(null);
        });
    }

    public static <T> T find(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The named field of the object, declared in its class or in a superclass.
     */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // looked for in the superclass next
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /**
     * Sends NMEA sentences, each with its checksum, to the app's UDP port.
     */
    public static void sendNmea(String... bodies) throws Exception {
        try (DatagramSocket socket = new DatagramSocket()) {
            for (String body : bodies) {
                int sum = 0;
                for (char ch : body.toCharArray()) {
                    sum ^= ch;
                }
                byte[] data = String.format("!%s*%02X\r\n", body, sum).getBytes(StandardCharsets.US_ASCII);
                socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 3501));
            }
        }
    }
}
