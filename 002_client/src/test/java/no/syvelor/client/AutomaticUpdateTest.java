/*
 * Runs BackgroundHandler's main in a child JVM whose working directory is update, with its output
 * in out.txt, and checks the jar update over two runs in a fixed order. The first run has no saved
 * etag, so it downloads the served jar into temp and saves the etag; the second run must find the
 * jar unchanged. Both runs use the one HTTPS server and its counters.
 */
package no.syvelor.client;

import static no.syvelor.client.TestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The update check of an app started from main, in a process of its own, since a found update
 * ends that process with a restart.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AutomaticUpdateTest {
    static final String JAR = "/app/dangerousgoods/builds/dpisystem/dpiclient.jar";
    static final Path DIR = Paths.get("update").toAbsolutePath();
    static HttpsServer server;

    @BeforeAll
    static void start() throws Exception {
        server = TestSupport.startHttps();
        TestSupport.serve(JAR, "new build");
        TestSupport.ETAGS.put(JAR, "\"v2\"");
        Files.createDirectories(DIR);
        // Without saved etags, the first run treats the served jar as new.
        Files.deleteIfExists(DIR.resolve("buildsettingsdpisystem.json"));
        Files.writeString(DIR.resolve("location.txt"), "");
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    static Process startApp() throws Exception {
        // The child uses this JVM's class path; the two system properties make it resolve names
        // from TestSupport.HOSTS and trust the certificates in TestSupport.STORE.
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Djdk.net.hosts.file=" + new File(TestSupport.HOSTS).getAbsolutePath(),
                "-Djavax.net.ssl.trustStore=" + new File(TestSupport.STORE).getAbsolutePath(),
                "-Djavax.net.ssl.trustStorePassword=" + TestSupport.PASSWORD,
                "-cp", System.getProperty("java.class.path"),
                "no.syvelor.client.handlers.BackgroundHandler", "-outputconsole;true")
                .directory(DIR.toFile()).redirectErrorStream(true).redirectOutput(DIR.resolve("out.txt").toFile()).start();
    }

    @Test
    @Order(1)
    void newBuildIsDownloadedToTempWithItsEtag() throws Exception {
        Process app = startApp();
        try {
            waitUntil(() -> DIR.resolve("buildsettingsdpisystem.json").toFile().exists(), 60000);
            assertEquals("new build", Files.readString(DIR.resolve("temp/dpiclient.jar")));
            // The served etag keeps its quotes, which the JSON escapes.
            assertEquals("{\"dpiclient.jar\":\"\\\"v2\\\"\"}", Files.readString(DIR.resolve("buildsettingsdpisystem.json")));
            waitUntil(() -> read("out.txt").contains("restarts in 60 seconds"), 5000);
            // The empty location file keeps the map's defaults and stops nothing of the start.
            assertFalse(read("out.txt").contains("Exception in thread \"main\""));
        } finally {
            // The app is killed even when an assertion fails, so no process stays behind writing
            // into update.
            app.destroyForcibly().waitFor();
        }
    }

    @Test
    @Order(2)
    void unchangedBuildIsNotDownloadedAgain() throws Exception {
        Process app = startApp();
        try {
            waitUntil(() -> read("out.txt").contains("All binaries are up to date"), 60000);
            // The jar's count spans both runs, since the server and its counters are shared; temp
            // must not exist after this second run.
            assertEquals(2, TestSupport.HITS.get(JAR));
            assertFalse(DIR.resolve("temp").toFile().exists());
        } finally {
            app.destroyForcibly().waitFor();
        }
    }

    static String read(String name) {
        try {
            return Files.readString(DIR.resolve(name));
        } catch (Exception e) {
            // A missing or unreadable file reads as empty, so polling can start before the app has
            // written out.txt.
            return "";
        }
    }
}
