// Stand-in for the broker client's journey call (com.griegconnect.mqtt is served nowhere here),
// decoded from the JSON payload by field name. Times are epoch milliseconds.
package com.griegconnect.mqtt.objects;

import java.util.Optional;

public class Call
{
    private JourneyPatternPoint journeyPatternPoint;
    private StopArea stopArea;
    private long arrival_latestDateTime;
    private Long departure_earliestDateTime;
    private Boolean isCancelledCall;

    public JourneyPatternPoint getJourneyPatternPoint()
    {
        return journeyPatternPoint;
    }

    public Optional<StopArea> getStopArea()
    {
        return Optional.ofNullable(stopArea);
    }

    /**
     * The scheduled arrival; 0 for the first call, which has none.
     */
    public long getArrival_latestDateTime()
    {
        return arrival_latestDateTime;
    }

    /**
     * The scheduled departure; null for the last call.
     */
    public Long getDeparture_earliestDateTime()
    {
        return departure_earliestDateTime;
    }

    public Optional<Boolean> getIsCancelledCall()
    {
        return Optional.ofNullable(isCancelledCall);
    }
}
