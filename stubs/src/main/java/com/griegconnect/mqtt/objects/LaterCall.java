// Stand-in for the broker client's later call (com.griegconnect.mqtt is served nowhere here),
// decoded from the JSON payload by field name. Times are epoch milliseconds.
package com.griegconnect.mqtt.objects;

import java.util.Optional;

public class LaterCall
{
    private int callSequenceNumber;
    private Long estimatedTimeOfArrival;
    private Long estimatedTimeOfDeparture;

    public int getCallSequenceNumber()
    {
        return callSequenceNumber;
    }

    public Optional<Long> getEstimatedTimeOfArrival()
    {
        return Optional.ofNullable(estimatedTimeOfArrival);
    }

    public Optional<Long> getEstimatedTimeOfDeparture()
    {
        return Optional.ofNullable(estimatedTimeOfDeparture);
    }
}
