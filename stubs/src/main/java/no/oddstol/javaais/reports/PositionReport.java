// Stand-in for the javaais decoder's position report, AIS message types 1-3 (the library is served
// nowhere here). Values stay in AIS units.
package no.oddstol.javaais.reports;

public class PositionReport extends Report
{
    private final int latitude;
    private final int longitude;
    private final int speedOverGround;
    private final int courseOverGround;
    private final int trueHeading;

    public PositionReport(int userID, boolean reportAIVDO, int latitude, int longitude, int speedOverGround, int courseOverGround, int trueHeading)
    {
        super(userID, reportAIVDO);
        this.latitude = latitude;
        this.longitude = longitude;
        this.speedOverGround = speedOverGround;
        this.courseOverGround = courseOverGround;
        this.trueHeading = trueHeading;
    }

    /**
     * In 1/10000 minute: 35940000 / 600000 = 59.9 degrees.
     */
    public int getLatitude()
    {
        return latitude;
    }

    public int getLongitude()
    {
        return longitude;
    }

    /**
     * In tenths of a knot; 1023 is not available.
     */
    public int getSpeedOverGround()
    {
        return speedOverGround;
    }

    /**
     * In tenths of a degree.
     */
    public int getCourseOverGround()
    {
        return courseOverGround;
    }

    /**
     * In degrees; 511 is not available.
     */
    public int getTrueHeading()
    {
        return trueHeading;
    }
}
