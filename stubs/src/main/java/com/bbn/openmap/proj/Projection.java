// Stand-in for OpenMap's projection (OpenMap, a map renderer, is served nowhere here): a plain
// Mercator around a centre at a scale of 1:scale, on a screen of the given size.
package com.bbn.openmap.proj;

import java.awt.geom.Point2D;

public class Projection
{
    /**
     * Screen pixels per metre, about 83 pixels an inch.
     */
    public static final double PIXELS_PER_METER = 3272;
    private static final double EARTH_RADIUS = 6378137;

    private final double centerLat;
    private final double centerLon;
    private final float scale;
    private final int width;
    private final int height;

    public Projection(double centerLat, double centerLon, float scale, int width, int height)
    {
        this.centerLat = centerLat;
        this.centerLon = centerLon;
        this.scale = scale;
        this.width = width;
        this.height = height;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    /**
     * The screen point of a position in degrees; the centre lies in the middle of the screen and
     * north is up.
     */
    public Point2D forward(double lat, double lon)
    {
        double pixelsPerRadian = EARTH_RADIUS * PIXELS_PER_METER / scale;
        double x = width / 2.0 + (Math.toRadians(lon) - Math.toRadians(centerLon)) * pixelsPerRadian;
        double y = height / 2.0 - (mercatorY(lat) - mercatorY(centerLat)) * pixelsPerRadian;
        return new Point2D.Double(x, y);
    }

    private static double mercatorY(double lat)
    {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
    }
}
