// Stand-in for the javaais NMEA/AIS decoder's listener interface (the library is served nowhere here).
package no.oddstol.javaais;

import no.oddstol.javaais.reports.Report;

public interface ReportListener
{
    void reportReceived(Report report);
}
