/*
 * Supplies a two-column Swing table of a trip's stops. Column 0 holds an arrival text, worked out
 * on each call from the stop's cancel and progress flags and its estimated or scheduled time.
 * Column 1 holds the stop object itself, for a renderer to draw. updateContext refills the same
 * list that getRowCount and getValueAt read, so shown times change only when the table asks for
 * values again.
 */
package no.syvelor.client.gui;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

import no.syvelor.client.entities.TripStopInformation;

public class TimeTableTableModel extends AbstractTableModel {

    private String[] columnNames;
    /**
     * Backing rows; created once in the constructor and afterwards only cleared and refilled,
     * never replaced.
     */
    private ArrayList<TripStopInformation> listOfStops;

    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    /**
     * Clears the list, then copies the given stops into it, so later adding or removing items in
     * the caller's list does not change the rows.
     */
    public void updateContext(ArrayList<TripStopInformation> stops) {
        listOfStops.clear();
        listOfStops.addAll(stops);
    }

    public TimeTableTableModel() {
        super();
        listOfStops = new ArrayList<>();

        ArrayList<String> list = new ArrayList<>();
        list.add("Ankomst");
        list.add("Stopp");

        columnNames = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            columnNames[i] = list.get(i);
        }
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public Object getValueAt(int row, int column) {
        Object result = null;
        TripStopInformation stop = listOfStops.get(row);

        // Any column other than 0 or 1 falls through the switch and yields null.
        switch (column) {
            case 1:
                result = stop;
                break;
            case 0:
                if (stop.isCancelled()) {
                    // Stoppet er innstilt
                    result = "Innstilt";
                } else if (stop.getEstimatedArrival() == null) {
                    // Anslått ankomst er ikke definert
                    if (stop.isHasLeft()) {
                        // Har forlatt stoppet
                        result = "Forlatt";
                    } else if (stop.isHasArrived() && !stop.isHasLeft()) {
                        // Er framme, men ikke avgått
                        result = "Ankommet";
                    } else {
                        // Kommer til å bli et anslag basert på planlagt tid
                        long arrival = stop.getScheduledArrival();
                        // Gives whole minutes until the scheduled time, truncated toward zero. For
                        // example, 330 000 ms ahead gives 5 and shows "ca. 5 min". 45 s ahead, or
                        // any time already passed, gives 0 or less and shows "Nå". 10 minutes or
                        // more shows the HH:mm clock time.
                        int minutes = (int) (((arrival - System.currentTimeMillis()) / 1000L) / 60L);
                        if (minutes < 1) {
                            result = "Nå";
                        } else if (minutes < 10) {
                            result = "ca. " + minutes + " min";
                        } else {
                            result = "ca. " + sdf.format(new Date(arrival));
                        }
                    }
                } else {
                    // Anslått ankomst er definert
                    long arrival = stop.getEstimatedArrival();
                    // Estimated times use the same thresholds as scheduled ones but without the
                    // "ca." prefix. For example, 12 minutes ahead shows the bare HH:mm time of
                    // arrival.
                    int minutes = (int) (((arrival - System.currentTimeMillis()) / 1000L) / 60L);
                    if (minutes < 1) {
                        result = "Nå";
                    } else if (minutes < 10) {
                        result = "" + minutes + " min";
                    } else {
                        result = sdf.format(new Date(arrival));
                    }
                }
                break;
        }

        return result;
    }

    public int getRowCount() {
        return listOfStops.size();
    }
}
