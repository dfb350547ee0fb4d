// Stand-in for the broker client's current journey details entity (com.griegconnect.mqtt is served
// nowhere here), decoded from the JSON payload by field name.
package com.griegconnect.mqtt.entities;

import com.griegconnect.mqtt.objects.Call;

import java.util.ArrayList;

public class CurrentVehicleJourneyDetails
{
    private String vehicleJourneyRef;
    private ArrayList<Call> calls;

    public String getVehicleJourneyRef()
    {
        return vehicleJourneyRef;
    }

    /**
     * The journey's calls in order; the call sequence numbers index this list.
     */
    public ArrayList<Call> getCalls()
    {
        return calls;
    }
}
