package no.syvelor.client;

import static no.syvelor.client.TestSupport.field;
import static no.syvelor.client.TestSupport.find;
import static no.syvelor.client.TestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bbn.openmap.MapBean;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import no.syvelor.client.entities.TripStopInformation;
import no.syvelor.client.gui.MapPanel;
import no.syvelor.client.gui.MarqueePanel;
import no.syvelor.client.gui.PublicationsFrame;
import no.syvelor.client.gui.TickerMessage;
import no.syvelor.client.handlers.BackgroundHandler;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import uk.co.caprica.vlcj.player.component.EmbeddedMediaPlayerComponent;

/**
 * The app started from main in broker mode: with no mDNS responder it takes the broker from the
 * arguments, and MQTT messages published to the local broker (mosquitto on 1883, started by the
 * test command) reach the map, the arrival window, the content, the ticker and the table.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BrokerModeTest {
    /**
     * Now rounded down to a whole minute, so times built from it format to exact HH:mm values.
     */
    static final long BASE = System.currentTimeMillis() / 60000 * 60000;
    static HttpsServer server;
    static MqttClient publisher;
    static PublicationsFrame frame;

    @BeforeAll
    static void start() throws Exception {
        server = TestSupport.startHttps();
        // The app runs in this JVM, so the frame and handler singletons read below are the app's
        // own.
        TestSupport.startApp("-outputconsole;true", "-deaf;true", "-brokerenable;true", "-brokeraddress;127.0.0.1", "-brokerport;1883");
        frame = PublicationsFrame.getInstance();
        publisher = new MqttClient("tcp://127.0.0.1:1883", "test-publisher", new MemoryPersistence());
        publisher.connect();
        // Gives the app time to connect and subscribe before the first publish; messages are not
        // retained, so any sent earlier would be lost.
        Thread.sleep(1000);
    }

    @AfterAll
    static void stop() throws Exception {
        publisher.disconnect();
        server.stop(0);
    }

    static void publish(String topic, String payload) throws Exception {
        // QoS 1 and not retained; the pause lets the app handle the message before the caller
        // asserts, which matters where no waitUntil follows.
        publisher.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
        Thread.sleep(300);
    }

    /** What the window shows, read on the event thread, which swaps it. */
    static Component content() {
        Component[] shown = new Component[1];
        try {
            // invokeAndWait blocks until the event thread has read the first child, so the read
            // can't race a content swap.
            SwingUtilities.invokeAndWait(() -> shown[0] = frame.getContentPane().getComponent(0));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return shown[0];
    }

    @Test
    @Order(1)
    void vesselStaticAndLocationFromTheBroker() throws Exception {
        assertTrue(BackgroundHandler.BROKER_ENABLE);
        // A location before any static data leaves the own ship unset, as the next assertion
        // expects.
        publish("sensors/gnss/location", "{\"latitude\":60.39,\"longitude\":5.32,\"heading\":90.0,\"speedOverGround\":12.4}");
        assertNull(BackgroundHandler.getInstance().getOwnShip());
        // The static message names the ship and sets the vessel MMSI; after it, the same location
        // is published again and now lands on the ship.
        publish("oi/vehicle/static", "{\"mmsi\":257000001,\"user\":\"demo\",\"name\":\"FJORD\",\"a\":20,\"b\":30,\"c\":5,\"d\":5}");
        waitUntil(() -> BackgroundHandler.getInstance().getOwnShip() != null, 5000);
        assertEquals("FJORD", BackgroundHandler.getInstance().getOwnShip().getName());
        assertEquals(257000001, BackgroundHandler.MMSI_OF_VESSEL);
        publish("sensors/gnss/location", "{\"latitude\":60.39,\"longitude\":5.32,\"heading\":90.0,\"speedOverGround\":12.4}");
        // The speed 12.4 is stored in tenths as 124, and the payload's heading 90.0 arrives as COG
        // 900.
        waitUntil(() -> BackgroundHandler.getInstance().getOwnShip().getSpeedOverGround() == 124, 5000);
        assertEquals(900, BackgroundHandler.getInstance().getOwnShip().getCOG());
        MapBean map = ((MapPanel) field(frame, "mapLayer")).getMapBean();
        // The map recentres on the ship; its y is the latitude.
        waitUntil(() -> Math.abs(map.getCenter().getY() - 60.39) < 0.001, 5000);
    }

    @Test
    @Order(2)
    void dpiArrivingAndPublicAddressContent() throws Exception {
        JFrame deaf = field(frame, "deafFrame");
        // The Norwegian text is shown, not the English one.
        publish("pe/dpi/arriving", "{\"messages\":{\"no\":\"Ankomst Kai 3\",\"en\":\"Arriving quay 3\"}}");
        waitUntil(deaf::isVisible, 5000);
        assertEquals("Ankomst Kai 3", ((JLabel) field(frame, "deafText")).getText());

        // The first PA after start is skipped; CLEAR_SCREEN then closes the arrival window.
        publish("pe/dpi/pa", "{\"ref\":\"CLEAR_SCREEN\"}");
        // No waitUntil is needed: publish has already paused, and the first PA must leave the
        // window open.
        assertTrue(deaf.isVisible());
        publish("pe/dpi/pa", "{\"ref\":\"CLEAR_SCREEN\"}");
        waitUntil(() -> !deaf.isVisible(), 5000);

        Object background = field(frame, "backroundPanel");
        // A 1 KB file of zeros is enough for the path to exist under media; the player component
        // then replaces the content until the background panel returns.
        Files.write(Paths.get("media/clip.mp4"), new byte[1024]);
        publish("pe/dpi/pa", "{\"ref\":\"INFO\",\"paContent\":[{\"type\":\"VIDEO\",\"scr\":\"media/clip.mp4\",\"duration\":2}]}");
        waitUntil(() -> content() instanceof EmbeddedMediaPlayerComponent, 5000);
        waitUntil(() -> content() == background, 8000);
        // The video's own two seconds end before the next content starts.
        Thread.sleep(2500);

        // The image content is published only once the frame's client field has been set.
        waitUntil(() -> field(frame, "client") != null, 60000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // A real 40 by 30 PNG, served by the test server under /img.png.
        TestSupport.FILES.put("/img.png", png.toByteArray());
        String url = "https://localhost/img.png";
        publish("pe/dpi/pa", "{\"ref\":\"INFO\",\"paContent\":[{\"type\":\"IMAGE\",\"scr\":\"" + url + "\",\"duration\":2}]}");
        waitUntil(() -> content() != background, 8000);
        // The local copy is named by the name-based UUID of the URL's bytes with a .tmp suffix, so
        // the same URL always maps to the same file.
        File copy = new File("tmp/" + UUID.nameUUIDFromBytes(url.getBytes()) + ".tmp");
        assertTrue(copy.exists());
        // The content shown is the local copy's URI, not the remote URL.
        assertTrue(TestSupport.OUT.toString().contains("Showing content " + copy.getAbsoluteFile().toURI()));
        waitUntil(() -> content() == background, 8000);
    }

    @Test
    @Order(3)
    void ctrlTShowsWebContentFor30Seconds() throws Exception {
        Object background = field(frame, "backroundPanel");
        waitUntil(() -> field(frame, "client") != null, 60000);
        TestSupport.press(KeyEvent.VK_T);
        waitUntil(() -> content() != background, 5000);
        waitUntil(() -> content() == background, 35000);

        // The browsers of this and the earlier content are closed with it; one router serves all.
        Object client = field(frame, "client");
        Map<?, ?> browsers = field(client, "browser_");
        waitUntil(browsers::isEmpty, 5000);
        assertEquals(1, ((List<?>) field(client, "msgRouters")).size());
    }

    @Test
    @Order(4)
    void deviationInformationFillsAndEmptyPayloadClearsTheServiceMessages() throws Exception {
        MarqueePanel ticker = find(frame.getContentPane(), MarqueePanel.class);
        // One deviation becomes one ticker message, its heading as the title and marked as a
        // service message.
        publish("ei/deviation_information", "{\"messages\":[{\"heading\":\"Innstilt\",\"body\":\"12:00 er innstilt\"}]}");
        waitUntil(() -> ((List<?>) field(ticker, "messages")).size() == 1, 5000);
        TickerMessage m = (TickerMessage) ((List<?>) field(ticker, "messages")).get(0);
        assertEquals("Innstilt", m.getTitle());
        assertTrue(m.isServiceMessage());
        // An empty payload clears the service messages, seen as the ticker's list emptying.
        publish("ei/deviation_information", "");
        waitUntil(() -> ((List<?>) field(ticker, "messages")).isEmpty(), 5000);
    }

    /**
     * Builds one call of a journey; a null arrival or departure leaves that key out, as for the
     * first and last stops.
     */
    static String call(String name, Long arrival, Long departure) {
        return "{\"journeyPatternPoint\":{\"ref\":\"P-" + name + "\"},\"stopArea\":{\"name\":\"" + name + "\"}"
                + (arrival == null ? "" : ",\"arrival_latestDateTime\":" + arrival)
                + (departure == null ? "" : ",\"departure_earliestDateTime\":" + departure) + "}";
    }

    /**
     * Epoch milliseconds at BASE plus the given minutes: at(33) is 1,980,000 ms after BASE.
     */
    static long at(int minutes) {
        return BASE + minutes * 60000L;
    }

    @Test
    @Order(5)
    void journeyAndExpectedCallFillTheTableUntilSignOffOrEmptyJourney() throws Exception {
        List<TripStopInformation> etaList = field(frame, "etaList");
        // Three calls: Oslo departs at +10, Nesodden arrives at +30 and Lysaker at +50. The
        // expected call is sequence 1, not at a stop, with Oslo seen leaving at +11 and estimates
        // of +33 for Nesodden and +53 for Lysaker.
        publish("oi/current_vehicle_journey/details", "{\"vehicleJourneyRef\":\"J1\",\"calls\":["
                + call("Oslo", null, at(10)) + "," + call("Nesodden", at(30), at(32)) + "," + call("Lysaker", at(50), null) + "]}");
        publish("oi/current_vehicle_journey/expected_call", "{\"vehicleJourneyRef\":\"J1\",\"callSequenceNumber\":1,"
                + "\"atStop\":false,\"estimatedTimeOfArrival\":" + at(33) + ",\"previousCall\":{\"callSequenceNumber\":0,"
                + "\"observedTimeOfDeparture\":" + at(11) + "},\"laterCalls\":[{\"callSequenceNumber\":2,\"estimatedTimeOfArrival\":" + at(53) + "}]}");
        TableModel model = find(frame.getContentPane(), JTable.class).getModel();
        // Two rows for the calls still ahead: the passed Oslo call is not listed, and each row
        // shows the estimate rather than the schedule, +33 and +53.
        waitUntil(() -> model.getRowCount() == 2, 20000);
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        assertEquals("Nesodden", model.getValueAt(0, 1).toString());
        assertEquals(hhmm.format(new Date(at(33))), model.getValueAt(0, 0));
        assertEquals(hhmm.format(new Date(at(53))), model.getValueAt(1, 0));
        // etaList holds the same two entries; Lysaker is flagged last, and Nesodden is not first
        // since Oslo came before it.
        assertTrue(etaList.get(1).isLast());
        assertFalse(etaList.get(0).isFirst());

        // The first sign-off only arms; the second clears. An empty journey clears too.
        publish("di/signoff", "{}");
        assertEquals(2, etaList.size());
        publish("di/signoff", "{}");
        assertTrue(etaList.isEmpty());
        // With the list cleared, an expected call for J1 alone doesn't fill it again.
        publish("oi/current_vehicle_journey/expected_call", "{\"vehicleJourneyRef\":\"J1\",\"callSequenceNumber\":1,\"atStop\":true}");
        assertTrue(etaList.isEmpty());
        publish("oi/current_vehicle_journey/details", "{\"vehicleJourneyRef\":\"J2\",\"calls\":[" + call("Oslo", null, at(10)) + "]}");
        // A new journey J2 with one call at its stop fills one row, and that call is the first of
        // its journey.
        publish("oi/current_vehicle_journey/expected_call", "{\"vehicleJourneyRef\":\"J2\",\"callSequenceNumber\":0,\"atStop\":true}");
        waitUntil(() -> etaList.size() == 1, 5000);
        assertTrue(etaList.get(0).isFirst());
        publish("oi/current_vehicle_journey/details", "");
        assertTrue(etaList.isEmpty());
    }
}
