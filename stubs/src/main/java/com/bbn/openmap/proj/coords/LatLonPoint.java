// Stand-in for OpenMap's geographic point (OpenMap, a map renderer, is served nowhere here).
package com.bbn.openmap.proj.coords;

public abstract class LatLonPoint
{
    public abstract double getLatitude();

    public abstract double getLongitude();

    /**
     * A point in decimal degrees.
     */
    public static class Double extends LatLonPoint
    {
        private final double lat;
        private final double lon;

        public Double(double lat, double lon)
        {
            this.lat = lat;
            this.lon = lon;
        }

        @Override
        public double getLatitude()
        {
            return lat;
        }

        @Override
        public double getLongitude()
        {
            return lon;
        }
    }
}
