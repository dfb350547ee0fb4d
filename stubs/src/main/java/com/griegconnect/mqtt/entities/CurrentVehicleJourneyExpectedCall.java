// Stand-in for the broker client's expected call entity (com.griegconnect.mqtt is served nowhere
// here), decoded from the JSON payload by field name. Times are epoch milliseconds.
package com.griegconnect.mqtt.entities;

import com.griegconnect.mqtt.objects.LaterCall;
import com.griegconnect.mqtt.objects.PreviousCall;

import java.util.ArrayList;
import java.util.Optional;

public class CurrentVehicleJourneyExpectedCall
{
    private String vehicleJourneyRef;
    private int callSequenceNumber;
    private PreviousCall previousCall;
    private Long estimatedTimeOfArrival;
    private Long estimatedTimeOfDeparture;
    private boolean atStop;
    private ArrayList<LaterCall> laterCalls;

    public String getVehicleJourneyRef()
    {
        return vehicleJourneyRef;
    }

    /**
     * The zero-based index of the current call in the journey.
     */
    public int getCallSequenceNumber()
    {
        return callSequenceNumber;
    }

    public Optional<PreviousCall> getPreviousCall()
    {
        return Optional.ofNullable(previousCall);
    }

    public Optional<Long> getEstimatedTimeOfArrival()
    {
        return Optional.ofNullable(estimatedTimeOfArrival);
    }

    public Optional<Long> getEstimatedTimeOfDeparture()
    {
        return Optional.ofNullable(estimatedTimeOfDeparture);
    }

    public boolean isAtStop()
    {
        return atStop;
    }

    public Optional<ArrayList<LaterCall>> getLaterCalls()
    {
        return Optional.ofNullable(laterCalls);
    }
}
