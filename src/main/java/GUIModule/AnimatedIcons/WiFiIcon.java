/*
 * Draws a Wi-Fi fan: four thick concentric circles centred low in the icon, then
 * background-colored shapes that trim them to a wedge opening upward. When on, the circles cycle
 * through four green shades if the connection is stable, or four yellow shades if not, stepping
 * with the clock. When off, they are all dark red. The setters only store flags that paint reads
 * on each repaint. Static gray and rainbow tables and 32 spoke end points are built once by the
 * first constructor and shared by all instances.
 */
package GUIModule.AnimatedIcons;

import GUIModule.ColorGradient;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.JPanel;

public class WiFiIcon extends JPanel {
    private static final long serialVersionUID = 1L;
    private static final int RADIUS = 16;

    // static fields, cached variables:
    // --------------------------------
    private static Color[] GRAYSCALES = new Color[256];
    private static Color[] RAINBOWS = new Color[256];
    private static final int LED_COUNT = 32;
    private static final int[] LED_PXS = new int[LED_COUNT];
    private static final int[] LED_PYS = new int[LED_COUNT];
    private static final int[] LED_QXS = new int[LED_COUNT];
    private static final int[] LED_QYS = new int[LED_COUNT];

    /**
     * GRAYSCALES[0] doubles as the loaded flag. Each table is filled in one pass: 256 colors each,
     * and 32 point pairs at radii 15 and 14 about (16, 16), 11.25 degrees apart.
     */
    private static void loadGlobalVariables() {
        if (GRAYSCALES[0] != null) {
            return; // if a color is loaded into the array, all the colors should have been loaded.
        }

        /*
         * Prepare grayscales and rainbows:
         */
        final ColorGradient rainbow = ColorGradient.getRainbowScheme(16);
        for (int i = 0; i < 256; i++) {
            GRAYSCALES[i] = new Color(i, i, i);
            RAINBOWS[i] = new Color(rainbow.getARGB(i / 256d));
        }

        /*
         * Initialize vector line graphics tables:
         */
        final double multiplier = 2d * Math.PI / LED_COUNT;
        final int rMajor = RADIUS - 1;
        final int rMinor = RADIUS - 2;
        for (int i = 0; i < LED_COUNT; i++) {
            final double c = Math.cos(i * multiplier);
            final double s = Math.sin(i * multiplier);
            LED_PXS[i] = (int) (RADIUS + rMajor * c);
            LED_PYS[i] = (int) (RADIUS + rMajor * s);
            LED_QXS[i] = (int) (RADIUS + rMinor * c);
            LED_QYS[i] = (int) (RADIUS + rMinor * s);
        }
    }

    // instance fields:
    // ----------------
    private boolean isOn;
    private boolean isStable;

    // constructor functions & animation updater functions:
    // ----------------------------------------------------
    public WiFiIcon() {
        setBackground(Color.DARK_GRAY);
        final int diameter = 2 * RADIUS + 1;
        setPreferredSize(new Dimension(diameter, diameter));

        loadGlobalVariables();
    }

    public void setOnOff(boolean value) {
        isOn = value;
    }

    public void setConnectionStable(boolean value) {
        isStable = value;
    }

    private static Color DARK_RED = new Color(128, 0, 0);
    private static Color[] GREENS = { //
            new Color(0, 165, 0), //
            new Color(0, 195, 0), //
            new Color(0, 225, 0), //
            new Color(0, 255, 0) //
    };
    private static Color[] YELLOWS = { //
            new Color(165, 165, 0), //
            new Color(195, 195, 0), //
            new Color(225, 225, 0), //
            new Color(255, 255, 0) //
    };

    @Override
    public void paint(Graphics g) {
        super.paint(g);

        /*
         * Draw WiFi fans:
         */
        final Graphics2D g2 = (Graphics2D) g;
        // The incoming stroke is saved here and put back after the circles, so the caller's
        // graphics context keeps its stroke.
        final Stroke originalStroke = g2.getStroke();
        g2.setStroke(new BasicStroke(3));
        final long time = System.currentTimeMillis();

        /*
         * The fans:
         */
        g.setColor(DARK_RED);
        for (int i = 0; i < 4; i++) {

            // The diameters are 8, 16, 24 and 32, all centred at (16, 24). The largest spans y 8
            // to 40, so it runs past the 33-pixel panel.
            final int sectorRadius = (i + 1) * RADIUS / 2;

            if (isOn) {
                // Ring i takes shade (i + time / 256 ms) % 4. Every 256 ms each ring takes the
                // shade its outer neighbour had, so the brightest shade (index 3) moves inward one
                // ring per step.
                final int colorWheelIndex = (int) ((i + (time >> 8)) % 4);
                g.setColor(isStable ? GREENS[colorWheelIndex] : YELLOWS[colorWheelIndex]);
            }

            g.drawOval(RADIUS - sectorRadius / 2, 3 * RADIUS / 2 - sectorRadius / 2, sectorRadius, sectorRadius);
        }
        g2.setStroke(originalStroke);

        /*
         * The face, this is to make sure no fan bit can be drawn outside the upper sector.
         */
        g.setColor(getBackground());
        // Both triangles start at the bottom centre (16, 32) and reach up to y = 14 at the left
        // and right edges. The first rectangle covers the rows from y = 30 down, and the second
        // covers the strip from x = 30. What remains is a V-shaped wedge above the bottom centre.
        g.fillPolygon(new int[] { RADIUS,RADIUS * 2, RADIUS * 2 }, new int[] { RADIUS * 2, RADIUS * 2, RADIUS - 2 },
                3);
        g.fillPolygon(new int[] { RADIUS, 0, 0 }, new int[] { RADIUS * 2, RADIUS * 2, RADIUS - 2 },
                3);
        g.fillRect(0, 2 * RADIUS - 2, RADIUS * 2, RADIUS / 2);
        g.fillRect(2 * RADIUS - 2, 0, RADIUS * 2, RADIUS * 2);

    }

    // ===================================================================
    // ===================================================================
    // ===================================================================
}
