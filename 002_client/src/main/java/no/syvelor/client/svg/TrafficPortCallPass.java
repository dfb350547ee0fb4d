/*
 * Draws a fixed-color icon: a small X between short vertical bars above and below, laid out in a
 * 24 by 24 unit space. The static paint method holds the drawing. Each instance keeps a target
 * size from setDimension, and paintIcon scales the drawing to fit it, so one shape serves any row
 * height.
 */
package no.syvelor.client.svg;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import org.pushingpixels.neon.icon.ResizableIcon;

public class TrafficPortCallPass implements ResizableIcon
{
	/**
	 * Shared by all instances; everything paint draws uses it.
	 */
	private static Color color = new Color(4,151,188);
	/**
	 * Expects a Graphics2D already translated and scaled to the 24-unit space. It changes the
	 * paint and stroke of that context, which paintIcon disposes of afterwards.
	 */
	public static void paint(Graphics2D g) {
		Shape shape = null;
float origAlpha = 1.0f;
Composite origComposite = g.getComposite();
if (origComposite instanceof AlphaComposite) {
    AlphaComposite origAlphaComposite = 
        (AlphaComposite)origComposite;
    if (origAlphaComposite.getRule() == AlphaComposite.SRC_OVER) {
        origAlpha = origAlphaComposite.getAlpha();
    }
}
LinkedList<float[]> transformations = new LinkedList<float[]>();
// The X is two 2-unit lines, from (9,9) to (15,15) and from (9,15) to (15,9), crossing at the
// center (12,12).
shape = new Ellipse2D.Double(9.0, 9.0, 6.0, 6.0);
(g).setPaint(color);

(g).setStroke(new BasicStroke(2.0f,0,0,10.0f));
	(g).drawLine(9, 9, 15,15);
	(g).drawLine(9, 15, 15,9);
(g).setStroke(new BasicStroke(2.0f,0,0,10.0f));
// Lower bar: a 2-unit-wide shape from y 22 up to about 17.91, its top edge curving through
// (12,18).
shape = new GeneralPath();
(((GeneralPath) shape)).moveTo(12.0, 18.0);
(((GeneralPath) shape)).curveTo(11.664873, 17.995281, 11.330585, 17.965195, 11.0, 17.91);
(((GeneralPath) shape)).lineTo(11.0, 22.0);
(((GeneralPath) shape)).lineTo(13.0, 22.0);
(((GeneralPath) shape)).lineTo(13.0, 17.91);
(((GeneralPath) shape)).curveTo(12.669415, 17.965195, 12.335127, 17.995281, 12.0, 18.0);
(((GeneralPath) shape)).closePath();

(g).fill(shape);
// Upper bar, the mirror image: from y 2 down to about 6.09, curving through (12,6).
shape = new GeneralPath();
(((GeneralPath) shape)).moveTo(12.0, 6.0);
(((GeneralPath) shape)).curveTo(12.335127, 6.0047193, 12.669415, 6.0348053, 13.0, 6.09);
(((GeneralPath) shape)).lineTo(13.0, 2.0);
(((GeneralPath) shape)).lineTo(11.0, 2.0);
(((GeneralPath) shape)).lineTo(11.0, 6.09);
(((GeneralPath) shape)).curveTo(11.330585, 6.0348053, 11.664873, 6.0047193, 12.0, 6.0);
(((GeneralPath) shape)).closePath();

(g).fill(shape);
}
public static int getOrigX() {
    return 0;
}
public static int getOrigY() {
    return 0;
}

public static int getOrigWidth() {
    return 24;
}

public static int getOrigHeight() {
    return 24;
}

	/**
	 * Starts at the design size, so an icon never given a dimension reports and paints at 24 by
	 * 24.
	 */
	int width = getOrigWidth();
    int height = getOrigHeight();
	
	@Override
	public int getIconHeight() {
		return height;
	}
	@Override
	public int getIconWidth() {
		return width;
	}
	@Override
	public void setDimension(Dimension dimension) {
		this.width = dimension.width;
        this.height = dimension.height;
		
	}
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.translate(x,y);
		// Takes the smaller ratio to keep the shape square. A 32 by 32 size gives 1.333. A 48 by
		// 24 size gives min(2, 1) = 1, drawing at 24 units from the top-left corner.
		double coef1 = (double) this.width / getOrigWidth();
        double coef2 = (double) this.height / getOrigHeight();
        double coef = Math.min(coef1,coef2);
        g2d.scale(coef,coef);
		paint(g2d);
		g2d.dispose();
	}
}
