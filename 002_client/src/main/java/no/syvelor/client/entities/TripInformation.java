/*
 * Holds one trip's identity, fixed at construction, together with mutable status flags, a public
 * line number, a departure time and the ordered list of its stops. The flags are set independently
 * and nothing here keeps them consistent with each other; of them only active can be read back.
 */
package no.syvelor.client.entities;

import java.util.LinkedList;

/**
 * One trip of a route, identified by its admin code, run, line, trip number and direction, with
 * its stops in order.
 */
public class TripInformation
{
    private final String id;
    private final String serviceName;
    private final int adminCode;
    private final int runNo;
    private final int lineNo;
    private final int direction;
    private final int tripNo;
    private String publicLineNumber;
    private boolean canceledByUser;
    private boolean finnished;
    private boolean inQueue;
    private boolean active;
    private Long departureTime;
    /**
     * Starts as an empty list, so a trip built without stops yields an empty list rather than null
     * from getTripStops.
     */
    private LinkedList<TripStopInformation> tripStops = new LinkedList<>();

    public TripInformation(String id, String serviceName, int adminCode, int runNo, int lineNo, int direction, int tripNo)
    {
        this.id = id;
        this.serviceName = serviceName;
        this.adminCode = adminCode;
        this.runNo = runNo;
        this.lineNo = lineNo;
        this.direction = direction;
        this.tripNo = tripNo;
    }

    public void setPublicLineNumber(String publicLineNumber)
    {
        this.publicLineNumber = publicLineNumber;
    }

    public void setCanceledByUser(boolean canceledByUser)
    {
        this.canceledByUser = canceledByUser;
    }

    public void setFinnished(boolean finnished)
    {
        this.finnished = finnished;
    }

    public void setInQueue(boolean inQueue)
    {
        this.inQueue = inQueue;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * The first stop's scheduled departure, or null when the trip has a single stop.
     */
    public void setDepartureTime(Long departureTime)
    {
        this.departureTime = departureTime;
    }

    /**
     * Returns the live list rather than a copy, so adding or removing stops through it changes
     * this trip.
     */
    public LinkedList<TripStopInformation> getTripStops()
    {
        return tripStops;
    }

    /**
     * Keeps the given list itself, so later changes by the caller show here; passing null makes
     * getTripStops return null.
     */
    public void setTripStops(LinkedList<TripStopInformation> tripStops)
    {
        this.tripStops = tripStops;
    }
}
