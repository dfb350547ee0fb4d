/*
 * Gives the icon subclasses a 24 by 24 default size that setDimension replaces, and a paintIcon
 * that draws nothing, so they only take up space.
 */
package no.syvelor.client.svg;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import org.pushingpixels.neon.icon.ResizableIcon;

/**
 * Placeholder for missing art: a blank icon of the size set.
 */
abstract class PlaceholderIcon implements ResizableIcon
{
	int width = 24;
	int height = 24;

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
	}
}
