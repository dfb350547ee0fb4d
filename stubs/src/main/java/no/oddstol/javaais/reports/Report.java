// Stand-in for the javaais decoder's report base class (the library is served nowhere here).
package no.oddstol.javaais.reports;

public class Report
{
    private final int userID;
    private final boolean reportAIVDO;

    public Report(int userID, boolean reportAIVDO)
    {
        this.userID = userID;
        this.reportAIVDO = reportAIVDO;
    }

    /**
     * The MMSI of the vessel that sent the report.
     */
    public int getUserID()
    {
        return userID;
    }

    /**
     * True for the own vessel's "!AIVDO" sentences, false for "!AIVDM".
     */
    public boolean isReportAIVDO()
    {
        return reportAIVDO;
    }
}
