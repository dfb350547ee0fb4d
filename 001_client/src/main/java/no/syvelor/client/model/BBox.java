package no.syvelor.client.model;

/**
 * Bounding box in degrees, from the lower left corner (llx, lly) to the upper right (urx, ury);
 * x is longitude and y latitude.
 */
public class BBox {
  public final double llx;
  public final double lly;
  public final double urx;
  public final double ury;

  public BBox(double llx, double lly, double urx, double ury) {
    this.llx = llx;
    this.lly = lly;
    this.urx = urx;
    this.ury = ury;
  }
}
