// Stand-in for OpenMap's map component (OpenMap, a map renderer, is served nowhere here). It keeps a
// centre and a scale, paints a plain sea-coloured background, and lays its layers over all of it;
// no charts are drawn. Listeners of "center" and "scale" hear of every change.
package com.bbn.openmap;

import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

public class MapBean extends JComponent
{
    private double centerLat;
    private double centerLon;
    private float scale;

    public MapBean(double centerLat, double centerLon, float scale)
    {
        this.centerLat = centerLat;
        this.centerLon = centerLon;
        this.scale = scale;
        setBackground(new Color(170, 211, 223));
        setOpaque(true);
    }

    /**
     * x is the longitude and y the latitude.
     */
    public Point2D getCenter()
    {
        return new Point2D.Double(centerLon, centerLat);
    }

    public void setCenter(double lat, double lon)
    {
        Point2D old = getCenter();
        centerLat = lat;
        centerLon = lon;
        firePropertyChange("center", old, getCenter());
        repaint();
    }

    public float getScale()
    {
        return scale;
    }

    public void setScale(float scale)
    {
        float old = this.scale;
        this.scale = scale;
        firePropertyChange("scale", old, scale);
        repaint();
    }

    public Projection getProjection()
    {
        return new Projection(centerLat, centerLon, scale, getWidth(), getHeight());
    }

    @Override
    public void doLayout()
    {
        for (Component layer : getComponents())
        {
            layer.setBounds(0, 0, getWidth(), getHeight());
        }
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
