// Stand-in for OpenMap's overview map (OpenMap, a map renderer, is served nowhere here): a second
// MapBean that follows the source map's centre at a wider scale.
package com.bbn.openmap.gui;

import com.bbn.openmap.MapBean;

import java.awt.geom.Point2D;

public class OverviewMapHandler
{
    private final MapBean map;

    /**
     * scaleFactor times the source map's scale gives the overview's scale.
     */
    public OverviewMapHandler(MapBean source, float scaleFactor)
    {
        Point2D center = source.getCenter();
        map = new MapBean(center.getY(), center.getX(), source.getScale() * scaleFactor);
        source.addPropertyChangeListener("center", e -> map.setCenter(source.getCenter().getY(), source.getCenter().getX()));
        source.addPropertyChangeListener("scale", e -> map.setScale(source.getScale() * scaleFactor));
    }

    public MapBean getMap()
    {
        return map;
    }
}
