// Stand-in for the javaais NMEA/AIS decoder (served nowhere here). The decoding of the armoured
// payload and of messages spread over several sentences is handed on to dk.tbsalling:aismessages;
// this class turns its position (types 1-3) and static (type 5) messages into javaais reports.
package no.oddstol.javaais;

import dk.tbsalling.aismessages.ais.messages.AISMessage;
import dk.tbsalling.aismessages.ais.messages.ShipAndVoyageData;
import dk.tbsalling.aismessages.nmea.NMEAMessageHandler;
import dk.tbsalling.aismessages.nmea.messages.NMEAMessage;

import no.oddstol.javaais.reports.PositionReport;
import no.oddstol.javaais.reports.Report;
import no.oddstol.javaais.reports.StaticVoyageReport;

public class ReportFactory
{
    private ReportListener listener;
    private final NMEAMessageHandler handler = new NMEAMessageHandler("NMEA", this::deliver);

    public void setReportListener(ReportListener listener)
    {
        this.listener = listener;
    }

    /**
     * One NMEA sentence, e.g. "!AIVDO,1,1,,,13u?etPv2;0n:dDPwUM1U1Cb069D,0*24". A report is
     * delivered once the last sentence of its message has arrived; a sentence that does not parse
     * is dropped.
     */
    public void setNMEAData(String line)
    {
        try
        {
            handler.accept(NMEAMessage.fromString(line));
        } catch (RuntimeException e)
        {
            System.err.println("Dropped NMEA sentence " + line + ": " + e.getMessage());
        }
    }

    private void deliver(AISMessage message)
    {
        // "!AIVDO" is the own vessel's report, "!AIVDM" another vessel's.
        boolean own = "AIVDO".equals(message.getNmeaMessages()[0].getMessageType());
        int userId = message.getSourceMmsi().getMMSI();
        Report report;
        if (message instanceof dk.tbsalling.aismessages.ais.messages.PositionReport)
        {
            dk.tbsalling.aismessages.ais.messages.PositionReport p = (dk.tbsalling.aismessages.ais.messages.PositionReport) message;
            report = new PositionReport(userId, own, p.getRawLatitude(), p.getRawLongitude(),
                    p.getRawSpeedOverGround(), p.getRawCourseOverGround(), p.getTrueHeading());
        } else if (message instanceof ShipAndVoyageData)
        {
            ShipAndVoyageData s = (ShipAndVoyageData) message;
            report = new StaticVoyageReport(userId, own, s.getShipName(), s.getToBow(), s.getToStern(), s.getToPort(), s.getToStarboard());
        } else
        {
            return;
        }
        if (listener != null)
        {
            listener.reportReceived(report);
        }
    }
}
