/*
 * Runs one full-screen Swing window that stacks floating widgets over a map: a clock, an overview
 * map, a table of upcoming stops, a scrolling ticker and a ticker image. The window can also swap
 * all of that for a browser page or a video for a while. The constructor places the widgets in one
 * JLayeredPane and starts a clock thread and a CEF startup thread. The resize handler works out
 * every widget's bounds from the pane height and caches the sizes that the ETA thread and the
 * ticker image code read later. Data arrives through etaListReceived and tickerMessageReceived;
 * the first ETA update starts a thread that refreshes the table, the map scale and the arrival
 * window every 15 seconds. showContent and playVideo block their caller for the display time, and
 * the playingVideo and showingContent flags plus deafFrame's visibility keep them from
 * overlapping.
 */
package no.syvelor.client.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import me.friwi.jcefmaven.CefAppBuilder;
import me.friwi.jcefmaven.MavenCefAppHandlerAdapter;
import me.friwi.jcefmaven.impl.progress.ConsoleProgressHandler;

import no.syvelor.client.entities.TripStopInformation;
import no.syvelor.client.handlers.BackgroundHandler;
import no.syvelor.client.handlers.UpdateHandler;

import org.cef.CefApp;
import org.cef.CefClient;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefMessageRouter;

import uk.co.caprica.vlcj.player.base.MediaPlayer;
import uk.co.caprica.vlcj.player.component.EmbeddedMediaPlayerComponent;

/**
 * Only one instance exists, built by getInstance through the private constructor. Many fields are
 * touched from several threads: the event thread, the clock, ETA and CEF startup threads, and
 * whichever threads call showContent or playVideo. The background threads started here hand their
 * Swing changes to the event thread with invokeLater or invokeAndWait.
 */
public class PublicationsFrame extends javax.swing.JFrame {

    /**
     * True while a video fills the window. playVideo sets it on the event thread and playVideoInUI
     * sets it on its worker thread. It is cleared when playback finishes, is stopped or its timed
     * wait ends, and showContent and playVideo refuse to start while it is set.
     */
    private boolean playingVideo;
    /**
     * Set on the event thread once showContent's browser task runs, and cleared only by
     * setDefaultWindowState; showContent and playVideo refuse to start while it is true.
     */
    private boolean showingContent;

    /**
     * Created on the first getInstance call and never replaced.
     */
    private static PublicationsFrame theInstance = null;

    /**
     * The same list object is kept for the frame's lifetime: etaListReceived refills it, and the
     * ETA thread reads it and clears it when updates stop arriving.
     */
    private ArrayList<TripStopInformation> etaList;

    private MarqueePanel tickerLayer;
    private JPanel tickerImageLayer;
    /**
     * One flag drives both the ticker image layer and the white bufferLayer strip under it;
     * fireTickerImageChange sets it and the resize handler applies it again.
     */
    private boolean tickerImageVisible = false;
    /**
     * A separate Font copied from the date label's first font (Arial, plain, 12 from
     * initComponents). Every derived font in the frame is scaled from it, so the later setFont on
     * the label leaves it unchanged.
     */
    public Font standardFont;
    /**
     * Guards startScrolling so that only the first non-null message list starts the ticker.
     */
    private boolean tickerStarted = false;
    /**
     * Read only in the constructor, so it has to be set before the first getInstance call to have
     * any effect.
     */
    public static boolean DARK_MODE = false;
    /**
     * Width of the drop shadow in pixels. The same value pads the table height and offsets the
     * ticker image, so changing it also moves those layers.
     */
    private int shadowSize = 11;

    private TimeTableTableModel model;

    private javax.swing.JPanel dateAndTimeLayer;
    private javax.swing.JLayeredPane layeredPane;
    private javax.swing.JLabel tickerImageLabel;
    private javax.swing.JLabel dateAndTimeLabel;
    private javax.swing.JPanel bufferLayer;
    private javax.swing.JTable jTable2;
    private javax.swing.JPanel jPanel13;
    private javax.swing.JPanel overviewMapLayer;
    private javax.swing.JPanel nextPortCallLayer;

    private EmbeddedMediaPlayerComponent mediaPlayerComponent;
    private CefClient client;
    private CefBrowser browser;

    /**
     * Set right after the first instance is built, so it reads true once getInstance has returned
     * at least once.
     */
    public static boolean initialized = false;

    /**
     * Synchronized so two threads calling at once still get one frame. The first call runs the
     * whole constructor, which starts the clock and CEF startup threads.
     */
    public static synchronized PublicationsFrame getInstance() {
        if (theInstance == null) {
            theInstance = new PublicationsFrame();
            initialized = true;
        }
        return theInstance;
    }

    /**
     * Creates new form PublicationsFrame
     */
    private PublicationsFrame() {
        // initComponents has to run first because every step below uses the components it creates.
        initComponents();

        // A window accepts setOpacity only while it is undecorated, and initComponents has already
        // made deafFrame undecorated.
        deafFrame.setVisible(false);
        deafFrame.setOpacity(0.85f);

        model = new TimeTableTableModel();

        // The renderer is registered before the model swap; replacing the placeholder model from
        // initComponents makes the table rebuild its columns from TimeTableTableModel.
        jTable2.setDefaultRenderer(Object.class, new TripTableRenderer());
        jTable2.setModel(model);
        standardFont = new Font(dateAndTimeLabel.getFont().getFontName(), dateAndTimeLabel.getFont().getStyle(), dateAndTimeLabel.getFont().getSize());

        // JLayeredPane has no layout manager, so each layer added here keeps zero size until
        // layeredPaneComponentResized sets its bounds. The map sits on DEFAULT_LAYER beneath all
        // the widgets, which go on POPUP_LAYER.
        layeredPane.add(mapLayer);
        layeredPane.setLayer(mapLayer, JLayeredPane.DEFAULT_LAYER);

        dateAndTimeLayer.setOpaque(false);

        // One border object serves all four widgets. Its shadow colour is chosen in the DARK_MODE
        // branch below, before the border is attached.
        DropShadowBorder border = new DropShadowBorder();
        border.setFillContentArea(true);
        border.setShadowSize(shadowSize);
        border.setShadowOpacity(0.20f);

        overviewMapLayer.setOpaque(false);
        layeredPane.add(overviewMapLayer);
        layeredPane.setLayer(overviewMapLayer, JLayeredPane.POPUP_LAYER);

        layeredPane.add(dateAndTimeLayer);
        layeredPane.setLayer(dateAndTimeLayer, JLayeredPane.POPUP_LAYER);

// nested layout for tickerImageLayer
        tickerImageLayer = new JPanel();
        tickerImageLayer.setOpaque(false);
        tickerImageLayer.setLayout(new BorderLayout());
        // The label sits in the BorderLayout centre so it fills whatever bounds
        // fireTickerImageChange gives the layer; the layer starts hidden because the flag starts
        // false.
        tickerImageLayer.add(tickerImageLabel, BorderLayout.CENTER);

        tickerImageLayer.setVisible(tickerImageVisible);

        nextPortCallLayer.setOpaque(false);
        nextPortCallLayer.setVisible(false);

        // Without a header the first row starts at the top edge of nextPortCallLayer, which
        // matches the ETA thread's layer height of rows times row height plus the shadow.
        jTable2.setTableHeader(null);

        layeredPane.add(nextPortCallLayer);
        layeredPane.setLayer(nextPortCallLayer, JLayeredPane.POPUP_LAYER);

        bufferLayer.setVisible(tickerImageVisible);

        layeredPane.add(tickerImageLayer);
        layeredPane.setLayer(tickerImageLayer, JLayeredPane.POPUP_LAYER);

        layeredPane.add(bufferLayer);
        layeredPane.setLayer(bufferLayer, JLayeredPane.POPUP_LAYER);

        // The ticker is only created and added here. The resize handler gives it bounds and a font
        // size and restarts its scrolling, and the first ticker message also starts it.
        tickerLayer = new MarqueePanel();
        tickerLayer.setScrollFrequency(BackgroundHandler.SCROLL_FREQUNCY);
        tickerLayer.setScrollAmount(BackgroundHandler.SCROLL_AMOUNT);
        layeredPane.add(tickerLayer);
        layeredPane.setLayer(tickerLayer, JLayeredPane.POPUP_LAYER);

        // The map bean is created before the overview map is taken from it. jPanel13's GroupLayout
        // from initComponents is swapped for BorderLayout so the overview map fills the panel.
        mapLayer.createMapBean();

        jPanel13.setLayout(new BorderLayout());
        jPanel13.add(mapLayer.getOverviewMapHandler().getMap());

        // Dark mode turns the shadow white and the date, ticker and buffer backgrounds black.
        // Light mode only sets a black shadow and keeps the white backgrounds from initComponents.
        // The inner EmptyBorder has zero insets, so each CompoundBorder adds nothing beyond the
        // shadow.
        if (DARK_MODE) {
            border.setShadowColor(Color.WHITE);
            dateAndTimeLabel.setForeground(Color.WHITE);
            dateAndTimeLayer.setBackground(Color.BLACK);
            dateAndTimeLayer.setBorder(new CompoundBorder(border, new EmptyBorder(0, 0, 0, 0)));
            tickerImageLayer.setBorder(new CompoundBorder(border, new EmptyBorder(0, 0, 0, 0)));
            overviewMapLayer.setBorder(new CompoundBorder(border, new EmptyBorder(0, 0, 0, 0)));
            nextPortCallLayer.setBorder(new CompoundBorder(border, new EmptyBorder(0, 0, 0, 0)));

            tickerLayer.setBackground(Color.BLACK);
            bufferLayer.setBackground(Color.BLACK);
        } else {
            border.setShadowColor(Color.BLACK);
            dateAndTimeLayer.setBorder(new CompoundBorder(border, new EmptyBorder(0, 0, 0, 0)));
            tickerImageLayer.setBorder(new CompoundBorder(border, new EmptyBorder(0, 0, 0, 0)));
            overviewMapLayer.setBorder(new CompoundBorder(border, new EmptyBorder(0, 0, 0, 0)));
            nextPortCallLayer.setBorder(new CompoundBorder(border, new EmptyBorder(0, 0, 0, 0)));
        }

        etaList = new ArrayList<>();

        // Moves both frames to the origin of the screen chosen by BackgroundHandler.SCREEN, so the
        // maximizing below fills that screen. An index past the number of screens throws, the
        // exception is caught, and both frames keep their default place.
        try {
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice defaultDisplay = ge.getScreenDevices()[BackgroundHandler.SCREEN];
            double x = defaultDisplay.getDefaultConfiguration().getBounds().getX();
            double y = defaultDisplay.getDefaultConfiguration().getBounds().getY();
            setLocation((int) x, (int) y);
            deafFrame.setLocation((int) x, (int) y);
        } catch (Exception e) {
            System.err.println("Unable to set default screen, setting display0 as primary");
        }

        setExtendedState(javax.swing.JFrame.MAXIMIZED_BOTH);
        deafFrame.setExtendedState(javax.swing.JFrame.MAXIMIZED_BOTH);

        addListeners();
        playingVideo = false;
        showingContent = false;

        setAlwaysOnTop(BackgroundHandler.ALWAYS_ON_TOP);

        // The pattern gives the day number, the full month name in the default locale and a
        // 24-hour time. It has no seconds, so the label text changes once a minute.
        final SimpleDateFormat dateAndTime = new SimpleDateFormat("d. MMMM, HH:mm");
        Runnable timeUpdate = new Runnable() {
            @Override
            public void run() {
                // Loops for the life of the process: each second it formats the time on the event
                // thread and waits for that with invokeAndWait. An interrupt is only printed and
                // the loop goes on.
                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }

                    Runnable swingUpdate = new Runnable() {
                        @Override
                        public void run() {
                            String hourString = dateAndTime.format(new Date(System.currentTimeMillis()));
                            // Comparing first skips setText, and any relayout and repaint it
                            // causes, on the 59 of 60 ticks where the minute has not changed.
                            if (!dateAndTimeLabel.getText().equals(hourString)) {
                                dateAndTimeLabel.setText(hourString);
                            }
                        }
                    };
                    try {
                        SwingUtilities.invokeAndWait(swingUpdate);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    } catch (InvocationTargetException ex) {
                        ex.printStackTrace();
                    }
                }

            }

        };

        Thread time = new Thread(timeUpdate);
        time.setName("ClockThread");
        time.start();

        // The empty path resolves against the working directory, so the CEF cache lives in
        // jcef-root-cache under the directory the process was started from. The folder is created
        // before CEF is pointed at it.
        Path currentRelativePath = Paths.get("");
        String basePath = currentRelativePath.toAbsolutePath().toString();

        File dir = new File(basePath + "/jcef-root-cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        final CefAppBuilder builder = new CefAppBuilder();
        // Natives go to a jcef folder relative to the working directory. Install progress is
        // printed to the console, GPU use is switched off and windowed rendering is used instead
        // of off-screen rendering.
        builder.setInstallDir(new File("jcef"));
        builder.setProgressHandler(new ConsoleProgressHandler());
        builder.addJcefArgs("--disable-gpu");
        builder.getCefSettings().windowless_rendering_enabled = false;
        builder.getCefSettings().root_cache_path = basePath + "/jcef-root-cache";

        builder.setAppHandler(new MavenCefAppHandlerAdapter() {
            @Override
            public void stateHasChanged(org.cef.CefApp.CefAppState state) {
                // Shutdown the app if the native CEF part is terminated
                if (state == CefApp.CefAppState.TERMINATED) {
                    // System.exit ends the whole JVM, which also stops the clock and ETA threads
                    // that otherwise never finish.
                    System.exit(0);
                }
            }
        });

        // The CEF app is built on its own thread so the constructor does not wait for it. Until
        // the build finishes client stays null, and showContent then shows nothing while still
        // blocking its caller for the full duration. A build failure is only printed and leaves
        // client null.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    CefApp cefApp = builder.build();
                    client = cefApp.createClient();
                    client.addMessageRouter(CefMessageRouter.create());
                    System.out.println("[INFO] " + new java.util.Date(System.currentTimeMillis()).toString() + " Done creating cef client");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        Thread t = new Thread(run);
        t.setName("Cef startup thread");
        t.start();

        // Created after CEF startup is launched. Its finished callback puts the background panel
        // back and clears playingVideo, which is how playVideo's untimed loop learns that the clip
        // has ended.
        mediaPlayerComponent = new EmbeddedMediaPlayerComponent() {
            @Override
            public void finished(MediaPlayer mediaPlayer) {
                getContentPane().removeAll();
                getContentPane().add(backroundPanel, java.awt.BorderLayout.CENTER);
                this.validate();
                repaint();
                playingVideo = false;
            }
        };

    }

    /**
     * Keeps the RGB of color and replaces its alpha with alpha scaled to 0..255 and rounded, so
     * 0.2 gives 51. An alpha outside 0..1 gives a value that the Color constructor rejects with
     * IllegalArgumentException.
     */
    protected Color applyAlpha(Color color, float alpha) {
        return new Color(color.getRed(),
                color.getGreen(),
                color.getBlue(),
                Math.round(255 * alpha));
    }

    public int fontPixSize = 16;

    public void setFontSize(int size) {
        this.fontPixSize = size;
    }

    /**
     * A null list is ignored. The first real list also starts the ticker scrolling, and each call
     * hands the whole list to the ticker in place of the previous one.
     */
    public void tickerMessageReceived(ArrayList<TickerMessage> tList) {
        if (tList == null) {
            return;
        }

        if (!tickerStarted) {
            tickerStarted = true;
            tickerLayer.startScrolling();
        }
        tickerLayer.setMessages(tList);
    }

    public void clearETAList() {
        this.etaList.clear();
    }

    private boolean etaThreadStarted = false;
    private long lastETAUpdated = -1;

    int height, width, startXOfWidget, widthOfWidget, heightOfWidget, heightOfBottomLayer, widthOfTickerLayer, widgetSeparator, heightOfTopLayer;

    /**
     * Refills the shared list in place and stamps the time that the ETA thread uses for its
     * four-minute staleness check; the first call starts that thread. An empty update clears the
     * list. A null update throws from addAll after the list has been cleared and before the time
     * stamp moves.
     */
    public void etaListReceived(ArrayList<TripStopInformation> update) {
        etaList.clear();
        etaList.addAll(update);
        lastETAUpdated = System.currentTimeMillis();
        if (!etaThreadStarted) {
            etaThreadStarted = true;
            showETAs();
        }
    }

    /**
     * Each call starts one more ETAThread; etaListReceived uses etaThreadStarted to call it only
     * once. Every 15 seconds the thread updates the table layer, the map scale and the arrival
     * window on the event thread.
     */
    public void showETAs() {

        Runnable etaRun = new Runnable() {

            @Override
            public void run() {

                while (true) {

                    // With max at 240000 ms, an update stamped at time t is dropped on the first
                    // pass after t + 240000. The empty-list branch then hides the table and the
                    // arrival window.
                    long delta = System.currentTimeMillis() - lastETAUpdated;
                    long max = 4 * 60 * 1000;
                    if (delta > max) {
                        etaList.clear();
                    }

                    try {

                        // An empty list hides the table layer and the arrival window.
                        // invokeAndWait holds this thread until the event thread is done, so the
                        // UI work of two passes never overlaps.
                        if (etaList.isEmpty()) {
                            Runnable run = new Runnable() {
                                @Override
                                public void run() {
                                    nextPortCallLayer.setVisible(false);
                                    disableDeafWindow();
                                }
                            };
                            try {
                                SwingUtilities.invokeAndWait(run);
                            } catch (Exception ex) {
                                Logger.getLogger(PublicationsFrame.class
                                        .getName()).log(Level.SEVERE, null, ex);
                            }
                        } else {
                            // Runs entirely on the event thread. It picks the font for the visible
                            // rows, decides whether a vessel is arriving, then sets the map scale,
                            // the arrival window, the table data and the layer bounds.
                            Runnable run = () -> {
                                ArrayList<TripStopInformation> copy = new ArrayList<>();
                                boolean arriving = false;
                                String arrivingBerth = null;

                                // Starts at 26% of the row height, a little under the 29% used by
                                // the resize handler, and the loop below can only lower it. For 86
                                // px rows this is 22.36, which getSize reports as 22.
                                tableFont = standardFont.deriveFont(tableRowHeight * 0.26f);
                                int fontSizeToUse = tableFont.getSize();
                                // For each of the first visibleETAs names, the font is scaled so
                                // the name fits the name column: 65% of the widget width minus one
                                // row height. A 405 px widget with 86 px rows gives 177 px, and a
                                // name 220 px wide at size 22 gives a ratio of 0.80 and size 17.
                                // An empty name has zero width, so the ratio is infinite and the
                                // size saturates until the row-height cap applies.
                                for (int i = 0; i < etaList.size() && i < visibleETAs; i++) {
                                    String area = etaList.get(i).getAreaName();
                                    FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, true);
                                    int stringWidth = (int) tableFont.getStringBounds(area, frc).getWidth();
                                    int componentWidth = (int) (((widthOfWidget * 0.65) - tableRowHeight));
                                    double widthRatio = (double) componentWidth / (double) stringWidth;
                                    int newFontSize = (int) (tableFont.getSize() * widthRatio);
                                    int componentHeight = tableRowHeight;
                                    // Pick a new font size so it will not be larger than the height of label.
                                    int temp = Math.min(newFontSize, componentHeight);
                                    if (temp < fontSizeToUse) {
                                        fontSizeToUse = temp;
                                    }

                                    copy.add(etaList.get(i));
                                    // A trip that has not arrived, left or been cancelled counts
                                    // as arriving when its ETA is less than two minutes away or
                                    // already past. Minutes are truncated toward zero: 119 s ahead
                                    // gives 1 and counts, 120 s gives 2 and does not, and 30 s
                                    // late gives 0 and counts. When several rows match, the last
                                    // one's area becomes the berth.
                                    if (!etaList.get(i).isHasArrived() && !etaList.get(i).isHasLeft() && !etaList.get(i).isCancelled()) {
                                        Long arrival = etaList.get(i).getEstimatedArrival();
                                        if (arrival != null) {
                                            int minutes = (int) (((arrival - System.currentTimeMillis()) / 1000f) / 60f);
                                            if (minutes < 2) {
                                                arriving = true;
                                                arrivingBerth = area;
                                            }
                                        }

                                    } else if (etaList.get(i).isHasArrived() && !etaList.get(i).isHasLeft() && !etaList.get(i).isCancelled()) {
                                        arriving = true;
                                    }

                                }

                                tableFont = standardFont.deriveFont((float) fontSizeToUse);

                                jTable2.setFont(tableFont);
                                // The map scale changes only when it differs, so the vessel layer
                                // is redrawn only when switching between the fixed arrival scale
                                // and the scale stored in BackgroundHandler.
                                if (arriving) {
                                    if (mapLayer.getScale() != 3907.843f) {
                                        mapLayer.setScale(3907.843f);
                                        mapLayer.getVesselLayer().updateScreen();
                                    }
                                } else {
                                    if (mapLayer.getScale() != BackgroundHandler.getInstance().scale) {
                                        mapLayer.setScale(BackgroundHandler.getInstance().scale);
                                        mapLayer.getVesselLayer().updateScreen();
                                    }

                                }
                                // The ETAs drive the arrival window only when the broker is off
                                // and deaf mode is on. Opening it needs both an arrival and a
                                // berth name, so a trip that has only arrived closes the window.
                                if (!BackgroundHandler.BROKER_ENABLE && BackgroundHandler.ENABLE_DEAF_MODE) {
                                    if (arriving && arrivingBerth != null) {
                                        System.out.println("[INFO] " + new java.util.Date(System.currentTimeMillis()).toString() + " Enable arrival view");
                                        enableDeafWindow(arrivingBerth);
                                    } else {
                                        System.out.println("[INFO] " + new java.util.Date(System.currentTimeMillis()).toString() + " Disable arrival view");
                                        disableDeafWindow();
                                    }
                                }
                                // Places the table below the overview map with one more separator.
                                // For a 1080 px pane that is y = 90 + 3 × 10 + 227 = 347, and five
                                // 86 px rows plus two 11 px shadows give a height of 452.
                                nextPortCallLayer.setBounds(startXOfWidget, (heightOfTopLayer + widgetSeparator * 3) + heightOfWidget, widthOfWidget, tableRowHeight * copy.size() + shadowSize * 2);
                                // The model is given copy, which holds only the visible rows,
                                // rather than the shared etaList.
                                model.updateContext(copy);
                                model.fireTableDataChanged();
                                nextPortCallLayer.setVisible(!copy.isEmpty());
                            };
                            try {
                                SwingUtilities.invokeAndWait(run);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The 15 s pause starts after the event-thread work has finished, so
                        // passes begin about 15 s plus the UI time apart. An interrupt is logged
                        // and the loop carries on.
                        Thread.sleep(15000);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(PublicationsFrame.class
                                .getName()).log(Level.SEVERE, null, ex);
                    }

                }
            }
        };

        Thread t = new Thread(etaRun);
        t.setName("ETAThread");
        t.start();

    }

    /**
     * The text is set only while the window is hidden, so a new berth reported while the window is
     * already shown does not replace it. The label's font is sized by its own resize listener, not
     * here.
     */
    private void enableDeafWindow(String arrivalBerth) {
        if (!deafFrame.isVisible()) {
            deafText.setText(("Ankomst " + arrivalBerth));

            deafFrame.setVisible(true);
        }
    }

    /**
     * Shows msg as given, under the same rule as enableDeafWindow: nothing changes while the
     * window is already visible.
     */
    public void dpiArriving(String msg) {
        if (!deafFrame.isVisible()) {
            deafText.setText((msg));

            deafFrame.setVisible(true);
        }
    }

    public void disableDeafWindow() {
        if (deafFrame.isVisible()) {
            deafFrame.setVisible(false);
        }
    }

    /**
     * Binds Ctrl+V, Ctrl+Q, Ctrl+S, Ctrl+R and Ctrl+T on the root pane with
     * WHEN_IN_FOCUSED_WINDOW, so they work whichever component of this frame has focus. deafFrame
     * is a separate window, so Ctrl+Q is bound again on its label.
     */
    private void addListeners() {

        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_V, java.awt.event.InputEvent.CTRL_DOWN_MASK), "play");
        getRootPane().getActionMap().put("play", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {

                    // playVideoInUI returns as soon as it has started its own thread, so this try
                    // only catches failures in starting it.
                    playVideoInUI(BackgroundHandler.VIDEO_PATH);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Q, java.awt.event.InputEvent.CTRL_DOWN_MASK), "quit");
        getRootPane().getActionMap().put("quit", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        });

        deafText.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Q, java.awt.event.InputEvent.CTRL_DOWN_MASK), "quit");
        deafText.getActionMap().put("quit", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        });

        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_S, java.awt.event.InputEvent.CTRL_DOWN_MASK), "save");
        getRootPane().getActionMap().put("save", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The scale is copied into BackgroundHandler first, so the ETA thread's
                // non-arrival branch goes back to this scale rather than the earlier one.
                BackgroundHandler.getInstance().scale = mapLayer.getScale();
                saveCurrentPositionAndScaleToFile();
            }
        });

        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_R, java.awt.event.InputEvent.CTRL_DOWN_MASK), "restart");
        getRootPane().getActionMap().put("restart", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The restart runs off the event thread so the key handler returns at once; an
                // IOException from it is only printed.
                Runnable run = new Runnable() {
                    @Override
                    public void run() {

                        try {
                            UpdateHandler.restartApplication(0L);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                };

                Thread t = new Thread(run);
                t.setName("RestartThread");
                t.start();

            }
        });

        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_T, java.awt.event.InputEvent.CTRL_DOWN_MASK), "test");
        getRootPane().getActionMap().put("test", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String path = "https://software.example";
                int duration = 30;

                // showContent blocks for the duration, so it runs on this thread, not the event
                // thread, which must stay free to show the content.
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        // A true result means the full duration has passed, and the default window
                        // is then restored on the event thread. When showContent refuses or is
                        // interrupted, nothing is restored here.
                        if (PublicationsFrame.getInstance().showContent(path, duration)) {
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    PublicationsFrame.getInstance().setDefaultWindowState();
                                }
                            });
                        }
                    }
                };
                new Thread(run).start();
            }
        });
    }

    /**
     * Sets the scale and then the centre, both directly on the map bean.
     */
    public void setScaleAndPosition(float scale, float lat, float lon) {

        mapLayer.getMapBean().setScale(scale);
        mapLayer.getMapBean().setCenter(lat, lon);
    }

    /**
     * Writes one line, lat#lon#scale (for example 12.5#34.25#50000.0), to location.txt in the
     * working directory, replacing the file. The centre's y is the latitude and its x the
     * longitude. Errors are only printed.
     */
    public void saveCurrentPositionAndScaleToFile() {
        double lat = mapLayer.getMapBean().getCenter().getY();
        double lon = mapLayer.getMapBean().getCenter().getX();
        float scale = mapLayer.getMapBean().getScale();

        String toFile = lat + "#" + lon + "#" + scale;

        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(new File("location.txt"), false));
            writer.write(toFile);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Number of table rows: it splits the table height into row heights and caps how many ETAs the
     * ETA thread shows.
     */
    int visibleETAs = 5;
    /**
     * tableFont and tableRowHeight are written both by the resize handler and by each ETA pass,
     * always on the event thread.
     */
    public Font tableFont;
    public int tableRowHeight;

    /**
     * The thread currently blocked in showContent or playVideo; setCurrentMediaThread interrupts
     * it when another thread takes over.
     */
    private Thread currentMediaThread;

    private javax.swing.JPanel backroundPanel;
    private javax.swing.JFrame deafFrame;
    private javax.swing.JLabel deafText;
    private javax.swing.JScrollPane jScrollPane2;
    private no.syvelor.client.gui.MapPanel mapLayer;

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        // Creates the components. The constructor replaces the four-column placeholder model and
        // jPanel13's GroupLayout, and the resize handler sets the layers' real sizes.
        overviewMapLayer = new javax.swing.JPanel();
        jPanel13 = new javax.swing.JPanel();
        mapLayer = new no.syvelor.client.gui.MapPanel();
        tickerImageLabel = new javax.swing.JLabel();
        bufferLayer = new javax.swing.JPanel();
        dateAndTimeLayer = new javax.swing.JPanel();
        dateAndTimeLabel = new javax.swing.JLabel();
        nextPortCallLayer = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTable2 = new javax.swing.JTable();
        deafFrame = new javax.swing.JFrame();
        deafText = new javax.swing.JLabel();
        backroundPanel = new javax.swing.JPanel();
        layeredPane = new javax.swing.JLayeredPane();

        overviewMapLayer.setToolTipText("");
        overviewMapLayer.setOpaque(false);
        overviewMapLayer.setLayout(new java.awt.BorderLayout());

        javax.swing.GroupLayout jPanel13Layout = new javax.swing.GroupLayout(jPanel13);
        jPanel13.setLayout(jPanel13Layout);
        jPanel13Layout.setHorizontalGroup(
            jPanel13Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 216, Short.MAX_VALUE)
        );
        jPanel13Layout.setVerticalGroup(
            jPanel13Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 281, Short.MAX_VALUE)
        );

        overviewMapLayer.add(jPanel13, java.awt.BorderLayout.CENTER);

        bufferLayer.setBackground(new java.awt.Color(255, 255, 255));

        javax.swing.GroupLayout bufferLayerLayout = new javax.swing.GroupLayout(bufferLayer);
        bufferLayer.setLayout(bufferLayerLayout);
        bufferLayerLayout.setHorizontalGroup(
            bufferLayerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );
        bufferLayerLayout.setVerticalGroup(
            bufferLayerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );

        dateAndTimeLayer.setBackground(new java.awt.Color(255, 255, 255));
        dateAndTimeLayer.setLayout(new java.awt.BorderLayout());

        dateAndTimeLabel.setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
        dateAndTimeLabel.setForeground(new java.awt.Color(24, 28, 86));
        dateAndTimeLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        dateAndTimeLayer.add(dateAndTimeLabel, java.awt.BorderLayout.CENTER);

        nextPortCallLayer.setLayout(new java.awt.BorderLayout());

        jScrollPane2.setBorder(null);
        jScrollPane2.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane2.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        jTable2.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane2.setViewportView(jTable2);

        nextPortCallLayer.add(jScrollPane2, java.awt.BorderLayout.CENTER);

        // deafFrame is a borderless, always-on-top window that ignores close requests, so it goes
        // away only through disableDeafWindow or stopIfShowingContent.
        deafFrame.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        deafFrame.setAlwaysOnTop(true);
        deafFrame.setUndecorated(true);

        deafText.setBackground(new java.awt.Color(255, 255, 255));
        deafText.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        deafText.setText("Arrival berth...");
        deafText.setOpaque(true);
        // Each resize of the label, including the one when the maximized deafFrame first appears,
        // fits its font to the new size.
        deafText.addComponentListener(new java.awt.event.ComponentAdapter() {
            @Override
            public void componentResized(java.awt.event.ComponentEvent evt) {
                deafTextComponentResized(evt);
            }
        });

        // GroupLayout lets the label stretch from its 400 × 300 default to fill the whole window.
        javax.swing.GroupLayout deafFrameLayout = new javax.swing.GroupLayout(deafFrame.getContentPane());
        deafFrame.getContentPane().setLayout(deafFrameLayout);
        deafFrameLayout.setHorizontalGroup(
            deafFrameLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(deafText, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
        );
        deafFrameLayout.setVerticalGroup(
            deafFrameLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(deafText, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
        );

        // The main frame is borderless, and closing it ends the process.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Portboard");
        setUndecorated(true);

        backroundPanel.setLayout(new java.awt.BorderLayout());

        // Every size change of the pane reruns the geometry below, which is the only place where
        // the layers get their bounds.
        layeredPane.addComponentListener(new java.awt.event.ComponentAdapter() {
            @Override
            public void componentResized(java.awt.event.ComponentEvent evt) {
                layeredPaneComponentResized(evt);
            }
        });
        backroundPanel.add(layeredPane, java.awt.BorderLayout.CENTER);

        getContentPane().add(backroundPanel, java.awt.BorderLayout.CENTER);

        // pack sizes the frame to its preferred size; the constructor maximizes it afterwards.
        pack();
    }

    /**
     * Does nothing until the map's overview handler exists. All geometry follows from the pane
     * height: for 1080 px, width is 270, the widget is 405 × 227 (16:9), the top layer is 90, the
     * bottom strip is 67 and the separator is 10.
     */
    private void layeredPaneComponentResized(java.awt.event.ComponentEvent evt) {
        if (mapLayer.getOverviewMapHandler() != null) {

            mapLayer.setBounds(0, 0, layeredPane.getWidth(), layeredPane.getHeight());
            height = layeredPane.getHeight();
            width = height / 4;
            // The left margin is 3.5% of the default toolkit's screen width, not of this pane; a
            // 1920 px screen gives 67.
            startXOfWidget = (int) (Toolkit.getDefaultToolkit().getScreenSize().width * 0.035f);
            widthOfWidget = (int) (width * 1.5f);
            heightOfWidget = (int) (widthOfWidget / (1 * 1.7777777777f));
            heightOfBottomLayer = height / 16;
            heightOfTopLayer = height / 12;
            widthOfTickerLayer = layeredPane.getWidth();
            widgetSeparator = (int) (layeredPane.getHeight() * 0.01f);

            dateAndTimeLabel.setBorder(new EmptyBorder(0, 0, 0, 0));
            dateAndTimeLayer.setBounds(startXOfWidget, widgetSeparator, widthOfWidget, heightOfTopLayer);
            // The date font is 30% of the top layer height, 27 for a 90 px layer, in bold.
            dateAndTimeLabel.setFont(standardFont.deriveFont(heightOfTopLayer * 0.3f).deriveFont(Font.BOLD));

            // The overview map sits one separator below the date layer, at y = 90 + 2 × 10 = 110
            // in the 1080 px case.
            overviewMapLayer.setBounds(startXOfWidget, heightOfTopLayer + widgetSeparator * 2, widthOfWidget, heightOfWidget);

            // The maximum goes first: TableColumn clamps a new minimum to the old maximum, so as the
            // pane grows from its first, small size the column would otherwise stay at that size.
            jTable2.getColumnModel().getColumn(1).setMaxWidth((int) (widthOfWidget * 0.65f));
            // getColumn(1) needs the current model to have at least two columns. With a 405 px
            // widget the name column is fixed at 263 px.
            jTable2.getColumnModel().getColumn(1).setMinWidth((int) (widthOfWidget * 0.65f));

            // Two widget heights minus both shadows, split across the rows: (454 − 22) / 5 = 86.
            // The clamp to 1 matters because JTable.setRowHeight rejects values below 1, which a
            // very small pane would produce.
            tableRowHeight = ((heightOfWidget * 2) - (shadowSize * 2)) / visibleETAs;
            if (tableRowHeight < 1) {
                tableRowHeight = 1;
            }
            jTable2.setRowHeight(tableRowHeight);
            // The row font is 29% of the row height, 24.94 for 86 px rows; the next ETA pass
            // replaces it with its own fitted size.
            tableFont = standardFont.deriveFont(tableRowHeight * 0.29f);
            jTable2.setFont(tableFont);

            // Bottom-aligned slot for the ticker image; fireTickerImageChange later moves it to
            // fit the actual image.
            tickerImageLayer.setBounds(startXOfWidget, height - heightOfWidget, widthOfWidget, heightOfWidget);
            // The white strip runs along the bottom from the left edge to the widget's right edge.
            bufferLayer.setBounds(0, height - heightOfBottomLayer, startXOfWidget + widthOfWidget, heightOfBottomLayer);

            if (tickerImageVisible) {
                bufferLayer.setVisible(true);
            } else {
                bufferLayer.setVisible(false);
            }

            // The ticker spans the full width along the bottom with a font 40% of its height, 26
            // for 67 px. Stopping and then starting restarts the scroll at the new size.
            tickerLayer.setBounds(0, height - heightOfBottomLayer, widthOfTickerLayer, heightOfBottomLayer);
            tickerLayer.setFontSize((int) (heightOfBottomLayer * 0.4f));
            tickerLayer.setPreferredWidth((layeredPane.getWidth() - width) / 2);
            tickerLayer.stopScrolling();

            tickerLayer.startScrolling();

            layeredPane.validate();
            layeredPane.repaint();

            // Vessel symbols scale with the pane: 4% of 1080 gives 43 px length, 12 px beam and a
            // 107 px circle radius.
            int l = (int) (layeredPane.getHeight() * 0.04f);
            mapLayer.getVesselLayer().setUnscaledLength(l);
            mapLayer.getVesselLayer().setUnscaledBeam((int) (l / 3.5f));

            mapLayer.getVesselLayer().setCircleRadius((int) (l * 2.5f));
        }
    }

    /**
     * Sizes the arrival text to span 80% of the label's width without being taller than the label,
     * measuring it at the 12 pt standardFont.
     */
    private void deafTextComponentResized(java.awt.event.ComponentEvent evt) {

        int fontSizeToUse;
        FontRenderContext frc = new FontRenderContext(new java.awt.geom.AffineTransform(), true, true);
        // Get the rectangles of the text.
        int stringWidth = (int) standardFont.getStringBounds(deafText.getText(), frc).getWidth();

        int componentWidth = (int) (deafText.getWidth() * 0.80);

        // Find out how much the font can grow in width.
        double widthRatio = (double) componentWidth / (double) stringWidth;

        // Example: text 300 px wide at 12 pt in a 1920 × 1080 label gives 1536 / 300 = 5.12, so
        // size 61. An empty text has zero width, which makes the ratio infinite and the size huge
        // until the height cap applies.
        int newFontSize = (int) (standardFont.getSize() * widthRatio);
        int componentHeight = deafText.getHeight();

        // Pick a new font size so it will not be larger than the height of label.
        fontSizeToUse = Math.min(newFontSize, componentHeight);

        deafText.setFont(standardFont.deriveFont((float) fontSizeToUse));
    }

    /**
     * Downloads the image on the calling thread and sizes it to the label's width at the image's
     * aspect ratio. Any failure is caught and hides the image, including the null that
     * ImageIO.read returns when it has no reader. A message without a URL also hides it.
     */
    public void fireTickerImageChange(TickerMessage message) {

        if (message.getUrlToImage() != null) {
            try {
                URL url = new URL(message.getUrlToImage());
                BufferedImage image = ImageIO.read(url);

                float scaleFactor = (float) image.getHeight() / (float) image.getWidth();

                // heightOfImage is the image height at the label's width (label width times h/w).
                // Example: a 405 px label and an 800x600 image give 303, which is within 110% of
                // the widget width (445), so the image is shown at y = height - 303 + 22.
                int yOfImage = height - (int) (tickerImageLabel.getWidth() * scaleFactor) + shadowSize * 2;
                int heightOfImage = (int) (tickerImageLabel.getWidth() * scaleFactor);

                // An image that is too tall is hidden rather than shrunk, and the label keeps its
                // previous icon, just not shown.
                if (heightOfImage > widthOfWidget * 1.1) {
                    tickerImageVisible = false;
                } else {
                    ImageIcon imageIcon = new ImageIcon(image.getScaledInstance(widthOfWidget, (int) (tickerImageLabel.getWidth() * scaleFactor), Image.SCALE_DEFAULT));
                    tickerImageLayer.setBounds(startXOfWidget, yOfImage, widthOfWidget, heightOfImage);
                    tickerImageLabel.setIcon(imageIcon);
                    tickerImageVisible = true;
                }

            } catch (Exception e) {
                tickerImageVisible = false;
                System.out.println("[WARNING] " + new java.util.Date(System.currentTimeMillis()).toString() + " Unable to show ticker image, exception is " + e.getMessage());
            }
        } else {
            tickerImageVisible = false;
        }

        // Both layers follow the flag, so the white strip under the ticker appears only while an
        // image is shown.
        bufferLayer.setVisible(tickerImageVisible);
        tickerImageLayer.setVisible(tickerImageVisible);
    }

    /**
     * Replaces whatever fills the content pane with the map view and clears showingContent. In
     * this file it is reached through invokeLater from the Ctrl+T action or through
     * stopIfShowingContent.
     */
    public void setDefaultWindowState() {
        getContentPane().removeAll();
        getContentPane().add(backroundPanel, java.awt.BorderLayout.CENTER);
        validate();
        repaint();
        showingContent = false;
        // The browser of the content is closed with it, so no native browser stays behind.
        if (browser != null) {
            browser.setCloseAllowed();
            browser.close(true);
            browser = null;
        }
    }

    /**
     * Returns false at once when content, a video or the arrival window is already showing.
     * Otherwise it schedules the browser on the event thread and blocks the calling thread for the
     * duration, so it must not run on the event thread. It returns true after the full wait, false
     * if interrupted, and never restores the window itself.
     */
    public boolean showContent(String path, int durationInSeconds) {
        if (showingContent) {
            return false;
        }
        if (playingVideo) {
            return false;
        }

        if (deafFrame.isVisible()) {
            System.out.println("[INFO] " + new java.util.Date(System.currentTimeMillis()).toString() + " Arriving displayed, will not show content...");

            return false;
        }

        // When CEF is not ready, client is null: the flag is still set, but the map view stays on
        // screen.
        SwingUtilities.invokeLater(() -> {
            showingContent = true;
            if (client != null) {
                browser = client.createBrowser(path, false, false);
                getContentPane().removeAll();
                getContentPane().add(browser.getUIComponent(), java.awt.BorderLayout.CENTER);
                System.out.println("[INFO] " + new java.util.Date(System.currentTimeMillis()).toString() + " Showing content " + path);
                validate();
                repaint();

            }
        });

        // Registering this thread interrupts any other thread still blocked in showContent or
        // playVideo, cutting its wait short.
        setCurrentMediaThread(Thread.currentThread());
        try {
            // The int product overflows above 2147483 seconds, and Thread.sleep rejects the
            // resulting negative value with an IllegalArgumentException that is not caught here.
            Thread.sleep(durationInSeconds * 1000);

            return true;
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            return false;
        }

    }

    /**
     * If a video is flagged, stops the embedded player and puts the map back; then closes any
     * shown content and always hides the arrival window. It changes Swing components directly.
     */
    public void stopIfShowingContent() {
        if (playingVideo) {
            mediaPlayerComponent.mediaPlayer().controls().stop();
            System.out.println("[INFO] " + new java.util.Date(System.currentTimeMillis()).toString() + " Stopped video manually");
            getContentPane().removeAll();
            getContentPane().add(backroundPanel, java.awt.BorderLayout.CENTER);
            validate();
            repaint();
            playingVideo = false;
        }

        if (showingContent) {
            setDefaultWindowState();
        }
        disableDeafWindow();
    }

    public boolean isPlayingVideo() {
        return playingVideo;
    }

    /**
     * Passing the same thread again does nothing. Otherwise a previous media thread that is still
     * alive is interrupted before the new one is recorded. The interrupted thread ends its wait
     * early: showContent returns false, and playVideo stops the video and returns true.
     */
    private void setCurrentMediaThread(Thread thread) {
        if (currentMediaThread != null) {
            if (currentMediaThread.getId() == thread.getId()) {
                return;
            }

            if (currentMediaThread.isAlive()) {
                System.out.println("[INFO] " + new java.util.Date(System.currentTimeMillis()).toString() + " Interrupting current media thread...");
                currentMediaThread.interrupt();
            }
        }
        currentMediaThread = thread;
    }

    /**
     * Accepts a local file that exists or an http/https address, the address test done after
     * trimming and lower-casing. It then refuses while a video, content or the arrival window is
     * shown. Playback is scheduled on the event thread and the caller blocks until the clip ends
     * when durationInSeconds is null, or for that many seconds otherwise.
     */
    public boolean playVideo(String path, Integer durationInSeconds) {
        String lowerPath = path.trim().toLowerCase();
        boolean isWeb = lowerPath.startsWith("http://") || lowerPath.startsWith("https://");

        if (!new File(path).exists() && !isWeb) {
            System.out.println("[INFO] " + new java.util.Date(System.currentTimeMillis()).toString() + " File does not exist -> " + path);
            return false;
        }

        if (playingVideo) {
            System.out.println("[INFO] " + new java.util.Date(System.currentTimeMillis()).toString() + " Already playing video, will not play...");

            return false;
        }

        if (showingContent) {
            System.out.println("[INFO] " + new java.util.Date(System.currentTimeMillis()).toString() + " Already showing content, will not play...");

            return false;
        }

        if (deafFrame.isVisible()) {
            System.out.println("[INFO] " + new java.util.Date(System.currentTimeMillis()).toString() + " Arriving displayed, will not play...");

            return false;
        }

        SwingUtilities.invokeLater(() -> {
            playingVideo = true;
            getContentPane().removeAll();
            getContentPane().add(mediaPlayerComponent, java.awt.BorderLayout.CENTER);
            mediaPlayerComponent.mediaPlayer().media().play(path);
            System.out.println("[INFO] " + new java.util.Date(System.currentTimeMillis()).toString() + " Playing file " + path + ". Is showing content: " + showingContent);

            validate();
            repaint();
        });
        setCurrentMediaThread(Thread.currentThread());

        // Polls once a second. When the finished callback clears playingVideo, the loop returns
        // true without calling stop. An interrupt sets failed; if the video is still playing, the
        // loop then exits and the video is stopped below.
        if (durationInSeconds == null) {
            boolean failed;

            do {
                failed = false;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                    failed = true;

                }

                if (!PublicationsFrame.getInstance().isPlayingVideo()) {
                    return true;
                }
            } while (!failed);

            SwingUtilities.invokeLater(() -> {
                mediaPlayerComponent.mediaPlayer().controls().stop();
                System.out.println("[INFO] " + new java.util.Date(System.currentTimeMillis()).toString() + " Stopped video manually");
                getContentPane().removeAll();
                getContentPane().add(backroundPanel, java.awt.BorderLayout.CENTER);
                validate();
                repaint();
                playingVideo = false;
            });
            return true;
        }

        try {
            // An interrupt only cuts the wait short: the video is still stopped and true is
            // returned. The same int overflow limit as in showContent applies.
            Thread.sleep(durationInSeconds * 1000);

        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        SwingUtilities.invokeLater(() -> {
            mediaPlayerComponent.mediaPlayer().controls().stop();
            System.out.println("[INFO] " + new java.util.Date(System.currentTimeMillis()).toString() + " Stopped video manually");
            getContentPane().removeAll();
            getContentPane().add(backroundPanel, java.awt.BorderLayout.CENTER);
            validate();
            repaint();
            playingVideo = false;
        });
        return true;

    }

    /**
     * Plays the file in an external vlc process on a worker thread, on Windows only; elsewhere it
     * logs and leaves playingVideo untouched. The caller returns at once, and playingVideo stays
     * true until the process exits or fails to start.
     */
    public void playVideoInUI(final String videoFile) {
        if (playingVideo) {
            System.out.println("[INFO] " + new java.util.Date(System.currentTimeMillis()).toString() + " Already playing video, will not play...");

            return;
        }

        Runnable run = new Runnable() {
            @Override
            public void run() {
                String os = System.getProperty("os.name");

                if (os.contains("Windows")) {
                    try {
                        try {

                            playingVideo = true;
                            String command = "vlc --no-video-title-show --play-and-exit --video-on-top -f \"" + videoFile + "\"";
                            System.out.println("[INFO] " + new java.util.Date(System.currentTimeMillis()).toString() + " Running " + command);
                            Runtime rt = Runtime.getRuntime();
                            Process proc = rt.exec(command);
                            InputStream stderr = proc.getErrorStream();
                            InputStreamReader isr = new InputStreamReader(stderr);
                            BufferedReader br = new BufferedReader(isr);
                            String line = null;
                            // Drain stderr so the process does not block
                            while ((line = br.readLine()) != null) {
                            }
                            // waitFor is reached only after stderr reaches end of stream, and the
                            // exit code is only logged.
                            int exitVal = proc.waitFor();
                            System.out.println("[INFO] " + new java.util.Date(System.currentTimeMillis()).toString() + " Process exitValue: " + exitVal);

                            playingVideo = false;
                            System.out.println("[INFO] " + new java.util.Date(System.currentTimeMillis()).toString() + " Done");
                        } catch (Exception ex) {
                            playingVideo = false;
                            ex.printStackTrace();
                        }
                    } catch (Exception e) {
                        playingVideo = false;
                        e.printStackTrace();
                    }
                } else {
                    System.out.println("[INFO] " + new java.util.Date(System.currentTimeMillis()).toString() + " Only windows is supported");
                }

            }

        };

        Thread t = new Thread(run);
        t.setName("PlayVideoThread");
        t.start();

    }

    /**
     * Recentres the map on the own ship only when its projected position leaves an inner box that
     * keeps a 20% margin on each side. For a 1000 × 800 projection the box is x 200..800 and y
     * 160..640, so a ship projected at x 850 is recentred and one at x 700 is not. The vessel
     * layer is redrawn every time.
     */
    public void updateVesselPosition() {
        if (mapLayer != null) {
            float lat = BackgroundHandler.getInstance().getOwnShip().getLatitude() / 600000f;
            float lon = BackgroundHandler.getInstance().getOwnShip().getLongitude() / 600000f;

            float percentage = 0.20f; // 20% margin on each side
            int indent_w = (int) (mapLayer.getMapBean().getProjection().getWidth() * percentage);
            int indent_h = (int) (mapLayer.getMapBean().getProjection().getHeight() * percentage);

            Rectangle bounds = new Rectangle(indent_w, indent_h,
                    mapLayer.getMapBean().getProjection().getWidth() - 2 * indent_w,
                    mapLayer.getMapBean().getProjection().getHeight() - 2 * indent_h);

            if (!bounds.contains(mapLayer.getMapBean().getProjection().forward(lat, lon))) {
                mapLayer.getMapBean().setCenter(lat, lon);
            }

            mapLayer.getVesselLayer().updateScreen();
        }
    }

}
