// Stand-in for the broker client's previous call (com.griegconnect.mqtt is served nowhere here),
// decoded from the JSON payload by field name. Times are epoch milliseconds.
package com.griegconnect.mqtt.objects;

import java.util.Optional;

public class PreviousCall
{
    private int callSequenceNumber;
    private Long observedTimeOfArrival;
    private Long observedTimeOfDeparture;

    public int getCallSequenceNumber()
    {
        return callSequenceNumber;
    }

    public Optional<Long> getObservedTimeOfArrival()
    {
        return Optional.ofNullable(observedTimeOfArrival);
    }

    public Optional<Long> getObservedTimeOfDeparture()
    {
        return Optional.ofNullable(observedTimeOfDeparture);
    }
}
