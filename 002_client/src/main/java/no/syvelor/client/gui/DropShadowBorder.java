package no.syvelor.client.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

/**
 * SwingX's drop shadow, which can also fill the area inside it with the component's background,
 * for the layers that are not opaque themselves.
 */
public class DropShadowBorder extends org.jdesktop.swingx.border.DropShadowBorder {

    private boolean fillContentArea = false;

    public void setFillContentArea(boolean fillContentArea) {
        this.fillContentArea = fillContentArea;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        super.paintBorder(c, g, x, y, width, height);
        if (fillContentArea) {
            Insets insets = getBorderInsets(c);
            g.setColor(c.getBackground());
            g.fillRect(x + insets.left, y + insets.top, width - insets.left - insets.right, height - insets.top - insets.bottom);
        }
    }
}
