package no.syvelor.client.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * The news ticker. The messages run from right to left in a loop, each as its bold title and its
 * text. As a message comes into view from the right, the frame is told, so it can show the
 * message's image.
 */
public class MarqueePanel extends JPanel implements ActionListener {

    private final Timer timer = new Timer(1000, this);
    private int scrollAmount = 1;
    private int preferredWidth = -1;
    private ArrayList<TickerMessage> messages = new ArrayList<>();
    /**
     * x of the first message's left edge; it starts at the right edge and decreases.
     */
    private int offset = -1;
    /**
     * Index of the last message that came into view in this round.
     */
    private int shown = -1;

    public MarqueePanel() {
        setBackground(Color.WHITE);
        setFont(new Font("Arial", Font.PLAIN, 16));
    }

    /**
     * Steps a second.
     */
    public void setScrollFrequency(int frequency) {
        timer.setDelay(1000 / Math.max(1, frequency));
    }

    /**
     * Pixels a step.
     */
    public void setScrollAmount(int amount) {
        this.scrollAmount = amount;
    }

    public void startScrolling() {
        timer.start();
    }

    public void stopScrolling() {
        timer.stop();
    }

    /**
     * Replaces the messages and starts them again from the right edge.
     */
    public void setMessages(ArrayList<TickerMessage> messages) {
        this.messages = new ArrayList<>(messages);
        offset = getWidth();
        shown = -1;
        repaint();
    }

    public void setFontSize(int size) {
        setFont(getFont().deriveFont((float) size));
    }

    public void setPreferredWidth(int preferredWidth) {
        this.preferredWidth = preferredWidth;
        revalidate();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        return preferredWidth < 0 ? d : new Dimension(preferredWidth, d.height);
    }

    private String textOf(TickerMessage m) {
        return m.getText() == null ? "" : " " + m.getText();
    }

    private int widthOf(TickerMessage m) {
        FontMetrics bold = getFontMetrics(getFont().deriveFont(Font.BOLD));
        return bold.stringWidth(m.getTitle()) + getFontMetrics(getFont()).stringWidth(textOf(m));
    }

    private int gap() {
        return getFont().getSize() * 3;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (messages.isEmpty()) {
            return;
        }
        offset -= scrollAmount;
        int x = offset;
        int entered = -1;
        for (int i = 0; i < messages.size(); i++) {
            if (x <= getWidth()) {
                entered = i;
            }
            x += widthOf(messages.get(i)) + gap();
        }
        if (x < 0) {
            // The last message has left the panel: the next round starts at the right edge.
            offset = getWidth();
            shown = -1;
            entered = 0;
        }
        if (entered > shown) {
            shown = entered;
            PublicationsFrame.getInstance().fireTickerImageChange(messages.get(entered));
        }
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        Font bold = getFont().deriveFont(Font.BOLD);
        FontMetrics fm = g2.getFontMetrics(getFont());
        int y = (getHeight() + fm.getAscent() - fm.getDescent()) / 2;
        Color text = PublicationsFrame.DARK_MODE ? Color.WHITE : new Color(24, 28, 86);
        int x = offset;
        for (TickerMessage m : messages) {
            g2.setFont(bold);
            // Service messages stand out in red.
            g2.setColor(m.isServiceMessage() ? new Color(200, 30, 30) : text);
            g2.drawString(m.getTitle(), x, y);
            int titleWidth = g2.getFontMetrics().stringWidth(m.getTitle());
            g2.setFont(getFont());
            g2.setColor(text);
            g2.drawString(textOf(m), x + titleWidth, y);
            x += widthOf(m) + gap();
        }
    }
}
