package no.syvelor.client.entities;

/**
 * One stop of a trip as the next-port-call table shows it. Times are epoch milliseconds; the
 * estimated and actual times and the scheduled departure are null when not given, while the
 * scheduled arrival is 0 for a first stop, which has none.
 */
public class TripStopInformation
{
    private final String areaName;
    private final int index;
    private long scheduledArrival;
    private Long scheduledDeparture;
    private Long estimatedArrival;
    private Long departure;
    private Long actualArrival;
    private Long actualDeparture;
    private boolean cancelled;
    private boolean hasArrived;
    private boolean hasLeft;
    private boolean first;
    private boolean last;
    private TripInformation trip;

    public TripStopInformation(String areaName, int index)
    {
        this.areaName = areaName;
        this.index = index;
    }

    public String getAreaName()
    {
        return areaName;
    }

    /**
     * The stop's place in its trip, 0 for the first.
     */
    public int getIndex()
    {
        return index;
    }

    public long getScheduledArrival()
    {
        return scheduledArrival;
    }

    public void setScheduledArrival(long scheduledArrival)
    {
        this.scheduledArrival = scheduledArrival;
    }

    public Long getScheduledDeparture()
    {
        return scheduledDeparture;
    }

    public void setScheduledDeparture(Long scheduledDeparture)
    {
        this.scheduledDeparture = scheduledDeparture;
    }

    public Long getEstimatedArrival()
    {
        return estimatedArrival;
    }

    public void setEstimatedArrival(Long estimatedArrival)
    {
        this.estimatedArrival = estimatedArrival;
    }

    /**
     * The estimated departure.
     */
    public void setDeparture(Long departure)
    {
        this.departure = departure;
    }

    public void setActualArrival(Long actualArrival)
    {
        this.actualArrival = actualArrival;
    }

    public Long getActualDeparture()
    {
        return actualDeparture;
    }

    public void setActualDeparture(Long actualDeparture)
    {
        this.actualDeparture = actualDeparture;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    public void setCancelled(boolean cancelled)
    {
        this.cancelled = cancelled;
    }

    public boolean isHasArrived()
    {
        return hasArrived;
    }

    public void setHasArrived(boolean hasArrived)
    {
        this.hasArrived = hasArrived;
    }

    public boolean isHasLeft()
    {
        return hasLeft;
    }

    public void setHasLeft(boolean hasLeft)
    {
        this.hasLeft = hasLeft;
    }

    public boolean isFirst()
    {
        return first;
    }

    public void setFirst(boolean first)
    {
        this.first = first;
    }

    public boolean isLast()
    {
        return last;
    }

    public void setLast(boolean last)
    {
        this.last = last;
    }

    public void setTrip(TripInformation trip)
    {
        this.trip = trip;
    }

    /**
     * The table shows the stop itself in its name column.
     */
    @Override
    public String toString()
    {
        return areaName;
    }
}
