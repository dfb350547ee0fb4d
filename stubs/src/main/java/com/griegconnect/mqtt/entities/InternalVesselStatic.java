// Stand-in for the broker client's vessel static entity (com.griegconnect.mqtt is served nowhere
// here), decoded from the JSON payload by field name.
package com.griegconnect.mqtt.entities;

public class InternalVesselStatic
{
    private int mmsi;
    private String user;
    private String name;
    private int a, b, c, d;

    public int getMmsi()
    {
        return mmsi;
    }

    /**
     * The user whose media the vessel shows.
     */
    public String getUser()
    {
        return user;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Metres from the position reference to the bow; B, C and D are to the stern, port and
     * starboard.
     */
    public int getA()
    {
        return a;
    }

    public int getB()
    {
        return b;
    }

    public int getC()
    {
        return c;
    }

    public int getD()
    {
        return d;
    }
}
