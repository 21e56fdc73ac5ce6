/*
 * Draws a small static satellite: two gridded solar wings on either side of a gray body. While the
 * icon is on, green ripples appear under the mast, and a red cross covers everything when the icon
 * is marked unavailable. The two setters only store flags. paint reads them, calls drawWing once
 * per wing and then drawBody, so flag changes and ripple motion show only when something repaints
 * the panel.
 */
package GUIModule.AnimatedIcons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class SatelliteIcon extends JPanel {
    private static final long serialVersionUID = 1L;

    private static final int RADIUS = 16;
    private boolean isAvailable = true;
    private boolean isOn;

    // constructor & member functions:
    // -------------------------------
    public SatelliteIcon() {
        this.setBackground(Color.DARK_GRAY);
        // The icon is 33 x 33 pixels, so the centre pixel at (16, 16) has 16 pixels on each side.
        final int diameter = 2 * RADIUS + 1;
        this.setPreferredSize(new Dimension(diameter, diameter));
    }

    public void setOnOff(boolean value) {
        isOn = value;
    }

    public void setAvailable(boolean value) {
        isAvailable = value;
    }

    // drawing helpers:
    // ----------------

    private static final Color COLOR_WINGS = new Color(0, 0, 64);
    private static final Color COLOR_GRID = new Color(64, 64, 0);

    /**
     * Fills an 8 x 24 wing at (x, y) and scores it with dark gray lines every 3 pixels. It then
     * overdraws a coarser grid: vertical lines at offsets 0, 4 and 8, and horizontal lines every 6
     * pixels.
     */
    private void drawWing(final Graphics g, final int x, final int y) {

        final int wingWidth = 8;
        final int wingHeight = 24;

        g.setColor(COLOR_WINGS);
        g.fillRect(x, y, wingWidth, wingHeight);

        g.setColor(Color.DARK_GRAY);
        for (int j = 0; j <= 8; j++) {
            final int yOffset = wingHeight * j / 8;
            g.drawLine(x, y + yOffset, x + wingWidth, y + yOffset);
        }

        g.setColor(COLOR_GRID);
        for (int i = 0; i <= 2; i++) {
            final int xOffset = wingWidth * i / 2;
            g.drawLine(x + xOffset, y, x + xOffset, y + wingHeight);
        }
        for (int j = 0; j <= 4; j++) {
            final int yOffset = wingHeight * j / 4;
            g.drawLine(x, y + yOffset, x + wingWidth, y + yOffset);
        }
    }

    private static Color[] GREENS = { //
            new Color(0, 165, 0), //
            new Color(0, 195, 0), //
            new Color(0, 225, 0), //
            new Color(0, 255, 0) //
    };

    private void drawBody(final Graphics g, final int x, final int y) {
        g.setColor(Color.GRAY);
        g.fillPolygon(//
                new int[] { x - 4, x, x + 4 }, //
                new int[] { y + 4, y, y + 4 }, //
                3);
        g.setColor(Color.GRAY);
        g.fillRect(x - 8, y - 0, 16, 1);
        if (isOn) {
            /*
             * Draw ripples:
             */
            final long time = System.currentTimeMillis();
            // Rings are painted from the outermost (i = 3) inward, and GREENS[3 - i] makes the
            // outer ring darkest and the inner ring brightest.
            for (int i = 3; i >= 0; i--) {
                g.setColor(GREENS[3 - i]);
                // Ring i sits i * 4 pixels below the mast foot, plus a term from (time >> 4) % 16
                // / 4 that steps every 16 ms with a 256 ms period. For example, i = 2 with a term
                // of 1 gives r = 9: an oval at x - 13, y + 17, 26 wide and 2 high.
                final int r = i * 16 / 4 + (int) (time >> 4) % 16 / 4;
                g.drawOval(x - 4 - r, y + 8 + r, 8 + 2 * r, 2);
            }
        }
        // The hub, mast and tip are drawn after the ripples so they stay on top of them.
        g.setColor(Color.GRAY);
        g.fillRect(x - 2, y - 1, 4, 2);
        g.setColor(Color.LIGHT_GRAY);
        g.fillRect(x - 0, y + 4, 1, 4);
        g.setColor(Color.GRAY);
        g.fillOval(x - 1, y + 8 - 1, 2, 2);

        // The cross runs corner to corner over the whole 33 x 33 icon, whatever x and y were
        // passed in.
        if (!isAvailable) {
            ((Graphics2D) g).setStroke(new BasicStroke(3));
            g.setColor(Color.RED.darker());
            g.drawLine(0, 0, 33, 33);
            g.drawLine(33, 0, 0, 33);
        }
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);

        // The wings cover x 4 to 12 and 20 to 28, on either side of the body drawn at (16, 16).
        drawWing(g, 4, 4);
        drawWing(g, 20, 4);

        drawBody(g, 16, 16);
    }

    // ================================================================
    // ================================================================
    // ================================================================
}
