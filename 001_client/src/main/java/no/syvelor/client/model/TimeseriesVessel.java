package no.syvelor.client.model;

import org.joda.time.DateTime;

/**
 * One row of the vessel history CSV: when, which vessel, and where it was going how fast. The
 * doubles keep Vessel's order, speed before longitude, latitude and course.
 */
public class TimeseriesVessel {
  public final DateTime received;
  public final int mmsi;
  public final double speedOverGround;
  public final double longitude;
  public final double latitude;
  public final double courseOverGround;

  public TimeseriesVessel(DateTime received, int mmsi, double speedOverGround, double longitude, double latitude, double courseOverGround) {
    this.received = received;
    this.mmsi = mmsi;
    this.speedOverGround = speedOverGround;
    this.longitude = longitude;
    this.latitude = latitude;
    this.courseOverGround = courseOverGround;
  }

  @Override
  public String toString() {
    return String.format("TimeseriesVessel(%s,%s,%s,%s,%s,%s)", received, mmsi, speedOverGround, longitude, latitude, courseOverGround);
  }
}
