/*
 * Starts the app once in this JVM without a broker, with the arrival window, ETA table and RSS
 * ticker on and MMSI 257000000, while a local HTTPS server serves the trips, notifications and
 * feed it reads. The tests run in a fixed order against that one PublicationsFrame and build on
 * what earlier ones left. Times in the served data are whole minutes from BASE, so expected values
 * come from the same base. State is read from private fields with TestSupport.field and awaited
 * with waitUntil, since the app fills it on its own threads.
 */
package no.syvelor.client;

import static no.syvelor.client.TestSupport.field;
import static no.syvelor.client.TestSupport.find;
import static no.syvelor.client.TestSupport.sendNmea;
import static no.syvelor.client.TestSupport.serve;
import static no.syvelor.client.TestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bbn.openmap.MapBean;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import no.syvelor.client.entities.AISEntity;
import no.syvelor.client.gui.MapPanel;
import no.syvelor.client.gui.MarqueePanel;
import no.syvelor.client.gui.PublicationsFrame;
import no.syvelor.client.gui.TickerMessage;
import no.syvelor.client.handlers.BackgroundHandler;
import no.syvelor.stub.StandInServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The app started from main without a broker: NMEA on UDP 3501, commands on TCP 3500, trips,
 * notifications and RSS over HTTPS, media download and the keys.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DisplayAppTest {
    static final ByteArrayOutputStream OUT = TestSupport.OUT;
    static final SimpleDateFormat MINUTES = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
    static final long BASE = System.currentTimeMillis() / 60000 * 60000;
    static HttpsServer server;
    static PublicationsFrame frame;

    static String at(long minutesFromBase) {
        // at(-20) is twenty minutes before BASE, at(1) one minute after.
        return MINUTES.format(new Date(BASE + minutesFromBase * 60000));
    }

    /**
     * Builds one stop; an empty string leaves that time element empty, and ActualArrival and
     * EstimatedDeparture are always empty.
     */
    static String stop(String name, String arrival, String estimatedArrival, String departure, String actualDeparture, boolean cancelled) {
        return "<Stop><PublicStopName>" + name + "</PublicStopName><IsStopCancelled>" + cancelled + "</IsStopCancelled>"
                + "<ScheduledArrival>" + arrival + "</ScheduledArrival><EstimatedArrival>" + estimatedArrival + "</EstimatedArrival>"
                + "<ActualArrival></ActualArrival><ScheduledDeparture>" + departure + "</ScheduledDeparture>"
                + "<EstimatedDeparture></EstimatedDeparture><ActualDeparture>" + actualDeparture + "</ActualDeparture></Stop>";
    }

    static String trip(String id, boolean active, String stops) {
        // IsQueued is always the opposite of IsActive, and the line number keeps its surrounding
        // spaces.
        return "<Trip><ServiceName>Ferje</ServiceName><PublicLineNo> B10 </PublicLineNo><ID>" + id + "</ID>"
                + "<IsCancelled>false</IsCancelled><IsActive>" + active + "</IsActive><IsQueued>" + !active + "</IsQueued>"
                + "<IsFinished>false</IsFinished><Stops>" + stops + "</Stops></Trip>";
    }

    @BeforeAll
    static void start() throws Exception {
        server = TestSupport.startHttps();
        // The active trip has left Oslo and arrives at Nesoddtangen within a minute, five minutes
        // late; the queued trip's cancelled stop and first stop are left out, and its later stop
        // is shifted by those five minutes.
        serve("/SyvelorAPI/GetPublicTrasportationTrips", "<Trips>"
                + trip("1-2-3-4-0", true, stop("Oslo", "", "", at(-20), at(-19), false)
                        + stop("Nesoddtangen", at(-4), at(1), "", "", false))
                + trip("1-2-3-5-1", false, stop("Nesoddtangen", "", "", at(10), "", false)
                        + stop("Innstilt brygge", at(20), "", at(21), "", true)
                        + stop("Aker brygge", at(30), "", "", "", false))
                + "</Trips>");
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        String today = rfc822.format(new Date());
        // Two days back, though the variable is named yesterday.
        String yesterday = rfc822.format(new Date(System.currentTimeMillis() - 86400000L * 2));
        serve("/rss", "<rss><channel><title>Nyheter</title>"
                + "<item><title>I dag</title><description>Sol</description><pubDate>" + today + "</pubDate></item>"
                + "<item><title>I forgårs</title><description>Regn</description><pubDate>" + yesterday + "</pubDate></item>"
                + "<item><title>Uten tekst</title><pubDate>" + today + "</pubDate></item></channel></rss>");
        // Three notifications: one for this vessel and valid now, one for another receiver, and
        // one for this vessel that expired an hour ago; only the first reaches the ticker.
        serve("/SyvelorAPI/GetNotifications", "<Notifications>"
                + notification("Kai 2 stengt", "A-B-257000000", at(-60), at(60))
                + notification("Annet fartøy", "A-B-123456789", at(-60), at(60))
                + notification("Utløpt", "A-B-257000000", at(-120), at(-60))
                + "</Notifications>");
        // This MMSI matches the receiver suffix of the first notification and the per-vessel entry
        // in the media config.
        TestSupport.startApp("-outputconsole;true", "-eta;true", "-deaf;true", "-mmsi;257000000", "-token;tok",
                "-environment;localhost", "-ticker;https://localhost/rss", "-tickerlicense;NTB");
        frame = PublicationsFrame.getInstance();
    }

    static String notification(String message, String receiver, String from, String to) {
        return "<Notification><Message>" + message + "</Message><Receiver>" + receiver + "</Receiver><ValidFrom>" + from
                + "</ValidFrom><ValidTo>" + to + "</ValidTo><Service>S</Service></Notification>";
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    static MapBean map() {
        return ((MapPanel) field(frame, "mapLayer")).getMapBean();
    }

    @Test
    @Order(1)
    void startsFullScreenWithMapClockAndTicker() throws Exception {
        assertTrue(frame.isVisible());
        assertTrue(frame.isUndecorated());
        assertEquals(JFrame.MAXIMIZED_BOTH, frame.getExtendedState());
        assertEquals(59.9f, BackgroundHandler.getInstance().lat);
        assertTrue(new File("media").isDirectory());
        assertTrue(find(frame.getContentPane(), MarqueePanel.class).isShowing());
        // The overview map from MapPanel.createMapBean is on screen, so the map was created.
        assertTrue(((MapPanel) field(frame, "mapLayer")).getOverviewMapHandler().getMap().isShowing());
        waitUntil(() -> !((JLabel) field(frame, "dateAndTimeLabel")).getText().isEmpty(), 5000);
    }

    @Test
    @Order(2)
    void ownVesselFromAivdoMovesTheMap() throws Exception {
        // An AIVDM sentence reports another vessel, so it must not become the own ship.
        sendNmea("AIVDM,1,1,,A,13u?etPv2;0n:dDPwUM1U1Cb069D,0");
        Thread.sleep(500);
        assertEquals(null, BackgroundHandler.getInstance().getOwnShip());
        // AIVDO is the own vessel; the last two sentences are parts 1 and 2 of one two-part
        // message.
        sendNmea("AIVDO,1,1,,,13u?etPv2;0n:dDPwUM1U1Cb069D,0",
                "AIVDO,2,1,3,B,55P5TL01VIaAL@7WKO@mBplU@<PDhh000000001S;AJ::4A80?4i@E53,0",
                "AIVDO,2,2,3,B,1@0000000000000,2");
        waitUntil(() -> BackgroundHandler.getInstance().getOwnShip() != null
                && "MT.MITCHELL".equals(BackgroundHandler.getInstance().getOwnShip().getName()), 5000);
        AISEntity own = BackgroundHandler.getInstance().getOwnShip();
        // Latitude is held in 1/10000 of a minute, hence the division by 600000 to compare in
        // degrees.
        assertEquals(57.66, own.getLatitude() / 600000.0, 0.001);
        assertEquals(139, own.getSpeedOverGround());
        // One position report gives one history point, the start of the trail.
        assertEquals(1, BackgroundHandler.getInstance().getPositionHistoryList().size());
        waitUntil(() -> Math.abs(map().getCenter().getY() - 57.66) < 0.001, 5000);
    }

    @Test
    @Order(3)
    void commandPortStartsVideosOnlyFromMedia() throws Exception {
        // clip.mp4 exists under media; the other two names are a path out of media and a file that
        // doesn't exist.
        Files.writeString(Paths.get("media/clip.mp4"), "x");
        command("FIRE_START_CUSTOM_VIDEO#../location.txt");
        command("FIRE_START_CUSTOM_VIDEO#missing.mp4");
        command("FIRE_START_CUSTOM_VIDEO#clip.mp4");
        waitUntil(() -> OUT.toString().contains("Only windows is supported"), 5000);
        // Only one of the three custom requests gets as far as the player step, which prints this
        // line on this platform.
        assertEquals(1, count("Only windows is supported"));
        command("FIRE_START_VIDEO");
        // FIRE_START_VIDEO reaches the same step, bringing the count to two.
        waitUntil(() -> count("Only windows is supported") == 2, 5000);
        assertTrue(OUT.toString().contains("Starting video"));
    }

    static int count(String text) {
        // Counts matches: split with limit -1 keeps trailing empty parts, so n matches give n+1
        // parts, and quote makes the text literal.
        return OUT.toString().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    static void command(String line) throws Exception {
        // One connection per command; closing it after println sends the line and ends the
        // session.
        try (Socket s = new Socket("127.0.0.1", 3500); PrintWriter w = new PrintWriter(s.getOutputStream(), true)) {
            w.println(line);
        }
        Thread.sleep(300);
    }

    @Test
    @Order(4)
    void tripEtasFillTheTableZoomAndOpenTheArrivalWindow() throws Exception {
        JTable table = find(frame.getContentPane(), JTable.class);
        TableModel model = table.getModel();
        // Up to 30 seconds for the app to fetch the trips and fill two rows.
        waitUntil(() -> model.getRowCount() == 2, 30000);
        // Column 1 is 65 percent of widthOfWidget truncated to int: a width of 400 gives 260.
        assertEquals((int) ((int) field(frame, "widthOfWidget") * 0.65f), table.getColumnModel().getColumn(1).getWidth());
        assertEquals("Nesoddtangen", model.getValueAt(0, 1).toString());
        // Nesoddtangen arrives within a minute, so it shows Nå rather than a time.
        assertEquals("Nå", model.getValueAt(0, 0));
        assertEquals("Aker brygge", model.getValueAt(1, 1).toString());
        // Scheduled at +30, plus the five minutes late, gives +35.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(BASE + 35 * 60000)), model.getValueAt(1, 0));
        assertEquals(3907.843f, map().getScale());
        JFrame deaf = field(frame, "deafFrame");
        assertTrue(deaf.isVisible());
        assertEquals("Ankomst Nesoddtangen", ((JLabel) field(frame, "deafText")).getText());
    }

    @Test
    @Order(5)
    void tickerShowsServiceMessagesThenLicenceTitleAndTodaysNews() throws Exception {
        MarqueePanel ticker = find(frame.getContentPane(), MarqueePanel.class);
        waitUntil(() -> !((List<?>) field(ticker, "messages")).isEmpty(), 20000);
        List<String> titles = new ArrayList<>();
        for (TickerMessage m : (List<TickerMessage>) field(ticker, "messages")) {
            titles.add(m.getTitle() + (m.getText() == null ? "" : ": " + m.getText()));
        }
        // The notification comes first under its fixed title, then the licence string, then the
        // channel title and the one item dated today with a description; the two-day-old item and
        // the item without a description are left out.
        assertEquals(List.of("Driftsmelding: Kai 2 stengt", "NTB", "Nyheter", "I dag: Sol"), titles);
    }

    @Test
    @Order(6)
    void mediaDownloadFollowsEtags() throws Exception {
        // Clearing the etag file and the media files makes the first download start from nothing.
        new File("videofilesaudiencesystem.json").delete();
        new File("media/intro.mp4").delete();
        new File("media/logo.png").delete();
        String config = "/api/traffic/assets/video/demo/config.json";
        // The default config has intro.mp4 and logos/logo.png; the entry keyed by this MMSI gives
        // intro.mp4 another URL. The logo's etag is a format slot, so later runs can change it.
        String files = "{\"configs\":{\"default\":{\"files\":[{\"name\":\"intro.mp4\",\"url\":\"https://assets-test.example/f/intro.mp4\",\"etag\":\"i1\"},"
                + "{\"name\":\"logos/logo.png\",\"url\":\"https://assets-test.example/f/logo.png\",\"etag\":\"%s\"}]},"
                + "\"257000000\":{\"files\":[{\"name\":\"intro.mp4\",\"url\":\"https://assets-test.example/f/vessel.mp4\",\"etag\":\"v1\"}]}}}";
        serve(config, String.format(files, "l1"));
        serve("/f/intro.mp4", "default intro");
        serve("/f/vessel.mp4", "vessel intro");
        serve("/f/logo.png", "logo");
        BackgroundHandler.downloadVideoFiles("demo", false);
        // The vessel's intro wins and the default intro URL is never fetched; the logo is saved
        // under media without its logos folder.
        assertEquals("vessel intro", Files.readString(Paths.get("media/intro.mp4")));
        assertEquals("logo", Files.readString(Paths.get("media/logo.png")));
        assertEquals(null, TestSupport.HITS.get("/f/intro.mp4"));
        // The etag file is keyed by the config name, and the JSON writer escapes the slash.
        assertTrue(Files.readString(Paths.get("videofilesaudiencesystem.json")).contains("\"logos\\/logo.png\":\"l1\""));

        BackgroundHandler.downloadVideoFiles("demo", false);
        // A second run with unchanged etags and the files present fetches nothing new: each count
        // stays at 1.
        assertEquals(1, TestSupport.HITS.get("/f/vessel.mp4"));
        assertEquals(1, TestSupport.HITS.get("/f/logo.png"));

        serve(config, String.format(files, "l2"));
        new File("media/intro.mp4").delete();
        // A changed logo etag fetches the logo again, and a deleted file fetches the intro again
        // though its etag is unchanged.
        BackgroundHandler.downloadVideoFiles("demo", false);
        assertEquals(2, TestSupport.HITS.get("/f/vessel.mp4"));
        assertEquals(2, TestSupport.HITS.get("/f/logo.png"));

        // A download cut short leaves no file that would pass for its etag, so it comes again.
        server.createContext("/cut/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[10]);
            exchange.getResponseBody().flush();
            throw new IOException("cut");
        });
        String clip = "{\"configs\":{\"default\":{\"files\":[{\"name\":\"cut.mp4\",\"url\":\"https://assets-test.example/%s/cut.mp4\",\"etag\":\"c1\"}]}}}";
        serve(config, String.format(clip, "cut"));
        // The cut download runs first; the next run, under a new URL with the same etag, must
        // still fetch the file.
        BackgroundHandler.downloadVideoFiles("demo", false);
        serve(config, String.format(clip, "f"));
        serve("/f/cut.mp4", "whole clip");
        BackgroundHandler.downloadVideoFiles("demo", false);
        assertEquals("whole clip", Files.readString(Paths.get("media/cut.mp4")));
    }

    @Test
    @Order(7)
    void ctrlSSavesTheMapViewAndCtrlTWaitsForTheArrivalWindow() throws Exception {
        TestSupport.press(KeyEvent.VK_S);
        // location.txt holds lat#lon#scale, the order these three comparisons read it in.
        String[] saved = Files.readString(Paths.get("location.txt")).split("#");
        assertEquals(map().getCenter().getY(), Double.parseDouble(saved[0]), 1e-9);
        assertEquals(map().getCenter().getX(), Double.parseDouble(saved[1]), 1e-9);
        assertEquals(map().getScale(), Float.parseFloat(saved[2]));

        assertTrue(((JFrame) field(frame, "deafFrame")).isVisible());
        // With the arrival window still open, the T key shows no content and the app only logs
        // why.
        TestSupport.press(KeyEvent.VK_T);
        waitUntil(() -> OUT.toString().contains("Arriving displayed, will not show content"), 5000);
    }

    @Test
    @Order(8)
    void tickerReadsAPlainHttpFeedAndOutlivesAFeedWithoutChannel() throws Exception {
        // Port 0 takes any free port, which is read back below to build the feed URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new StandInServer(Paths.get("../../../stubs/data")));
        http.start();
        MarqueePanel ticker = find(frame.getContentPane(), MarqueePanel.class);
        BackgroundHandler.RSS_URL = "http://127.0.0.1:" + http.getAddress().getPort() + "/rss.xml";
        new Thread(BackgroundHandler.getInstance()::readRSSAndUpdateTicker).start();
        // The plain HTTP feed replaces the ticker messages, so the item from the HTTPS feed
        // disappears.
        waitUntil(() -> ((List<TickerMessage>) field(ticker, "messages")).stream().noneMatch(m -> m.getTitle().equals("I dag")), 15000);

        serve("/nochannel", "<rss/>");
        BackgroundHandler.RSS_URL = "https://localhost/nochannel";
        Thread noChannel = new Thread(BackgroundHandler.getInstance()::readRSSAndUpdateTicker);
        noChannel.start();
        waitUntil(() -> TestSupport.HITS.containsKey("/nochannel"), 15000);
        Thread.sleep(1000);
        // Still running one second after the feed was fetched: a feed without a channel does not
        // end the reader thread.
        assertTrue(noChannel.isAlive());
        http.stop(0);
    }
}
