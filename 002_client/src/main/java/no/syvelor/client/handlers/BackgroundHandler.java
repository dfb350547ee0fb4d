/*
 * Runs a vessel passenger-display client: main reads "-name;value" switches into static fields,
 * chooses a data source, and then shows the PublicationsFrame window that every other path feeds.
 * Without a broker, init starts threads that read own-ship AIS sentences over UDP, take video
 * triggers over TCP, and poll HTTPS services for trips, notifications and an RSS feed. With a
 * broker, MQTT callbacks deliver position, vessel statics, deviations and journey calls in place
 * of the AIS and trip threads. The own-ship entity, the track list and the two ticker lists are
 * shared between these threads and callbacks, and each ticker push joins service messages ahead of
 * feed items. The switches have to be set before init runs, because the threads read them while
 * they run.
 */
package no.syvelor.client.handlers;

import com.bbn.openmap.proj.coords.LatLonPoint;
import com.griegconnect.mqtt.MQTTConfig;
import com.griegconnect.mqtt.MQTTConsumer;
import com.griegconnect.mqtt.MQTTEngine;
import com.griegconnect.mqtt.entities.APCSensor;
import com.griegconnect.mqtt.entities.AssignmentAttempt;
import com.griegconnect.mqtt.entities.AssignmentAttemptRejection;
import com.griegconnect.mqtt.entities.CurrentDestinationDisplay;
import com.griegconnect.mqtt.entities.CurrentVehicleJourneyDetails;
import com.griegconnect.mqtt.entities.CurrentVehicleJourneyExpectedCall;
import com.griegconnect.mqtt.entities.DPIArriving;
import com.griegconnect.mqtt.entities.DPIETA;
import com.griegconnect.mqtt.entities.DPIJourney;
import com.griegconnect.mqtt.entities.DPINextStop;
import com.griegconnect.mqtt.entities.DPIPA;
import com.griegconnect.mqtt.entities.DeviationInformation;
import com.griegconnect.mqtt.entities.Door;
import com.griegconnect.mqtt.entities.EIAudio;
import com.griegconnect.mqtt.entities.ExternalDisplay;
import com.griegconnect.mqtt.entities.ExternalSequenceCallBooking;
import com.griegconnect.mqtt.entities.ExternalTripMeta;
import com.griegconnect.mqtt.entities.InternalCurrentConnection;
import com.griegconnect.mqtt.entities.InternalLastVisitedManueverZone;
import com.griegconnect.mqtt.entities.InternalLastVisitedPassengerZone;
import com.griegconnect.mqtt.entities.InternalLeftQuay;
import com.griegconnect.mqtt.entities.InternalPlayAudio;
import com.griegconnect.mqtt.entities.InternalPlayVideo;
import com.griegconnect.mqtt.entities.InternalQuayChange;
import com.griegconnect.mqtt.entities.InternalRunningTotalDistance;
import com.griegconnect.mqtt.entities.InternalSilencePA;
import com.griegconnect.mqtt.entities.InternalTripMeta;
import com.griegconnect.mqtt.entities.InternalVesselStatic;
import com.griegconnect.mqtt.entities.InternalWarningDangerZone;
import com.griegconnect.mqtt.entities.InternalWarningTrase;
import com.griegconnect.mqtt.entities.JourneyCancel;
import com.griegconnect.mqtt.entities.Location;
import com.griegconnect.mqtt.entities.Notification;
import com.griegconnect.mqtt.entities.NotificationLine;
import com.griegconnect.mqtt.entities.SignOff;
import com.griegconnect.mqtt.entities.SignOn;
import com.griegconnect.mqtt.entities.SituationElement;
import com.griegconnect.mqtt.entities.WeatherAtLocation;
import com.griegconnect.mqtt.objects.Call;
import com.griegconnect.mqtt.objects.LaterCall;
import com.griegconnect.mqtt.objects.PAContent;
import com.griegconnect.mqtt.objects.PreviousCall;
import com.griegconnect.mqtt.objects.SituationMessage;

import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import net.posick.mDNS.Lookup;
import net.posick.mDNS.ServiceInstance;

import no.oddstol.javaais.ReportFactory;
import no.oddstol.javaais.ReportListener;
import no.oddstol.javaais.reports.PositionReport;
import no.oddstol.javaais.reports.Report;
import no.oddstol.javaais.reports.StaticVoyageReport;
import no.syvelor.client.entities.AISEntity;
import no.syvelor.client.entities.MediaEntity;
import no.syvelor.client.entities.TripInformation;
import no.syvelor.client.entities.TripStopInformation;
import no.syvelor.client.gui.PublicationsFrame;
import no.syvelor.client.gui.TickerMessage;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Singleton that is both the AIS ReportListener for the ReportFactory created in init and the
 * MQTTConsumer handed to the engine in main. Many consumer callbacks below have empty bodies, so
 * their messages change nothing here. The ones with code update the own-ship entity, the ETA list
 * or the ticker lists, and then pass the result to PublicationsFrame.
 */
public class BackgroundHandler implements ReportListener, MQTTConsumer
{
    /**
     * Created on the first getInstance call. The constructor does nothing, so the threads and
     * listeners only start when main calls init on this instance.
     */
    private static BackgroundHandler theInstance;
    /**
     * TCP port read by startInputListener. Each connection sends one command line that starts a
     * video.
     */
    private static final int INPUT_PORT = 3500;
    /**
     * UDP port read by startNMEAListener. Only sentences containing AIVDO, the own-ship AIS
     * messages, are passed on to the report factory.
     */
    private static final int NMEA_PORT = 3501;
    /**
     * Exact line that plays VIDEO_PATH. The custom form below is a prefix followed by "#" and a
     * file name under media.
     */
    private static final String FIRE_START_VIDEO = "FIRE_START_VIDEO";
    private static final String FIRE_START_CUSTOM_VIDEO = "FIRE_START_CUSTOM_VIDEO";
    public static int SCREEN = 0;
    public static boolean ENABLE_TICKER = false;
    public static boolean ENABLE_DEAF_MODE = false;
    public static boolean ENABLE_ETA = false;
    public static boolean ALWAYS_ON_TOP = false;
    /**
     * Set by -mmsi, by the first own-ship position report when it is still null, or by the first
     * vessel static message, which overwrites it. It filters notifications, selects vessel media
     * in the config and is sent in trip requests.
     */
    public static Integer MMSI_OF_VESSEL = null;
    public static String TOKEN = null;
    public static String USER = null;
    public static String BROKER_ADDRESS = null;
    public static String BROKER_PORT = null;
    public static boolean BROKER_ENABLE = false;
    /**
     * Host name for the HTTPS API calls. When it equals this default, the media download uses the
     * production asset host, and any other value selects the test host.
     */
    public static String ENVIRONMENT = "portal.example";
    public static String RSS_URL = null;
    public static String VIDEO_PATH = "sample.mpg";
    public static String TICKER_LICENSE = null;
    /**
     * Ticker timing values derived from the screen width in main unless a switch overrides them.
     * For a width of 1920, the frequency is 1920 / 60 = 32 and the amount is (int) 4.8 = 4.
     */
    public static int SCROLL_FREQUNCY;
    public static int SCROLL_AMOUNT;
    /**
     * Map from media file name to the etag of the copy on disk. It is loaded once per process from
     * the JSON file named below, or starts empty. It is written back only after at least one file
     * was copied.
     */
    private static JSONObject eTagMapVideoFiles = null;
    private static final String audienceSystemVideoFilesEtagFile = "videofilesaudiencesystem.json";
    public static String VERSION = "2.1.0";
    private AISEntity ais;
    /**
     * Track of own-ship points in degrees. It grows while the reported speed over ground is 5 or
     * more, in tenths of a knot, and is cleared as soon as a slower report comes in.
     */
    private ArrayList<LatLonPoint> positionHistoryList = new ArrayList<>();
    private ReportFactory factory;
    /**
     * Becomes true on the first own-ship static data, from either the AIS or the MQTT path, and
     * stays true. Later statics are then ignored, and locationReceived only accepts positions once
     * it is set.
     */
    private boolean ownDataIsSet = false;
    /**
     * Map centre read from location.txt. The scale below is used when that file has no usable
     * third field.
     */
    public float lat, lon;
    public float scale = 31262.744f;  //Starting scale of the map
    /**
     * sList holds service messages, either notifications or deviation information. tList holds the
     * license line, feed title and today's feed items. Every push builds a new list with sList
     * first and then tList.
     */
    private final ArrayList<TickerMessage> sList = new ArrayList<>();
    private final ArrayList<TickerMessage> tList = new ArrayList<>();

    /**
     * Creates the instance on the first call and returns the same one afterwards. init is not
     * called here, so callers that need the threads must run it, as main does.
     */
    public static BackgroundHandler getInstance()
    {
        if (theInstance == null)
        {
            theInstance = new BackgroundHandler();
        }
        return theInstance;
    }
    
    /**
     * First line must be "lat#lon#scale", e.g. "59.9#10.7#31262.744". A missing file keeps the
     * defaults. A parse error, an empty file or a missing field stops at the failing field, so
     * fields read before it keep their new values.
     */
    private void readScaleAndPositionFile()
    {
        try
        {
            // The relative path resolves against the process working directory, the same place as
            // logfile.txt and the media folder.
            File f = new File("./location.txt");
            if (f.exists())
            {
                System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " Location file exists...");
                try (BufferedReader reader = new BufferedReader(new FileReader(f)))
                {
                    // readLine returns null on an empty file, and the split then throws a
                    // NullPointerException. The RuntimeException catch below takes it.
                    String[] aLine = reader.readLine().split("#");

                    lat = Float.parseFloat(aLine[0]);
                    lon = Float.parseFloat(aLine[1]);
                    scale = Float.parseFloat(aLine[2]);
                }
            } else
            {
                System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " File does not exist");
            }
        } catch (IOException | RuntimeException e)
        {
            e.printStackTrace();
        }
    }

    private BackgroundHandler()
    {
    }

    /**
     * Reads the location file and creates the AIS factory with this object as its listener, so
     * each decoded NMEA line comes back through reportReceived. With a broker, only the ticker
     * thread starts. Without one, four threads start: TCP input, UDP NMEA, trips and ticker. Each
     * condition inside a runnable is checked once when its thread starts, so a thread whose switch
     * is off ends at once.
     */
    private void init()
    {
        readScaleAndPositionFile();
        // A fresh list replaces any earlier one, so a caller that fetched the list before init
        // keeps a different instance.
        positionHistoryList = new ArrayList<>();
        factory = new ReportFactory();
        factory.setReportListener(this);
        if (BROKER_ENABLE)
        {
            Runnable messageUpdateRunnable = () ->
            {
                // Both the RSS URL and the ticker switch are set by the same -ticker switch in
                // main. Without it this thread ends at once and the ticker only gets deviation
                // messages through MQTT.
                if (RSS_URL != null && ENABLE_TICKER)
                {
                    readRSSAndUpdateTicker();
                }
            };
            Thread tickerThread = new Thread(messageUpdateRunnable);
            tickerThread.setName("TickerThread");
            tickerThread.start();
        } else
        {
            Runnable inputListenerRunnable = () ->
            {
                startInputListener();
            };
            // Blocks on accept forever. If the port cannot be bound, the listener logs and ends
            // while the other threads keep running.
            new Thread(inputListenerRunnable).start();
            Runnable nmeaListenerRunnable = () ->
            {
                startNMEAListener();
            };
            new Thread(nmeaListenerRunnable).start();
            Runnable tripUpdateRunnable = () ->
            {
                // With -eta;true this thread polls the trip service every minute. Otherwise it
                // ends and the ETA list only changes through MQTT callbacks.
                if (ENABLE_ETA)
                {
                    readTripsForVessel();
                }
            };
            new Thread(tripUpdateRunnable).start();
            Runnable messageUpdateRunnable = () ->
            {
                if (RSS_URL != null && ENABLE_TICKER)
                {
                    readRSSAndUpdateTicker();
                }
            };
            new Thread(messageUpdateRunnable).start();
        }
    }

    /**
     * Null until the first own-ship AIS report or MQTT vessel static. Callers have to handle that
     * case.
     */
    public AISEntity getOwnShip()
    {
        return ais;
    }

    /**
     * Returns the live list that the report callbacks clear and extend on their own threads. It is
     * not a snapshot.
     */
    public ArrayList<LatLonPoint> getPositionHistoryList()
    {
        return positionHistoryList;
    }

    /**
     * Sends both standard output and standard error to logfile.txt in the working directory,
     * emptying the file on each start because append is false. If the file cannot be created,
     * output stays on the console.
     */
    private static void setSystemOut()
    {
        try
        {
            File out = new File("logfile.txt");

            if (!out.exists())
            {
                if (!out.createNewFile())
                {
                    return;
                }
            }

            FileOutputStream fos = new FileOutputStream(out, false);
            PrintStream printOut = new PrintStream(fos);
            System.setOut(printOut);
            System.setErr(printOut);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Binds the UDP port and reads datagrams forever. The buffer carries over between packets, so
     * one sentence may span several datagrams and one datagram may hold several sentences. An
     * error inside the loop ends the listener after its stack trace is printed. A failure to bind
     * only logs an info line.
     */
    private void startNMEAListener()
    {
        try
        {
            DatagramSocket udpSocket = new DatagramSocket(NMEA_PORT);
            StringBuffer sb = new StringBuffer();

            try
            {
                while (true)
                {
                    // A new 1024-byte array for each packet. receive cuts a longer datagram to
                    // that size, and the rest of that datagram is lost.
                    byte[] data = new byte[1024];
                    DatagramPacket packet = new DatagramPacket(data, data.length);
                    udpSocket.receive(packet);
                    //Support for multi line nmea strings
                    byte[] b = packet.getData();
                    for (int i = 0; i < packet.getLength(); i++)
                    {
                        // Only the received bytes are scanned. Carriage return (13) ends a
                        // sentence, and trim() strips the following line feed.
                        int character = b[i];
                        sb.append((char) character);

                        if (character == 13)
                        {             //Used to read new lines
                            String line = sb.toString().trim();
                            //Only deliver payloads with AIVDO
                            if (line.contains("AIVDO"))
                            {
                                // Passes the full sentence to the factory. Decoded reports come
                                // back through reportReceived as the registered listener.
                                factory.setNMEAData(line);
                            }
                            // Starts the next sentence. Text after the last carriage return in a
                            // packet waits in the buffer for the next datagram.
                            sb = new StringBuffer();
                        }
                    }
                }
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        } catch (Exception e)
        {
            System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " Unable to read from UDP socket");
        }
    }

    /**
     * True when the date falls on the same year and day of year as now in the default time zone.
     * For example, 23:30 yesterday is rejected even though it is only minutes old.
     */
    private boolean isToday(Date aDate)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int year = cal.get(Calendar.YEAR);
        int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
        cal.setTime(aDate);
        if (year == cal.get(Calendar.YEAR))
        {
            if (dayOfYear == cal.get(Calendar.DAY_OF_YEAR))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches the notification XML for the token and keeps the Message text of each entry that is
     * valid now and addressed to this vessel. The receiver must have exactly three dash-separated
     * parts, and the third must equal the MMSI; for example "A-B-257000000" matches MMSI
     * 257000000. Any exception stops the scan, and the messages collected so far are still
     * returned.
     */
    private ArrayList<String> getMessagesForVessel(int mmsi, String token)
    {
        ArrayList<String> messages = new ArrayList<>();
        // Minute precision, read in the default time zone. Entries in other formats throw
        // ParseException, which ends the whole scan.
        SimpleDateFormat sdfHours = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        try
        {
            String urlAsString = "https://" + ENVIRONMENT + "/SyvelorAPI/GetNotifications?token=" + token;
            URL url = new URL(urlAsString);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestProperty("Connection", "Close");
            connection.setDoOutput(true);
            connection.setReadTimeout(10000);
            connection.connect();
            int rCode = connection.getResponseCode();
            if (rCode == HttpURLConnection.HTTP_OK)
            {
                // External general and parameter entities and external DTD loading are switched
                // off, so the parser reads only the response body. The same three settings are
                // used for every XML fetch in this class.
                SAXBuilder builder = new SAXBuilder(false);
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                Document doc = builder.build(connection.getInputStream());
                Element root = doc.getRootElement();
                List notifications = root.getChildren("Notification");

                Date now = new Date(System.currentTimeMillis());
                for (int i = 0; i < notifications.size(); i++)
                {
                    Element notification = (Element) notifications.get(i);
                    String message = notification.getChildText("Message");
                    String receiver = notification.getChildText("Receiver");
                    Date validFrom = sdfHours.parse(notification.getChildText("ValidFrom"));
                    Date validTo = sdfHours.parse(notification.getChildText("ValidTo"));
                    notification.getChildText("Service");
                    // Both bounds are strict, so an entry is not shown at exactly its ValidFrom
                    // minute or at its ValidTo minute.
                    if (now.after(validFrom) && now.before(validTo))
                    {
                        // A receiver with a non-numeric third part throws NumberFormatException
                        // and ends the scan for all remaining entries.
                        if (receiver.split("-").length == 3)
                        {
                            int vesselID = Integer.parseInt(receiver.split("-")[2]);
                            if (vesselID == mmsi)
                            {
                                messages.add(message);
                            }
                        }
                    }
                }

            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            System.err.println("Unable to read own messages!");
        }
        return messages;
    }

    /**
     * Runs forever on the ticker thread. Each round waits 5 s, refreshes sList from notifications
     * when no broker is used, fetches the RSS feed, and then sleeps 900000 ms (15 minutes), so a
     * round takes about 15 min 5 s. A 200 response rebuilds tList and pushes the merged list to
     * the window on the Swing thread. Any exception in a round pushes null instead of a list.
     */
    public void readRSSAndUpdateTicker()
    {
        while (true)
        {
            try
            {
                try
                {
                    Thread.sleep(5000);
                } catch (InterruptedException ex)
                {
                    ex.printStackTrace();
                }
                // With a broker, sList is filled by deviationInformation, so this branch leaves it
                // alone. Without an MMSI there is nothing to filter on.
                if (!BROKER_ENABLE && MMSI_OF_VESSEL != null)
                {
                    // Cleared before the request. If the fetch fails, getMessagesForVessel returns
                    // an empty or partial list, and that is what the next push shows.
                    sList.clear();
                    ArrayList<String> otherMessages = getMessagesForVessel(MMSI_OF_VESSEL, TOKEN);
                    otherMessages.forEach((aMessage) ->
                    {
                        sList.add(new TickerMessage("Driftsmelding", aMessage, null, true));
                    });
                }
                URL url = new URL(RSS_URL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Connection", "Close");
                connection.setDoOutput(true);
                connection.setReadTimeout(10000);
                connection.connect();
                int rCode = connection.getResponseCode();
                // Other status codes leave tList and the window as they were until the next round.
                if (rCode == HttpURLConnection.HTTP_OK)
                {
                    tList.clear();
                    SAXBuilder builder = new SAXBuilder(false);
                    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    Document doc = builder.build(connection.getInputStream());
                    Element root = doc.getRootElement();
                    // Parses RFC 822 style dates such as "Mon, 02 Jan 2023 10:00:00 GMT". The
                    // English locale is needed for the day and month names.
                    DateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
                    // A feed without a channel element throws NullPointerException here. The outer
                    // catch then pushes null.
                    List parent_list = root.getChild("channel").getChildren("item");

                    // Fixed order in tList: the license line first, then the channel title, then
                    // today's items in feed order.
                    if (TICKER_LICENSE != null)
                    {
                        tList.add(new TickerMessage(TICKER_LICENSE, null, null, false));
                    }
                    if (root.getChild("channel").getChildText("title") != null)
                    {
                        tList.add(new TickerMessage(root.getChild("channel").getChildText("title"), null, null, false));
                    }

                    for (int i = 0; i < parent_list.size(); i++)
                    {
                        Element parent = (Element) parent_list.get(i);
                        List<Element> l = parent.getChildren();
                        String urlToImage = null;
                        String title = null;
                        String description = null;
                        String dateAsString = null;
                        // When a child name repeats, the last one wins. getName is the local name,
                        // so a namespaced media content element is matched too, and its url
                        // attribute becomes the image.
                        for (Element e : l)
                        {
                            if (e.getName().equals("content"))
                            {
                                if (e.getAttribute("url") != null)
                                {
                                    urlToImage = e.getAttribute("url").getValue();
                                }

                            } else if (e.getName().equals("pubDate"))
                            {
                                dateAsString = e.getValue();
                            } else if (e.getName().equals("title"))
                            {
                                title = e.getValue();
                            }
                            else if(e.getName().equals("description"))
                            {
                                description = e.getValue();
                            }
                        }

                        // Items without a date, title or description are skipped. Dates that
                        // cannot be parsed only log and skip that item.
                        if (dateAsString != null && title != null && description != null)
                        {
                            try
                            {
                                Date pubDate = formatter.parse(dateAsString);
                                // Only items published today in the local time zone are shown. For
                                // example, a feed read just after midnight drops all items from
                                // the day before.
                                if (isToday(pubDate))
                                {
                                    TickerMessage msg = new TickerMessage(title, description, urlToImage, false);
                                    tList.add(msg);
                                }
                            } catch (ParseException e)
                            {
                                System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " Unable to parse date -> " + dateAsString);
                            }
                        }
                    }
                    // The merged list is built when the Swing thread runs this task, so it reads
                    // the lists as they are then, not as they were when the task was queued.
                    SwingUtilities.invokeLater(() ->
                    {
                        ArrayList<TickerMessage> t = new ArrayList<>();
                        t.addAll(sList);
                        t.addAll(tList);
                        PublicationsFrame.getInstance().tickerMessageReceived(t);
                    });
                }
            } catch (Exception e)
            {
                // null, not an empty list, tells the window that the round failed.
                SwingUtilities.invokeLater(() ->
                {
                    PublicationsFrame.getInstance().tickerMessageReceived(null);
                });
            }
            try
            {
                // Interruption is only printed, and the loop goes on to the next round.
                Thread.sleep(900000);
            } catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Accepts one connection at a time, reads one ISO-8859-1 line and closes it. FIRE_START_VIDEO
     * plays VIDEO_PATH. "FIRE_START_CUSTOM_VIDEO#intro.mp4" plays media/intro.mp4 only if the path
     * stays inside media and the file exists, so "#../x.mp4" is dropped. A line with a second "#"
     * splits into three parts and is ignored. Any exception ends the listener for good.
     */
    private void startInputListener()
    {
        BufferedReader reader;
        Socket request;
        try
        {
            String line;
            ServerSocket server = new ServerSocket(INPUT_PORT);
            while (true)
            {
                request = server.accept();
                reader = new BufferedReader(new InputStreamReader(request.getInputStream(), "ISO-8859-1"));
                line = reader.readLine();
                // equals with a null line is false, and the null check on the next branch covers a
                // client that closed without sending anything.
                if (FIRE_START_VIDEO.equals(line))
                {
                    System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " Starting video");
                    // playVideoInUI is called on this listener thread, and the next connection is
                    // only accepted after it returns.
                    PublicationsFrame.getInstance().playVideoInUI(VIDEO_PATH);
                } else if (line != null && line.startsWith(FIRE_START_CUSTOM_VIDEO))
                {
                    String[] data = line.split("#");
                    if (data.length == 2)
                    {
                        String file = "media/" + data[1];
                        if (isInsideFolder(new File("media"), new File(file)) && new File(file).exists())
                        {
                            PublicationsFrame.getInstance().playVideoInUI(file);
                        }
                    }
                }
                // Closed only after a normal pass. An exception before this point leaves the
                // socket open and ends the loop.
                reader.close();
                request.close();
            }
        } catch (Exception e)
        {
            System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " Unable to listen on socket");
            e.printStackTrace();
        }
    }

    /**
     * Runs forever on the trip thread. Each round waits 5 s, fetches trips for the MMSI and token,
     * builds the list of upcoming stops and passes it to the window, then sleeps 55 s, so a round
     * takes about one minute. Without an MMSI or token, the round only waits. Any exception drops
     * that round and leaves the window showing the previous list.
     */
    public void readTripsForVessel()
    {
        while (true)
        {
            try
            {
                Thread.sleep(5000);
            } catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }
            if (MMSI_OF_VESSEL != null && TOKEN != null)
            {
                try
                {
                    ArrayList<TripStopInformation> theList = new ArrayList<>();
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DAY_OF_YEAR, 1);
                    String requestURL = "https://" + ENVIRONMENT + "/SyvelorAPI/GetPublicTrasportationTrips?mmsi=" + MMSI_OF_VESSEL + "&token=" + TOKEN;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                    URL url = new URL(requestURL);
                    HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                    connection.setReadTimeout(15000);
                    connection.setRequestProperty("Connection", "Close");
                    // The body is only decompressed if the Content-Encoding header value list
                    // contains exactly "gzip". Otherwise it is parsed as plain XML.
                    connection.setRequestProperty("Accept-Encoding", "gzip");
                    connection.setRequestProperty("Content-Encoding", "deflate");
                    connection.setDoOutput(true);
                    connection.connect();
                    int rCode = connection.getResponseCode();

                    if (rCode == HttpURLConnection.HTTP_OK)
                    {

                        boolean useGZip = false;
                        Map<String, List<String>> map = connection.getHeaderFields();
                        for (Map.Entry<String, List<String>> entry : map.entrySet())
                        {
                            // HttpURLConnection reports the status line under a null key, so that
                            // entry is skipped before the key is checked.
                            if (entry.getKey() != null)
                            {
                                //Check if the feed is gzipped
                                if (entry.getKey().contains("Content-Encoding"))
                                {
                                    if (entry.getValue().contains("gzip"))
                                    {
                                        useGZip = true;
                                    }
                                }
                                if (entry.getKey().contains("Content-Length"))
                                {
                                    try
                                    {
                                        double kb = Double.parseDouble(entry.getValue().toString().replace("[", "").replace("]", "").trim());
                                        kb = kb / 1000;
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        SAXBuilder builder = new SAXBuilder(false);
                        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                        Document doc = null;
                        if (useGZip)
                        {
                            doc = builder.build(new GZIPInputStream(connection.getInputStream()));
                        } else
                        {
                            doc = builder.build(connection.getInputStream());
                        }

                        // Delay in ms taken from the last stop of an active trip. If several trips
                        // are active, the last one in the response sets it.
                        Long addInMs = null;

                        Element root = doc.getRootElement();
                        List trips = root.getChildren("Trip");
                        ArrayList<TripInformation> tripList = new ArrayList<>();
                        for (int i = 0; i < trips.size(); i++)
                        {
                            Element aTrip = (Element) trips.get(i);
                            String serviceName = aTrip.getChildText("ServiceName");
                            String publicLineNumber = aTrip.getChildText("PublicLineNo");
                            // The ID has five dash-separated integers: admin code, run, line, trip
                            // and direction, as in "1-2-3-4-0". A shorter or non-numeric ID throws
                            // and aborts the whole response, not just this trip.
                            String[] ids = aTrip.getChildText("ID").split("-");
                            int adminCode = Integer.parseInt(ids[0]);
                            int runNo = Integer.parseInt(ids[1]);
                            int lineNo = Integer.parseInt(ids[2]);
                            int tripNo = Integer.parseInt(ids[3]);
                            int direction = Integer.parseInt(ids[4]);

                            boolean isCancelled = Boolean.parseBoolean(aTrip.getChildText("IsCancelled"));
                            boolean isActive = Boolean.parseBoolean(aTrip.getChildText("IsActive"));
                            boolean isQueued = Boolean.parseBoolean(aTrip.getChildText("IsQueued"));
                            boolean isFinished = Boolean.parseBoolean(aTrip.getChildText("IsFinished"));

                            // Finished trips are left out of both tripList and the ETA list.
                            if (!isFinished)
                            {
                                List stopList = aTrip.getChild("Stops").getChildren("Stop");
                                LinkedList<TripStopInformation> listOfStops = new LinkedList<>();
                                TripInformation ti = new TripInformation("", serviceName, adminCode, runNo, lineNo, direction, tripNo);
                                for (int j = 0; j < stopList.size(); j++)
                                {

                                    Element aStop = (Element) stopList.get(j);
                                    String stopName = aStop.getChildText("PublicStopName");
                                    Long scheduledArrival, scheduledDeparture, estimatedArrival, estimatedDeparture, actualArrival, actualDeparture;
                                    scheduledArrival = null;
                                    scheduledDeparture = null;
                                    estimatedArrival = null;
                                    estimatedDeparture = null;
                                    actualArrival = null;
                                    actualDeparture = null;
                                    boolean isStopCancelled = Boolean.parseBoolean(aStop.getChildText("IsStopCancelled"));
                                    // The first stop gets no arrival times and the last stop gets
                                    // no departure times. A trip with a single stop gets neither,
                                    // so its departure time further down is null.
                                    if (j != 0)
                                    {
                                        // An empty element means no estimate or no actual time
                                        // yet. A missing element returns null from getChildText
                                        // and throws, which ends the round.
                                        if (!aStop.getChildText("EstimatedArrival").trim().isEmpty())
                                        {
                                            estimatedArrival = sdf.parse(aStop.getChildText("EstimatedArrival")).getTime();
                                        }
                                        if (!aStop.getChildText("ActualArrival").trim().isEmpty())
                                        {
                                            actualArrival = sdf.parse(aStop.getChildText("ActualArrival")).getTime();
                                        }
                                        scheduledArrival = sdf.parse(aStop.getChildText("ScheduledArrival")).getTime();
                                    }

                                    if (j != stopList.size() - 1)
                                    {
                                        if (!aStop.getChildText("EstimatedDeparture").trim().isEmpty())
                                        {
                                            estimatedDeparture = sdf.parse(aStop.getChildText("EstimatedDeparture")).getTime();
                                        }
                                        if (!aStop.getChildText("ActualDeparture").trim().isEmpty())
                                        {
                                            actualDeparture = sdf.parse(aStop.getChildText("ActualDeparture")).getTime();
                                        }
                                        scheduledDeparture = sdf.parse(aStop.getChildText("ScheduledDeparture")).getTime();
                                    }

                                    // The stop index is the position in the XML list. Index 0 is
                                    // the starting stop in the checks below.
                                    TripStopInformation tsi = new TripStopInformation(stopName, j);
                                    if (estimatedArrival != null)
                                    {
                                        tsi.setEstimatedArrival(estimatedArrival);
                                    }
                                    if (estimatedDeparture != null)
                                    {
                                        tsi.setDeparture(estimatedDeparture);
                                    }
                                    if (scheduledDeparture != null)
                                    {
                                        tsi.setScheduledDeparture(scheduledDeparture);
                                    }
                                    if (scheduledArrival != null)
                                    {
                                        tsi.setScheduledArrival(scheduledArrival);
                                    }
                                    if (actualDeparture != null)
                                    {
                                        tsi.setActualDeparture(actualDeparture);
                                    }
                                    if (actualArrival != null)
                                    {
                                        tsi.setActualArrival(actualArrival);
                                    }

                                    tsi.setCancelled(isStopCancelled);
                                    tsi.setTrip(ti);
                                    listOfStops.add(tsi);
                                    //Add next stop to the list of atm.
                                    if (tsi.getIndex() != 0)
                                    {
                                        // A stop after the start joins the list unless it is
                                        // cancelled or already has an actual departure. The last
                                        // stop is never given a departure, so every uncancelled
                                        // last stop of an unfinished trip is listed. For example,
                                        // a queued trip A-B-C adds B and C.
                                        if (!isStopCancelled)
                                        {
                                            if (tsi.getActualDeparture() == null)
                                            {
                                                theList.add(tsi);
                                            }
                                        }
                                    } else
                                    {
                                        // The starting stop is listed only for an active trip that
                                        // has not departed yet, so a queued trip never shows its
                                        // first stop.
                                        if (tsi.getIndex() == 0 && isActive)
                                        {
                                            if (tsi.getActualDeparture() == null)
                                            {
                                                theList.add(tsi);
                                            }
                                        }
                                    }

                                }
                                ti.setPublicLineNumber(publicLineNumber.trim());
                                ti.setCanceledByUser(isCancelled);
                                ti.setFinnished(isFinished);
                                ti.setTripStops(listOfStops);
                                ti.setInQueue(isQueued);
                                ti.setActive(isActive);
                                // The trip's departure time is the first stop's scheduled
                                // departure, so the first stop needs a ScheduledDeparture element
                                // unless it is also the last.
                                ti.setDepartureTime(listOfStops.getFirst().getScheduledDeparture());
                                tripList.add(ti);
                                //Findout offset (if it is active)
                                if (isActive)
                                {
                                    TripStopInformation lastStop = ti.getTripStops().getLast();

                                    if (lastStop.getEstimatedArrival() != null)
                                    {
                                        // Only lateness counts. For example, an estimated 10:20
                                        // against a scheduled 10:05 sets addInMs to 900000, while
                                        // an early estimate leaves it unchanged.
                                        if (lastStop.getEstimatedArrival() > lastStop.getScheduledArrival())
                                        {
                                            addInMs = lastStop.getEstimatedArrival() - lastStop.getScheduledArrival();
                                        }
                                    }

                                }
                            }
                        }

                        //Correct time for the trips that has not become active yet.
                        if (addInMs != null)
                        {
                            // Every non-starting stop of each trip that is not active gets
                            // estimated arrival = scheduled arrival + addInMs; for example, 11:00
                            // + 15 min gives 11:15. These stop objects are the same ones already
                            // added to theList, so the shifted times reach the window too.
                            for (TripInformation ti : tripList)
                            {
                                if (!ti.isActive())
                                {
                                    for (TripStopInformation stop : ti.getTripStops())
                                    {
                                        //If it is not on the starting point, add extra time.
                                        if (stop.getIndex() != 0)
                                        {
                                            stop.setEstimatedArrival(stop.getScheduledArrival() + addInMs);
                                        }
                                    }
                                }
                            }
                        }
                        // Called on this polling thread. An empty list is still passed on and
                        // clears what the window showed.
                        PublicationsFrame.getInstance().etaListReceived(theList);

                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            try
            {
                Thread.sleep(55000);
            } catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }
        }
    }


    /*
    This function downloads the media files for the audience system
     */
    public static void downloadVideoFiles(String user, boolean productionEnv)
    {
        // Production downloads use the first host and any other environment the test host. The
        // caller decides which one by comparing ENVIRONMENT with its default.
        String server = "assets.example";
        if (!productionEnv)
        {
            server = "assets-test.example";
        }
        String url = "https://" + server + "/api/traffic/assets/video/" + user + "/config.json";
        try
        {
            // The etag map is read from disk only the first time in a process. After that the
            // in-memory map is the reference, including entries added during a failed run.
            if (eTagMapVideoFiles == null)
            {
                File settingsFile = new File(audienceSystemVideoFilesEtagFile);
                if (settingsFile.exists())
                {
                    JSONParser jsonParser = new JSONParser();
                    try (java.io.InputStreamReader reader
                            = new java.io.InputStreamReader(new java.io.FileInputStream(settingsFile), "UTF-8"))
                    {
                        eTagMapVideoFiles = (JSONObject) jsonParser.parse(reader);
                    }
                } else
                {
                    eTagMapVideoFiles = new JSONObject();
                }
            }

            URL urlObj = new URL(url);
            HttpsURLConnection connection = (HttpsURLConnection) urlObj.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.connect();
            int response = connection.getResponseCode();
            // 404 only logs. Other non-200 codes end the call without any message.
            if (response == HttpURLConnection.HTTP_NOT_FOUND)
            {
                System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " Video config file for user " + user + " does not exist.");
            } else if (response == HttpURLConnection.HTTP_OK)
            {
                System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " Video config file for user " + user + " found, downloading and checking if files are up to date...");
                JSONParser jsonParser = new JSONParser();
                java.io.InputStreamReader reader = new java.io.InputStreamReader(connection.getInputStream(), "UTF-8");
                JSONObject rootObject = (JSONObject) jsonParser.parse(reader);
                // Expects {"configs": {"default": {"files": [...]}, "<mmsi>": {"files": [...]}}},
                // where each file has name, url and etag. A missing key or a wrong type throws and
                // is caught at the end, so nothing is downloaded.
                JSONObject root = (JSONObject) rootObject.get("configs");
                //Retrieve all files from the general config first
                HashMap<String, MediaEntity> mFiles = new HashMap<>();

                if (root.containsKey("default"))
                {
                    JSONArray files = (JSONArray) ((JSONObject) root.get("default")).get("files");
                    for (int i = 0; i < files.size(); i++)
                    {
                        JSONObject aFile = (JSONObject) files.get(i);
                        String fileNameAsString = aFile.get("name").toString();
                        String urlAsString = aFile.get("url").toString();
                        String etagAsString = aFile.get("etag").toString();
                        MediaEntity me = new MediaEntity(fileNameAsString, urlAsString, etagAsString);
                        // The map is keyed by name, so vessel entries read afterwards replace
                        // default entries of the same name. For example, default "a.mp4" with etag
                        // e1 and vessel "a.mp4" with e2 leave e2.
                        mFiles.put(fileNameAsString, me);
                    }
                }

                //Read media files for the vessel, if mmsi is present
                if (MMSI_OF_VESSEL != null)
                {
                    if (root.containsKey("" + MMSI_OF_VESSEL))
                    {
                        JSONArray files = (JSONArray) ((JSONObject) root.get("" + MMSI_OF_VESSEL)).get("files");
                        for (int i = 0; i < files.size(); i++)
                        {
                            JSONObject aFile = (JSONObject) files.get(i);
                            String fileNameAsString = aFile.get("name").toString();
                            String urlAsString = aFile.get("url").toString();
                            String etagAsString = aFile.get("etag").toString();
                            MediaEntity me = new MediaEntity(fileNameAsString, urlAsString, etagAsString);
                            mFiles.put(fileNameAsString, me);
                        }
                    }
                }

                if (!mFiles.isEmpty())
                {
                    String tempDirAsString = "media/";
                    boolean updateDetected = false;
                    for (MediaEntity me : mFiles.values())
                    {
                        String fileNameAsString = me.getName();
                        String urlAsString = me.getUrl();
                        String etagAsString = me.getEtag();
                        boolean download = true;
                        // A file is downloaded unless its stored etag equals the new one and the
                        // file exists under media by its last path segment. For example,
                        // "promo/a.mp4" is checked as media/a.mp4.
                        if (eTagMapVideoFiles.containsKey(fileNameAsString))
                        {
                            String tag = (String) eTagMapVideoFiles.get(fileNameAsString);
                            if (tag.equals(etagAsString))
                            {
                                download = false;
                                //Check if the file is still there
                                String t = fileNameAsString;
                                if (fileNameAsString.contains("/"))
                                {
                                    String[] a = fileNameAsString.split("/");
                                    t = a[a.length - 1];
                                }
                                File pathToContextFile = new File(tempDirAsString + t);
                                if (!pathToContextFile.exists())
                                {
                                    System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " File info is up to date, but content is missing. Downloading.");
                                    download = true;
                                }
                            }
                        }
                        if (download)
                        {
                            URL urlToFile = new URL(urlAsString);
                            HttpsURLConnection con = (HttpsURLConnection) urlToFile.openConnection();
                            con.setConnectTimeout(15000);
                            con.setReadTimeout(15000);
                            con.connect();
                            int responseCode = con.getResponseCode();
                            // Only a 200 response records the new etag. Any other status leaves
                            // the old etag, so the file is tried again on the next check.
                            if (responseCode == HttpURLConnection.HTTP_OK)
                            {
                                File tempDir = new File(tempDirAsString);
                                if (!tempDir.exists())
                                {
                                    tempDir.mkdirs();
                                }
                                //Put current file into map and save it to file later.
                                eTagMapVideoFiles.put(fileNameAsString, etagAsString);
                                // Only the last segment is kept, so two config names ending in the
                                // same file name write the same file, and the one handled later
                                // replaces the other.
                                if (fileNameAsString.contains("/"))
                                {
                                    String[] a = fileNameAsString.split("/");
                                    fileNameAsString = a[a.length - 1];
                                }
                                System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " Downloading file " + fileNameAsString);
                                File pathToContextFile = new File(tempDirAsString + fileNameAsString);
                                // The copy is skipped if the name resolves outside media. Its etag
                                // is already in the map, though.
                                if (isInsideFolder(tempDir, pathToContextFile))
                                {
                                    try (InputStream in = con.getInputStream())
                                    {
                                        Files.copy(in, pathToContextFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                                    } catch (IOException e)
                                    {
                                        // A partial file would pass for the etag already put in the
                                        // map, so it is removed and fetched again next time.
                                        pathToContextFile.delete();
                                        throw e;
                                    }
                                    updateDetected = true;
                                }
                            }
                            con.disconnect();
                        }
                    }
                    // The etag file is rewritten only when at least one file was copied in this
                    // call. It is written whole from the map.
                    if (updateDetected)
                    {
                        System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " Writing updated etag version for video files...");
                        try (java.io.OutputStreamWriter writer
                                = new java.io.OutputStreamWriter(new java.io.FileOutputStream(new java.io.File(audienceSystemVideoFilesEtagFile), false), "UTF-8"))
                        {
                            writer.write(eTagMapVideoFiles.toJSONString());
                            writer.flush();
                        }
                    } else
                    {
                        System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " No new video files available - system is up to date");
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Startup order matters: update routine, scroll sizes, look and feel, switches, media folder,
     * broker discovery and setup, media checker, log redirect, init, and finally showing the
     * window. The broker outcome sets BROKER_ENABLE, and init reads it to choose which threads to
     * start. main ends after the window has been made visible on the Swing thread.
     */
    public static void main(String[] args)
    {
        UpdateHandler.startAutomaticUpdateRoutine();
        // Default scroll values come from the screen width and can be replaced by -scrollfrequency
        // and -scrollamount.
        SCROLL_FREQUNCY = (int) (Toolkit.getDefaultToolkit().getScreenSize().width / 60.0f);
        SCROLL_AMOUNT = (int) (Toolkit.getDefaultToolkit().getScreenSize().width / 400.0f);
        try
        {
            UIManager.setLookAndFeel(new NimbusLookAndFeel());
        } catch (UnsupportedLookAndFeelException ex)
        {
            Logger.getLogger(BackgroundHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
        //Parse arguments
        boolean outputToConsole = false;
        int fontSize = 16;
        // Each switch has the form "-name;value", and the value ends at the next ";". A later
        // switch overrides an earlier one, unknown switches are ignored, and a switch without a
        // value throws ArrayIndexOutOfBoundsException, which ends main.
        for (String argument : args)
        {
            if (argument.startsWith("-screen;"))
            {
                SCREEN = Integer.parseInt(argument.split(";")[1]);
            } else if (argument.startsWith("-ticker;"))
            {
                RSS_URL = argument.split(";")[1];
                ENABLE_TICKER = true;
            } else if (argument.startsWith("-fontsize;"))
            {
                fontSize = Integer.parseInt(argument.split(";")[1]);
            } else if (argument.startsWith("-token;"))
            {
                TOKEN = argument.split(";")[1];
            } else if (argument.startsWith("-video;"))
            {
                VIDEO_PATH = argument.split(";")[1];
            } else if (argument.startsWith("-tickerlicense;"))
            {
                TICKER_LICENSE = argument.split(";")[1];
            } else if (argument.startsWith("-alwaysontop;"))
            {
                ALWAYS_ON_TOP = Boolean.parseBoolean(argument.split(";")[1]);
            } else if (argument.startsWith("-darkmode;"))
            {
                PublicationsFrame.DARK_MODE = Boolean.parseBoolean(argument.split(";")[1]);
            } else if (argument.startsWith("-environment;"))
            {
                ENVIRONMENT = argument.split(";")[1];
            } else if (argument.startsWith("-eta;"))
            {
                ENABLE_ETA = Boolean.parseBoolean(argument.split(";")[1]);
            } else if (argument.startsWith("-scrollfrequency;"))
            {
                SCROLL_FREQUNCY = Integer.parseInt(argument.split(";")[1]);
            } else if (argument.startsWith("-scrollamount;"))
            {
                SCROLL_AMOUNT = Integer.parseInt(argument.split(";")[1]);
            } else if (argument.startsWith("-deaf;"))
            {
                ENABLE_DEAF_MODE = Boolean.parseBoolean(argument.split(";")[1]);
            } else if (argument.startsWith("-outputconsole;"))
            {
                outputToConsole = Boolean.parseBoolean(argument.split(";")[1]);
            } else if (argument.startsWith("-user;"))
            {
                USER = argument.split(";")[1];
            } else if (argument.startsWith("-brokeraddress;"))
            {
                BROKER_ADDRESS = argument.split(";")[1];
            } else if (argument.startsWith("-brokerport;"))
            {
                BROKER_PORT = argument.split(";")[1];
            } else if (argument.startsWith("-mmsi;"))
            {
                MMSI_OF_VESSEL = Integer.parseInt(argument.split(";")[1]);
            } else if (argument.startsWith("-brokerenable;"))
            {
                BROKER_ENABLE = Boolean.parseBoolean(argument.split(";")[1]);
            }
        }
        //Setup media directory
        if (!new File("media").exists())
        {
            new File("media").mkdirs();
        }
        //Setup mdns
        if (BROKER_ENABLE)
        {
            try
            {
                Lookup lookup = new Lookup("syvelor-mqtt-broker._mqtt._tcp.local.");
                ServiceInstance[] services = lookup.lookupServices();
                for (ServiceInstance service : services)
                {
                    int port = service.getPort();
                    String host = service.getHost().toString();
                    // The host name is returned with the trailing dot of an absolute DNS name, so
                    // "host.local." becomes "host.local".
                    if (host.endsWith("."))
                    {
                        host = host.substring(0, host.length() - 1);
                    }
                    BROKER_ADDRESS = host;
                    BROKER_PORT = "" + port;
                    break;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        //Setup broker
        if (BROKER_ADDRESS != null && BROKER_PORT != null)
        {
            try
            {
                MQTTEngine engine = MQTTEngine.getInstance();
                //Set topics
                MQTTEngine.TOPIC_LOCATION = "sensors/gnss/location";
                MQTTEngine.TOPIC_INTERNAL_VESSEL_STATIC = "oi/vehicle/static";
                MQTTEngine.TOPIC_DPI_ARRIVING = "pe/dpi/arriving";
                MQTTEngine.TOPIC_DPI_JOURNEY = "pe/dpi/journey";
                MQTTEngine.TOPIC_DPI_ETA = "pe/dpi/eta";
                MQTTEngine.TOPIC_DPI_NEXT_STOP = "pe/dpi/nextstop";
                MQTTEngine.TOPIC_DPI_PA = "pe/dpi/pa";
                MQTTEngine.TOPIC_DEVIATION_INFORMATION = "ei/deviation_information";
                MQTTEngine.TOPIC_SIGN_OFF = "di/signoff";
                MQTTEngine.TOPIC_CURRENT_VEHICLE_JOURNEY_DETAILS = "oi/current_vehicle_journey/details";
                MQTTEngine.TOPIC_CURRENT_VEHICLE_JOURNEY_EXPECTED_CALL = "oi/current_vehicle_journey/expected_call";
                engine.setConsumer(BackgroundHandler.getInstance());
                engine.setUserAndId("+", "+", "+");
                MQTTConfig config = new MQTTConfig();
                //SETUP ID
                InetAddress localHost = InetAddress.getLocalHost();
                NetworkInterface ni = NetworkInterface.getByInetAddress(localHost);
                // A host name on loopback has no hardware address; then the first interface that
                // has one is taken.
                for (NetworkInterface other : Collections.list(NetworkInterface.getNetworkInterfaces()))
                {
                    if (ni == null || ni.getHardwareAddress() == null)
                    {
                        ni = other;
                    }
                }
                // If no interface has a hardware address, this is null and the next line throws.
                // The broker is then not set up and BROKER_ENABLE is unchanged.
                byte[] hardwareAddress = ni.getHardwareAddress();
                String[] hexadecimal = new String[hardwareAddress.length];
                for (int i = 0; i < hardwareAddress.length; i++)
                {
                    hexadecimal[i] = String.format("%02X", hardwareAddress[i]);
                }
                String macAddress = String.join("-", hexadecimal);
                String id = "syvelor_dpi_client" + macAddress;

                config.setId(id);
                config.setBrokerAddress(BROKER_ADDRESS);
                config.setBrokerPort(Integer.parseInt(BROKER_PORT));
                String[] topics =
                {MQTTEngine.TOPIC_LOCATION, MQTTEngine.TOPIC_INTERNAL_VESSEL_STATIC, MQTTEngine.TOPIC_DPI_ARRIVING, MQTTEngine.TOPIC_DPI_PA, MQTTEngine.TOPIC_DEVIATION_INFORMATION, MQTTEngine.TOPIC_SIGN_OFF, MQTTEngine.TOPIC_CURRENT_VEHICLE_JOURNEY_DETAILS, MQTTEngine.TOPIC_CURRENT_VEHICLE_JOURNEY_EXPECTED_CALL};
                config.setTopicFilter(topics);
                engine.configureAndListen(config);
                System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " Broker setup complete");
                BROKER_ENABLE = true;
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // With -user, a named thread checks media once an hour, the first time after an hour.
        // Without -user, vesselStaticReceived may take the user from the broker and run a single
        // download.
        if (USER != null)
        {
            /*Setup routine to check for new media files and download them to the local machine
                The user can specify all files that should be downloaded for each vessel
             */
            Runnable run = new Runnable()
            {
                @Override
                public void run()
                {
                    boolean prodEnv = ENVIRONMENT.equals("portal.example");
                    long anHour = 1000 * 60 * 60;//millis->sec->min
                    while (true)
                    {
                        try
                        {
                            Thread.sleep(anHour);
                        } catch (InterruptedException ex)
                        {
                            Logger.getLogger(BackgroundHandler.class.getName()).log(Level.SEVERE, null, ex);
                            // An interrupt ends the checker thread, and no further checks run.
                            break;
                        }
                        System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " Checking if media files are up to date...");
                        BackgroundHandler.downloadVideoFiles(USER, prodEnv);
                    }
                }
            };
            Thread t = new Thread(run);
            t.setName("MediaCheckerThread");
            t.start();
        }
        //Setup output
        if (!outputToConsole)
        {
            setSystemOut();
        }
        //Setup font, if set by the screen manager
        int size = fontSize;
        // init has to run after all switches and the broker flag are set, because it chooses its
        // threads from BROKER_ENABLE.
        BackgroundHandler.getInstance().init();
        try
        {
            // invokeAndWait blocks main until the font size is set and the window is visible.
            SwingUtilities.invokeAndWait(() ->
            {
                PublicationsFrame.getInstance().setFontSize(size);
                PublicationsFrame.getInstance().setVisible(true);
            });
        } catch (InterruptedException ex)
        {
            Logger.getLogger(BackgroundHandler.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex)
        {
            Logger.getLogger(BackgroundHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /*ReportListener MGS*/
    @Override
    public void reportReceived(Report msg)
    {
        if (msg instanceof StaticVoyageReport)
        {
            StaticVoyageReport report = (StaticVoyageReport) msg;
            if (report.isReportAIVDO() == true)
            {
                if (!ownDataIsSet)
                {
                    System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " First static message received");
                    ownDataIsSet = true;

                    if (ais == null)
                    {
                        // The entity is created from whichever own-ship report comes first, static
                        // or position, so the other branch must not create it again.
                        ais = new AISEntity(report.getUserID());
                    }
                    ais.setIsOwnVessel(true);
                    ais.setName(report.getName().trim().replace("@", ""));
                    ais.setABCD(report.getA(), report.getB(), report.getC(), report.getD());
                }
            }
        }

        if (msg instanceof PositionReport)
        {
            PositionReport report = (PositionReport) msg;
            //Skip if sog is not available (102,3 is the same as N/A)
            if (report.getSpeedOverGround() == 1023)
            {
                System.err.println("SOG is not available, packet is thrown.");
                return;
            }
            //Set MMSI when the report is detected
            if (report.isReportAIVDO() == true)
            {
                if (ais == null)
                {
                    ais = new AISEntity(report.getUserID());
                }
                if (MMSI_OF_VESSEL == null)
                {
                    MMSI_OF_VESSEL = report.getUserID();
                    System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " MMSI of vessel detected");
                }

                ais.setLatitude(report.getLatitude());
                ais.setLongitude(report.getLongitude());
                ais.setCOG(report.getCourseOverGround());
                ais.setHeading(report.getTrueHeading());
                ais.setSpeedOverGround(report.getSpeedOverGround());
                // SOG is in tenths of a knot, so below 5 means under 0.5 knots. The track is then
                // cleared, and it grows again once the vessel moves.
                if (ais.getSpeedOverGround() < 5)
                {
                    //Clear list
                    positionHistoryList.clear();
                } else
                {
                    float lat = ais.getLatitude() / 600000.0f;
                    float lon = ais.getLongitude() / 600000.0f;
                    positionHistoryList.add(new LatLonPoint.Double(lat, lon));
                }
            }
        }

        // Queued after every report, including static and ignored ones, without checking whether
        // the window or the entity exist yet.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                PublicationsFrame.getInstance().updateVesselPosition();
            }
        });

    }

    /**
     * MQTT counterpart of the AIS static path, acting only on the first static from either source.
     * It always takes the MMSI from the message, replacing -mmsi. Without -user, it also takes the
     * user from the message and starts a single media download on its own thread.
     */
    @Override
    public void vesselStaticReceived(InternalVesselStatic ivs)
    {
        if (!ownDataIsSet)
        {
            System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " First static message received");
            MMSI_OF_VESSEL = ivs.getMmsi();
            if (USER == null)
            {
                USER = ivs.getUser();
                Runnable run = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        boolean prodEnv = ENVIRONMENT.equals("portal.example");
                        BackgroundHandler.downloadVideoFiles(USER, prodEnv);
                    }
                };
                Thread t = new Thread(run);
                t.setName("MediaCheckerThread (Startup)");
                t.start();
            }
            // Set before the entity is filled. locationReceived starts accepting positions from
            // here on.
            ownDataIsSet = true;

            if (ais == null)
            {
                ais = new AISEntity(ivs.getMmsi());
            }
            ais.setIsOwnVessel(true);
            ais.setName(ivs.getName());
            ais.setABCD(ivs.getA(), ivs.getB(), ivs.getC(), ivs.getD());
        }
    }

    /*
     Location is a GNSS location entity
    */
    @Override
    public void locationReceived(Location location, String topic)
    {
        // Positions are dropped until static data has arrived, because the entity may still be
        // null before then.
        if (ownDataIsSet)
        {
            //Skip if sog is not available (102,3 is the same as N/A)
            if (location.getSpeedOverGround() == 102.3)
            {
                System.err.println("SOG is not available, packet is thrown.");
                return;
            }
            // Converts degrees to the AIS units used by reportReceived, so the window reads one
            // format; for example, 59.9 becomes 35940000. The heading, times 10, also fills COG in
            // tenths of a degree. The heading itself is truncated to whole degrees. SOG in knots
            // becomes tenths; for example, 12.5 becomes 125.
            ais.setLatitude((int) (location.getLatitude() * 600000.0));
            ais.setLongitude((int) (location.getLongitude() * 600000.0));
            ais.setCOG((int) (location.getHeading() * 10.0));
            ais.setHeading((int) location.getHeading());
            ais.setSpeedOverGround((int) (location.getSpeedOverGround() * 10.0));

            if (ais.getSpeedOverGround() < 5)
            {
                //Clear list
                positionHistoryList.clear();
            } else
            {
                float lat = ais.getLatitude() / 600000.0f;
                float lon = ais.getLongitude() / 600000.0f;
                positionHistoryList.add(new LatLonPoint.Double(lat, lon));
            }

            // Unlike reportReceived, the window is only updated once it reports being initialized,
            // so positions that come in before then only change the entity and the track.
            if (PublicationsFrame.initialized)
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        PublicationsFrame.getInstance().updateVesselPosition();
                    }
                });
            }
        }
    }

    @Override
    public void doorStateReceived(Door door)
    {

    }

    @Override
    public void currentDestinationDisplayReceived(CurrentDestinationDisplay cdd)
    {

    }

    @Override
    public void currentConnectionReceived(InternalCurrentConnection icc)
    {

    }

    @Override
    public void lastVisitedManueverZoneReceived(InternalLastVisitedManueverZone ilvmz)
    {

    }

    @Override
    public void lastVisitedPassengerZoneReceived(InternalLastVisitedPassengerZone ilvpz)
    {

    }

    @Override
    public void silencePAReceived(InternalSilencePA ispa)
    {

    }

    @Override
    public void playAudioReceived(InternalPlayAudio ipa)
    {

    }

    @Override
    public void leftQuayReceived(InternalLeftQuay ilq)
    {

    }

    @Override
    public void weatherAtLocationReceived(WeatherAtLocation wal)
    {

    }

    @Override
    public void notificationReceived(Notification notification)
    {

    }

    @Override
    public void signOnReceived(SignOn signon)
    {

    }
    /**
     * The first sign-off after startup is skipped. Every later one clears the stored journey and
     * the ETA list.
     */
    private boolean firstSignOffReceived = false;
    /**
     * Latest journey details from MQTT, or null after a sign-off or an empty details payload.
     * Expected-call messages are ignored while it is null.
     */
    private CurrentVehicleJourneyDetails currentJourneyDetails;

    @Override
    public void signOffReceived(SignOff so)
    {
        if (firstSignOffReceived)
        {
            currentJourneyDetails = null;
            PublicationsFrame.getInstance().etaListReceived(new ArrayList<>());
        }
        firstSignOffReceived = true;
    }

    @Override
    public void playVideoReceived(InternalPlayVideo ipv)
    {

    }

    @Override
    public void assignmentAttemptReceived(AssignmentAttempt aa)
    {

    }

    @Override
    public void assignmentAttemptRejectionReceived(AssignmentAttemptRejection aar, String topic)
    {

    }

    @Override
    public void externalTripMetaReceived(ExternalTripMeta etm)
    {

    }

    /**
     * Only in deaf mode: stops any content, shows the message stored under the "no" key, and
     * starts a thread that hides that window after 60 s. Each arrival starts its own timer, so an
     * earlier timer can hide a later message before that message's own 60 s have passed.
     */
    @Override
    public void dpiArriving(DPIArriving dpia)
    {
        System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " DPI arriving msg");
        if (ENABLE_DEAF_MODE)
        {
            PublicationsFrame.getInstance().stopIfShowingContent();
            PublicationsFrame.getInstance().dpiArriving((String) dpia.getMessages().get("no"));
            Runnable run = new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        Thread.sleep(60000);
                    } catch (InterruptedException ex)
                    {
                        Logger.getLogger(BackgroundHandler.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    PublicationsFrame.getInstance().disableDeafWindow();
                }
            };
            Thread t = new Thread(run);
            t.setName("DPIArrivingThread");
            t.start();
        }
    }

    @Override
    public void dpiETA(DPIETA dpieta)
    {

    }

    @Override
    public void dpiJourney(DPIJourney dpij)
    {

    }

    @Override
    public void dpiNextStop(DPINextStop dpins)
    {

    }

    @Override
    public void eiAudio(EIAudio eia)
    {

    }
    /**
     * False until the first PA message, so the message delivered at connect time is skipped and
     * later ones are played.
     */
    private boolean dpiFirstRun = false;

    /**
     * Each accepted PA message gets its own thread. A "CLEAR_SCREEN" ref only stops the content
     * shown. Otherwise each item waits 1 s and is shown by type. Images are fetched through
     * getPath's local cache, HTML sources are passed on unchanged, and a video's duration may be
     * absent. After a successful show, the default window state is restored on the Swing thread,
     * and unknown types are skipped.
     */
    @Override
    public void dpiPA(DPIPA dpipa)
    {
        Runnable run = () ->
        {
            if (dpipa.getRef().equals("CLEAR_SCREEN"))
            {
                PublicationsFrame.getInstance().stopIfShowingContent();
                return;
            }
            for (PAContent content : dpipa.getPaContent())
            {
                try
                {
                    Thread.sleep(1000);
                } catch (InterruptedException ex)
                {
                    ex.printStackTrace();
                }
                switch (content.getType())
                {
                    case "IMAGE":
                        // Images and HTML need both a source and a duration. An item missing
                        // either is skipped without any message.
                        if (content.getScr().isPresent() && content.getDuration().isPresent())
                        {
                            boolean success = PublicationsFrame.getInstance().showContent(getPath(content.getScr().get()), content.getDuration().get());
                            if (success)
                            {
                                SwingUtilities.invokeLater(() ->
                                {
                                    PublicationsFrame.getInstance().setDefaultWindowState();
                                });
                            }
                        }
                        break;
                    case "VIDEO":
                        Optional<String> scr = content.getScr();
                        if (scr.isPresent())
                        {
                            boolean success = PublicationsFrame.getInstance().playVideo(scr.get(), content.getDuration().orElse(null));
                            if (success)
                            {
                                SwingUtilities.invokeLater(() ->
                                {
                                    PublicationsFrame.getInstance().setDefaultWindowState();
                                });
                            }
                        }
                        break;
                    case "HTML":
                        if (content.getScr().isPresent() && content.getDuration().isPresent())
                        {
                            boolean success = PublicationsFrame.getInstance().showContent(content.getScr().get(), content.getDuration().get());
                            if (success)
                            {
                                SwingUtilities.invokeLater(() ->
                                {
                                    PublicationsFrame.getInstance().setDefaultWindowState();
                                });
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

        };
        //Skip the first PA message received at startup
        if (dpiFirstRun)
        {
            Thread t = new Thread(run);
            t.setName("DPIPAThread");
            t.start();
        }
        dpiFirstRun = true;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The added
     * separator keeps "media2/x" from matching the base "media", and the base folder itself does
     * not count as inside. An IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, File file)
    {
        try
        {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e)
        {
            return false;
        }
    }

    /**
     * http and https sources are cached under tmp with a name-based UUID of the URL bytes plus
     * ".tmp", so the same URL maps to the same file across runs. An existing cache file is reused
     * without contacting the URL again. Other paths are returned unchanged.
     */
    private String getPath(String path)
    {
        if (path.startsWith("http"))
        {
            String file = UUID.nameUUIDFromBytes(path.getBytes()) + ".tmp";
            String dir = "tmp";

            if (!new File(dir).exists())
            {
                new File(dir).mkdirs();
            }
            File cacheFile = new File("tmp/" + file);
            if (!cacheFile.exists())
            {
                try (InputStream in = new URL(path).openStream())
                {
                    Files.copy(in, Paths.get(cacheFile.getAbsolutePath()), StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception e)
                {
                    // A failed download still returns the file: URL, which points to no file: a
                    // partial one is removed so that the next request fetches it again.
                    cacheFile.delete();
                    e.printStackTrace();
                }
            } else
            {
                System.out.println("File is present, using local copy...");
            }
            // The browser takes a URL, so the local copy is passed on as a file: URL.
            return cacheFile.toURI().toString();
        }
        return path;
    }

    @Override
    public void externalDisplay(ExternalDisplay ed)
    {

    }

    /**
     * Replaces all service messages with the headings and bodies of the situation messages, then
     * pushes them joined with the current feed items. An empty message list clears the service
     * part.
     */
    @Override
    public void deviationInformation(DeviationInformation di)
    {
        sList.clear();
        for (SituationMessage sm : di.getMessages())
        {
            sList.add(new TickerMessage(sm.getHeading(), sm.getBody(), null, true));
        }
        SwingUtilities.invokeLater(() ->
        {
            ArrayList<TickerMessage> t = new ArrayList<>();
            t.addAll(sList);
            t.addAll(tList);
            PublicationsFrame.getInstance().tickerMessageReceived(t);
        });
    }

    /**
     * Stored for CurrentVehicleJourneyExpectedCall, which builds stop lists from its calls. A new
     * value replaces the old one without updating the window.
     */
    @Override
    public void currentVehicleJourneyDetails(CurrentVehicleJourneyDetails cvjd, String topic)
    {
        currentJourneyDetails = cvjd;
    }

    /**
     * Builds the ETA list from the stored journey details and this expected call. Calls are
     * numbered from 0 by position. Those before the current sequence are marked left and arrived,
     * and the previous call gets its observed times. The current and later calls get their
     * estimates, and cancelled stops whose scheduled departure has passed are dropped. For
     * example, with five calls and sequence 2, calls 0 and 1 are marked done and the list starts
     * at call 2.
     */
    @Override
    public void CurrentVehicleJourneyExpectedCall(CurrentVehicleJourneyExpectedCall cvjec, String topic)
    {
        if (currentJourneyDetails == null)
        {
            return;
        } else if (!currentJourneyDetails.getVehicleJourneyRef().equals(cvjec.getVehicleJourneyRef()))
        {
            System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " Journey id not equal to eta journey id");
            PublicationsFrame.getInstance().etaListReceived(new ArrayList<>());
            return;
        }
        ArrayList<TripStopInformation> journey = new ArrayList<>();
        ArrayList<TripStopInformation> filtered = new ArrayList<>();
        int i = 0;
        for (Call sp : currentJourneyDetails.getCalls())
        {
            // The stop area name is used when present. Otherwise the journey-pattern point ref is
            // shown as the name.
            String name = sp.getJourneyPatternPoint().getRef();
            if (sp.getStopArea().isPresent())
            {
                name = sp.getStopArea().get().getName();
            }
            TripStopInformation tsi = new TripStopInformation(name, i);
            if (cvjec.getCallSequenceNumber() > i)
            {
                tsi.setHasLeft(true);
                tsi.setHasArrived(true);
            }
            tsi.setScheduledArrival(sp.getArrival_latestDateTime());
            tsi.setScheduledDeparture(sp.getDeparture_earliestDateTime());
            if (sp.getIsCancelledCall().isPresent())
            {
                tsi.setCancelled(sp.getIsCancelledCall().get());
            }
            journey.add(tsi);
            i++;
        }
        if (cvjec.getPreviousCall().isPresent())
        {
            PreviousCall pc = cvjec.getPreviousCall().get();
            // Sequence numbers index the journey list directly. A number outside the details' call
            // count throws IndexOutOfBoundsException, and no list is pushed.
            TripStopInformation tsi = journey.get(pc.getCallSequenceNumber());
            if (pc.getObservedTimeOfArrival().isPresent())
            {
                tsi.setActualArrival(pc.getObservedTimeOfArrival().get());
                tsi.setHasArrived(true);
            }
            if (pc.getObservedTimeOfDeparture().isPresent())
            {
                tsi.setActualDeparture(pc.getObservedTimeOfDeparture().get());
                tsi.setHasLeft(true);
            }
        }
        TripStopInformation currentStop = journey.get(cvjec.getCallSequenceNumber());
        if (cvjec.getEstimatedTimeOfArrival().isPresent())
        {
            currentStop.setEstimatedArrival(cvjec.getEstimatedTimeOfArrival().get());
        }
        if (cvjec.getEstimatedTimeOfDeparture().isPresent())
        {
            currentStop.setDeparture(cvjec.getEstimatedTimeOfDeparture().get());
        }
        // isAtStop replaces the arrived flag set above, so the current stop counts as arrived only
        // while the vessel is at it.
        currentStop.setHasArrived(cvjec.isAtStop());

        boolean add = true;
        if (currentStop.isCancelled())
        {
            // A cancelled stop stays listed until its scheduled departure has passed, so
            // passengers still see upcoming cancellations.
            if (currentStop.getScheduledDeparture() < System.currentTimeMillis())
            {
                add = false;
            }
        }
        if (add)
        {
            filtered.add(currentStop);
        }
        if (cvjec.getLaterCalls().isPresent())
        {
            ArrayList<LaterCall> lcl = cvjec.getLaterCalls().get();
            for (LaterCall lc : lcl)
            {
                TripStopInformation tsi = journey.get(lc.getCallSequenceNumber());
                if (lc.getEstimatedTimeOfArrival().isPresent())
                {
                    tsi.setEstimatedArrival(lc.getEstimatedTimeOfArrival().get());
                }
                if (lc.getEstimatedTimeOfDeparture().isPresent())
                {
                    tsi.setDeparture(lc.getEstimatedTimeOfDeparture().get());
                }
                add = true;
                if (tsi.isCancelled())
                {
                    if (tsi.getScheduledDeparture() < System.currentTimeMillis())
                    {
                        add = false;
                    }
                }
                if (add)
                {
                    filtered.add(tsi);
                }
            }
        }
        if (!filtered.isEmpty())
        {
            //Mark last and first element to visualize starting and endpoints
            filtered.get(filtered.size() - 1).setLast(true);
            // The first flag is set only when the journey is at its first call, so a list that
            // starts further along has no marked start.
            if (cvjec.getCallSequenceNumber() == 0)
            {
                filtered.get(0).setFirst(true);
            }
        }
        PublicationsFrame.getInstance().etaListReceived(filtered);
    }

    /**
     * An empty payload on the details topic clears the journey and the ETA list. On the deviation
     * topic it clears the service messages and pushes the feed items alone. Empty payloads on
     * other topics do nothing here.
     */
    @Override
    public void emptyPayloadReceived(String topic)
    {
        if (topic.equals(MQTTEngine.TOPIC_CURRENT_VEHICLE_JOURNEY_DETAILS))
        {
            System.out.println("[INFO] " + new Date(System.currentTimeMillis()).toString() + " clearing eta");
            currentJourneyDetails = null;
            PublicationsFrame.getInstance().etaListReceived(new ArrayList<>());
        } else if (topic.equals(MQTTEngine.TOPIC_DEVIATION_INFORMATION))
        {
            sList.clear();
            SwingUtilities.invokeLater(() ->
            {
                ArrayList<TickerMessage> t = new ArrayList<>();
                t.addAll(sList);
                t.addAll(tList);
                PublicationsFrame.getInstance().tickerMessageReceived(t);
            });
        }
    }

    @Override
    public void warningTrase(InternalWarningTrase iwt)
    {

    }

    @Override
    public void warningDangerZone(InternalWarningDangerZone iwdz)
    {

    }

    @Override
    public void apcSensor(APCSensor apcs)
    {

    }

    @Override
    public void internalTripMetaReceived(InternalTripMeta itm)
    {

    }

    @Override
    public void cancelJourney(JourneyCancel jc)
    {

    }

    @Override
    public void internalQuayChange(InternalQuayChange iqc)
    {

    }

    @Override
    public void situationElementReceived(SituationElement se, String topic)
    {

    }

    @Override
    public void externalSequenceCallBookingReceived(ExternalSequenceCallBooking escb)
    {

    }

    @Override
    public void unknownPayloadReceived(String topic, String payload)
    {

    }

    @Override
    public void runningTotalDistanceReceived(InternalRunningTotalDistance irtd)
    {

    }

    @Override
    public void notificationLineReceived(NotificationLine nl, String topic)
    {

    }

}
