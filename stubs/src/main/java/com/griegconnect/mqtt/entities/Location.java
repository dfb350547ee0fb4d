// Stand-in for the broker client's GNSS Location entity (com.griegconnect.mqtt is served nowhere
// here), decoded from the JSON payload by field name.
package com.griegconnect.mqtt.entities;

public class Location
{
    private double latitude;
    private double longitude;
    private double heading;
    private double speedOverGround;

    /**
     * Degrees.
     */
    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    /**
     * Degrees.
     */
    public double getHeading()
    {
        return heading;
    }

    /**
     * Knots; 102.3 is not available.
     */
    public double getSpeedOverGround()
    {
        return speedOverGround;
    }
}
