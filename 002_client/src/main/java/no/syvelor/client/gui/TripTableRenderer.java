/*
 * Draws each timetable cell as a fresh HTML label in the frame's table font, colored by the
 * frame's dark-mode flag. A cell holding a stop object gets an icon chosen from the stop's state
 * and sized to the frame's row height. Any other value is shown as text with left padding.
 */
package no.syvelor.client.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

import no.syvelor.client.entities.TripStopInformation;
import no.syvelor.client.svg.TrafficPortCallArrive;
import no.syvelor.client.svg.TrafficPortCallDepart;
import no.syvelor.client.svg.TrafficPortCallPass;
import no.syvelor.client.svg.TrafficPortCallStop;

import org.pushingpixels.neon.icon.ResizableIcon;

public class TripTableRenderer extends DefaultTableCellRenderer
{
    public TripTableRenderer() {
        super();
    }

    @Override
    public Component getTableCellRendererComponent(
    JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // A new label is built on every call rather than reusing this renderer. The alignment
        // passed here is replaced on the next line, so every cell ends up left-aligned.
        JLabel c = new JLabel(value.toString(), value instanceof TripStopInformation ? JLabel.LEFT : JLabel.RIGHT);
        c.setVerticalAlignment(JLabel.CENTER);
        c.setHorizontalAlignment(JLabel.LEFT);
        c.setOpaque(true);
        c.setBorder(new EmptyBorder(0, 4, 0, 0));

        if(PublicationsFrame.DARK_MODE){
            // Dark mode
            c.setBackground(Color.BLACK);
            c.setForeground(Color.WHITE);
        } else {
            // Light mode
            c.setBackground(Color.WHITE);
            c.setForeground(new Color(24, 28, 86));
        }

        // The border set above is swapped per branch: stop cells get 4 px on the right, text cells
        // 4 px on the left.
        if (value instanceof TripStopInformation) {
            // TripStopInformation here
            int iconSize = PublicationsFrame.getInstance().tableRowHeight;
            TripStopInformation stop = (TripStopInformation) value;
            c.setBorder(new EmptyBorder(0, 0, 0, 4));
            ResizableIcon icon = new TrafficPortCallStop();
            // Icons are chosen by priority. A cancelled stop always gets the pass icon, even if it
            // is first or last, and a stop that is both first and last gets the arrive icon.
            if (stop.isCancelled()) {
                icon = new TrafficPortCallPass();
            } else if (stop.isLast()) {
                icon = new TrafficPortCallArrive();
            } else if (stop.isFirst()) {
                icon = new TrafficPortCallDepart();
            } // else icon is satisfactory

            // The square icon's edge equals the row height, so the icon fills the row vertically.
            icon.setDimension(new Dimension(iconSize,iconSize));

            c.setIcon(icon);
        } else {
            // String here
            c.setBorder(new EmptyBorder(0, 4, 0, 0));
        }

        // Both branches wrap the text in html tags, which makes the label render it as HTML
        // markup.
        if (row == 0) {
            c.setText("<html>"+c.getText()+"</html>");
        } else {
            c.setText("<html>"+c.getText()+"</html>");
        }

        c.setFont(PublicationsFrame.getInstance().tableFont);
        return c;
    }
}
