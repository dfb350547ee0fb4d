/*
 * Feeds six stops, one for each case, to a TimeTableTableModel and checks the whole arrival column
 * at once, so the text chosen for each stop and the row order, which follows the list given, are
 * both tested.
 */
package no.syvelor.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import no.syvelor.client.entities.TripStopInformation;

import org.junit.jupiter.api.Test;

/**
 * The arrival column of the next-port-call table: cancelled, left and arrived stops, and times
 * from the estimate or, without one, from the schedule.
 */
class TimeTableTableModelTest {

    static TripStopInformation stop(String name) {
        return new TripStopInformation(name, 1);
    }

    @Test
    void arrivalColumnFollowsTheStopsState() {
        long now = System.currentTimeMillis();
        // Every time is set 30 seconds past a whole minute from one captured now, so seconds
        // passing before the model reads the clock keep the expected 5 minutes and this HH:mm
        // text.
        String later = new SimpleDateFormat("HH:mm").format(new Date(now + 30 * 60000 + 30000));
        TripStopInformation cancelled = stop("A");
        cancelled.setCancelled(true);
        // This stop has a near estimate, yet Innstilt is expected, so cancellation wins over the
        // estimate.
        cancelled.setEstimatedArrival(now + 60000);
        TripStopInformation left = stop("B");
        left.setHasLeft(true);
        // Both flags are set, yet Forlatt is expected, so leaving outranks arriving.
        left.setHasArrived(true);
        TripStopInformation arrived = stop("C");
        arrived.setHasArrived(true);
        TripStopInformation scheduledSoon = stop("D");
        scheduledSoon.setScheduledArrival(now + 5 * 60000 + 30000);
        TripStopInformation scheduledLater = stop("E");
        // Times from the schedule alone carry ca.: 5.5 minutes away shows a minute count, and 30.5
        // minutes away shows the clock time.
        scheduledLater.setScheduledArrival(now + 30 * 60000 + 30000);
        TripStopInformation estimatedSoon = stop("F");
        estimatedSoon.setEstimatedArrival(now + 5 * 60000 + 30000);

        TimeTableTableModel model = new TimeTableTableModel();
        model.updateContext(new ArrayList<>(List.of(cancelled, left, arrived, scheduledSoon, scheduledLater, estimatedSoon)));
        List<Object> column = new ArrayList<>();
        for (int row = 0; row < model.getRowCount(); row++) {
            column.add(model.getValueAt(row, 0));
        }
        assertEquals(List.of("Innstilt", "Forlatt", "Ankommet", "ca. 5 min", "ca. " + later, "5 min"), column);
        // Column 1 gives back the very same stop instance, not a copy or a text.
        assertSame(left, model.getValueAt(1, 1));
    }
}
