package no.syvelor.client.entities;

/**
 * A vessel as AIS describes it, in AIS units: positions in 1/10000 minute, speed in tenths of a
 * knot, COG in tenths of a degree, heading in degrees (511 when not available).
 */
public class AISEntity
{
    private final int mmsi;
    private boolean isOwnVessel;
    private String name;
    private int a, b, c, d;
    private int latitude;
    private int longitude;
    private int cog;
    private int heading = 511;
    private int speedOverGround;

    public AISEntity(int mmsi)
    {
        this.mmsi = mmsi;
    }

    public void setIsOwnVessel(boolean isOwnVessel)
    {
        this.isOwnVessel = isOwnVessel;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Metres from the position reference to the bow, stern, port and starboard.
     */
    public void setABCD(int a, int b, int c, int d)
    {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    public int getLatitude()
    {
        return latitude;
    }

    public void setLatitude(int latitude)
    {
        this.latitude = latitude;
    }

    public int getLongitude()
    {
        return longitude;
    }

    public void setLongitude(int longitude)
    {
        this.longitude = longitude;
    }

    public int getCOG()
    {
        return cog;
    }

    public void setCOG(int cog)
    {
        this.cog = cog;
    }

    public int getHeading()
    {
        return heading;
    }

    public void setHeading(int heading)
    {
        this.heading = heading;
    }

    public int getSpeedOverGround()
    {
        return speedOverGround;
    }

    public void setSpeedOverGround(int speedOverGround)
    {
        this.speedOverGround = speedOverGround;
    }
}
