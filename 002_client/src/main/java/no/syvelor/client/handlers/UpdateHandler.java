/*
 * Keeps the client jar current by polling a fixed HTTPS address from a background thread, which
 * startAutomaticUpdateRoutine starts. In each cycle the thread loads the saved ETag map from a
 * JSON file once and sends the tag as If-None-Match. On a 200 response it downloads the jar into a
 * fresh temp folder, records the new tag in memory and on disk, and calls restartApplication. That
 * method waits, launches run.bat through cmd.exe and ends the JVM; a static flag makes a second
 * call return at once.
 */
package no.syvelor.client.handlers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class UpdateHandler 
{
    /**
     * Relative name, so the tag file is read and written in the process's working directory.
     */
    private static String regSystemBuildEtagFile = "buildsettingsdpisystem.json";

    /**
     * Maps file name to ETag. It is null until the first cycle loads it, then is kept and reused
     * across cycles.
     */
    private static JSONObject eTagMap = null;

    /**
     * Prefix for the temp folder; it is empty, so the folder is temp/ under the working directory.
     */
    private static String PATH_TO_BUILD = "";

    public static void startAutomaticUpdateRoutine()
    {
        Runnable run  = new Runnable (){
            @Override
            public void run() {
                // Each cycle is a 15 s pause, the check, then a 1785 s pause, so checks start
                // about every 1800 s (30 minutes) plus request time. The loop has no exit
                // condition.
                while (true)  {

                    // Give other tasks some time to catch up

                    try {
                        Thread.sleep(15 * 1000L);
                    } catch (InterruptedException ex) {
                        // An interrupt is only logged; the check still runs.
                        Logger.getLogger(UpdateHandler.class.getName()).log(Level.SEVERE, null, ex);
                    }

                    // Start of routine

                    try { 
                        // If parsing fails, or the file holds something other than a JSON object,
                        // the exception reaches the outer catch with eTagMap still null, so
                        // loading is tried again next cycle.
                        if (eTagMap == null)
                        {
                            // Load ETAG from config file
                            File settingsFile = new File(regSystemBuildEtagFile);
                            if (settingsFile.exists()) 
                            {
                                JSONParser jsonParser = new JSONParser();
                                try (InputStreamReader reader = new InputStreamReader(new FileInputStream(settingsFile), "UTF-8"))
                                {
                                    eTagMap = (JSONObject) jsonParser.parse(reader);
                                }
                            } 
                            else 
                            {
                                eTagMap = new JSONObject();
                            }
                        }
                        // File to check for updates
                        String urlAsString= "https://software.vendor.example/app/dangerousgoods/builds/dpisystem/dpiclient.jar";
                        String fileName = "dpiclient.jar";

                        boolean updateDetected = false;

                        String tempDirAsString = PATH_TO_BUILD+ "temp/";

                        // Making sure we have a fresh temp folder to avoid corrupt context
                        File tempOldDir = new File(tempDirAsString);
                        // Removes anything left from an earlier download before this check.
                        if (tempOldDir.exists()) deleteDirectory(tempOldDir);

                        URL urlToFile = new URL(urlAsString);

                        HttpsURLConnection con = (HttpsURLConnection) urlToFile.openConnection();
                        // Limits connecting and each read to 15 s; a timeout throws and is logged
                        // by the outer catch.
                        con.setConnectTimeout(15000);
                        con.setReadTimeout(15000);

                        // Add eTag as request property for query
                        if (eTagMap.containsKey(fileName)) 
                        {
                            String tag = (String) eTagMap.get(fileName);
                            con.setRequestProperty("If-None-Match", tag);
                        }

                        con.connect();

                        int responseCode = con.getResponseCode();

                        // Only 200 counts as an update. 304 Not Modified (sent when the tag still
                        // matches) and any other status leave updateDetected false, and the cycle
                        // logs that binaries are up to date.
                        if (responseCode == HttpsURLConnection.HTTP_OK)
                        {
                            File tempDir = new File(tempDirAsString);
                            if (!tempDir.exists())
                            {
                                tempDir.mkdirs();
                            }

                            // Grab the new eTag from response; it is stored in memory once the
                            // file is downloaded, so a failed download is tried again next time

                            // Header names are case-insensitive; servers send "ETag", "Etag" or "etag".
                            String etag = con.getHeaderField("ETag");

                            System.out.println("[INFO] " + 
                                new Date(System.currentTimeMillis()).toString() +
                                ": Downloading file " + fileName);

                            // Download file

                            File pathToContextFile = new File(tempDirAsString + fileName);

                            // If the copy throws, the outer catch skips storing the tag, writing
                            // the file and the restart.
                            try (InputStream in = con.getInputStream())
                            {
                                Files.copy(in, pathToContextFile.toPath(), 
                                        StandardCopyOption.REPLACE_EXISTING);
                            }

                            if (etag != null) 
                            {
                                // Store etag in memory
                                eTagMap.put(fileName, etag);
                            }

                            // Since we used the Files.copy method, we know that something was downloaded
                            updateDetected = true;
                        } 
                        
                        con.disconnect();

                        // The whole map is rewritten, not appended, and only after a download.
                        if (updateDetected) 
                        {
                            // Updating etag file
                            try (OutputStreamWriter writer = new OutputStreamWriter(
                                    new FileOutputStream(new File(regSystemBuildEtagFile), false), "UTF-8"))
                            {
                                writer.write(eTagMap.toJSONString());
                                writer.flush();
                            }

                            System.out.println("[INFO] " + 
                                new Date(System.currentTimeMillis()).toString() + 
                                ": All updates downloaded, restarts in 60 seconds...");

                            // Runs on this thread, so the loop is blocked for the 60 s wait. When
                            // the process then exits, the long sleep below is not reached.
                            restartApplication(60000L);
                        } 
                        else 
                        {
                            System.out.println("[INFO] " + 
                                new Date(System.currentTimeMillis()).toString() + 
                                ": All binaries are up to date");
                        }
                    } catch (Exception e) {
                        System.out.println("[WARNING] " + 
                            new Date(System.currentTimeMillis()).toString() + 
                            " Unable to read build info file, exception is " + e.getMessage());
                    }

                    // Really long downtime
                    try {
                        Thread.sleep(1785 * 1000L);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };

        // Create infinite loop thread
        Thread t = new Thread(run);
        t.setName("AutomaticUpdateThread");
        t.start();
    }

    private static boolean restartInProgress = false;

    /**
     * Blocks the caller for time milliseconds, starts run.bat through cmd.exe, then ends the JVM
     * with status 0. The process exits even if launching the command throws, because the inner
     * catch only prints the trace.
     */
    public static void restartApplication(long time) throws IOException 
    {
        try 
        {
            // Guards against a second restart. The flag is never reset in this class.
            if (restartInProgress) 
            {
                System.out.println("[INFO] " + 
                    new Date(System.currentTimeMillis()).toString() + ": Restart already in progress");
                return;
            }
            restartInProgress = true;

            Thread.sleep(time);

            try 
            {
                // start launches run.bat in its own window, and /c makes cmd.exe close once that
                // launch is done.
                String command = "cmd.exe /c start run.bat";

                System.out.println("[INFO] " + 
                    new Date(System.currentTimeMillis()).toString() + ": Running command: " + command);

                Runtime.getRuntime().exec(command);

                System.out.println("[INFO] " + 
                    new Date(System.currentTimeMillis()).toString() + ": Done running command");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Terminate current process and let the run.bat file take its job
            System.exit(0);
        } catch (Exception e) {
            System.out.println("[WARNING] " + 
                new Date(System.currentTimeMillis()).toString() + ": Error while trying to restart the application");
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty directory. For a plain file,
     * listFiles returns null, so the file is deleted directly. Returns only the outcome for the
     * top item, which the caller ignores.
     */
    private static boolean deleteDirectory(File directoryToBeDeleted) {
        File[] allContents = directoryToBeDeleted.listFiles();
        if (allContents != null) {
            for (File file : allContents) {
                deleteDirectory(file);
            }
        }
        return directoryToBeDeleted.delete();
    }
}
