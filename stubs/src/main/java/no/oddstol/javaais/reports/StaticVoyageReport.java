// Stand-in for the javaais decoder's static and voyage report, AIS message type 5 (the library is
// served nowhere here).
package no.oddstol.javaais.reports;

public class StaticVoyageReport extends Report
{
    private final String name;
    private final int a, b, c, d;

    public StaticVoyageReport(int userID, boolean reportAIVDO, String name, int a, int b, int c, int d)
    {
        super(userID, reportAIVDO);
        this.name = name;
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    /**
     * The ship name as sent, which may carry '@' padding.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Metres from the position reference to the bow.
     */
    public int getA()
    {
        return a;
    }

    /**
     * Metres to the stern.
     */
    public int getB()
    {
        return b;
    }

    /**
     * Metres to port.
     */
    public int getC()
    {
        return c;
    }

    /**
     * Metres to starboard.
     */
    public int getD()
    {
        return d;
    }
}
