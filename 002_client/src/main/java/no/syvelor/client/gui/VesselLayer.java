/*
 * Paints the own ship on an OpenMap layer at each repaint: it reads the ship and its position
 * history from BackgroundHandler, projects the trail through the layer's projection, then moves
 * the origin to the ship to draw a translucent circle and a hull turned to its heading. Sizes stay
 * in pixels at any map scale; the setters only set fields, and updateScreen repaints to apply
 * them.
 */
package no.syvelor.client.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

import no.syvelor.client.entities.AISEntity;
import no.syvelor.client.handlers.BackgroundHandler;

/**
 * Draws the own vessel at a fixed size in pixels, turned to its heading (COG when the heading is
 * not available), the circle around it, and its trail.
 */
public class VesselLayer extends Layer {

    private int unscaledLength = 40;
    private int unscaledBeam = 12;
    private int circleRadius = 100;

    public void setUnscaledLength(int unscaledLength) {
        this.unscaledLength = unscaledLength;
    }

    public void setUnscaledBeam(int unscaledBeam) {
        this.unscaledBeam = unscaledBeam;
    }

    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
    }

    public void updateScreen() {
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        AISEntity ownShip = BackgroundHandler.getInstance().getOwnShip();
        if (ownShip == null) {
            return;
        }
        Projection projection = getProjection();
        // Works on a copy, so the translate and rotate below don't carry over into other painting;
        // the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color vesselColor = new Color(24, 28, 86);

        // The list grows on the NMEA thread; toArray takes a copy to draw from.
        Path2D trail = new Path2D.Double();
        for (Object o : BackgroundHandler.getInstance().getPositionHistoryList().toArray()) {
            LatLonPoint p = (LatLonPoint) o;
            Point2D s = projection.forward(p.getLatitude(), p.getLongitude());
            if (trail.getCurrentPoint() == null) {
                trail.moveTo(s.getX(), s.getY());
            } else {
                trail.lineTo(s.getX(), s.getY());
            }
        }
        g2.setColor(new Color(4, 151, 188));
        g2.setStroke(new BasicStroke(3f));
        g2.draw(trail);

        // Positions are held in 1/10000 of a minute, so dividing by 600000 gives degrees: 34596000
        // becomes 57.66.
        Point2D position = projection.forward(ownShip.getLatitude() / 600000.0, ownShip.getLongitude() / 600000.0);
        g2.translate(position.getX(), position.getY());
        g2.setColor(new Color(24, 28, 86, 60));
        g2.fillOval(-circleRadius, -circleRadius, circleRadius * 2, circleRadius * 2);

        // 511 means no heading; COG is in tenths of a degree, so a COG of 900 gives 90 and turns
        // the bow east.
        int heading = ownShip.getHeading() == 511 ? ownShip.getCOG() / 10 : ownShip.getHeading();
        g2.rotate(Math.toRadians(heading));
        int l = unscaledLength / 2;
        int b = unscaledBeam / 2;
        // Pointed bow and flat stern: with the defaults l=20 and b=6, the corners are (0,-20),
        // (6,-10), (6,20), (-6,20), (-6,-10).
        Polygon hull = new Polygon(new int[]{0, b, b, -b, -b}, new int[]{-l, -l / 2, l, l, -l / 2}, 5);
        g2.setColor(vesselColor);
        g2.fill(hull);
        g2.dispose();
    }
}
