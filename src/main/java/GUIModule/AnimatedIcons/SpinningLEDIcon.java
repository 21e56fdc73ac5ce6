/*
 * Draws a round icon: a shaded disc, a ring that grows outward after flash is called, and sixteen
 * rim spokes whose rainbow colors rotate while the icon is on. The color tables and spoke end
 * points are static. The first constructor builds them once, and all instances share them. paint
 * combines these tables with the current clock, so motion appears only as the panel is repainted.
 */
package GUIModule.AnimatedIcons;

import GUIModule.ColorGradient;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

public class SpinningLEDIcon extends JPanel {
    private static final long serialVersionUID = 1L;
    private static final int RADIUS = 16;

    // static fields, cached variables:
    // --------------------------------
    private static Color[] GRAYSCALES = new Color[256];
    private static Color[] RAINBOWS = new Color[256];
    private static final int LED_COUNT = 16;
    private static final int[] LED_PXS = new int[LED_COUNT];
    private static final int[] LED_PYS = new int[LED_COUNT];
    private static final int[] LED_QXS = new int[LED_COUNT];
    private static final int[] LED_QYS = new int[LED_COUNT];

    /**
     * Fills 256 gray levels and 256 rainbow samples. For each of the 16 spokes it stores an outer
     * point at radius 15 and an inner point at radius 12 around (16, 16), 22.5 degrees apart. The
     * null test on GRAYSCALES[0] lets later constructors skip all of this.
     */
    private static void loadGlobalVariables() {
        if (GRAYSCALES[0] != null) {
            return; // globals have already been loaded.
        }

        /*
         * Prepare grayscales and rainbows:
         */
        final ColorGradient rainbowGradient = ColorGradient.getRainbowScheme(16);
        for (int i = 0; i < 256; i++) {
            GRAYSCALES[i] = new Color(i, i, i);
            RAINBOWS[i] = new Color(rainbowGradient.getARGB(i / 256d));
        }

        /*
         * Initialize vector line graphics tables:
         */
        final double multiplier = 2d * Math.PI / LED_COUNT;
        final int rMajor = RADIUS - 1;
        final int rMinor = 3 * RADIUS / 4;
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
    private long highlightInitTime;
    private int highlightLevel = 0;
    private boolean isOn;

    // constructor functions & animation updater functions:
    // ----------------------------------------------------
    public SpinningLEDIcon() {
        this.setBackground(Color.DARK_GRAY);
        final int diameter = 2 * RADIUS + 1;
        this.setPreferredSize(new Dimension(diameter, diameter));

        loadGlobalVariables();
    }

    /**
     * Records the flash start time. paint derives the ring from this time, so calling flash again
     * restarts the ring from the centre.
     */
    public void flash() {
        highlightInitTime = System.currentTimeMillis();
        highlightLevel = RADIUS;
    }

    public void setOnOff(boolean value) {
        isOn = value;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);

        /*
         * Outline circle - concentric rings:
         */
        for (int i = 0; i < RADIUS; i++) {
            final int d = 2 * i + 1;
            // Ring i gets gray 64 - i, so the disc shades from 64 at the centre to 49 at the rim.
            g.setColor(GRAYSCALES[64 - i]);
            g.drawOval(RADIUS - i, RADIUS - i, d, d);
        }

        g.setColor(Color.GREEN);
        final long time = System.currentTimeMillis();
        final long shift = time >> 2;

        /*
         * highlight circle:
         */
        highlightLevel = (int) Math.max(0, RADIUS - ((time - highlightInitTime) >> 7));
        if (highlightLevel > 0) {
            final int r = RADIUS - highlightLevel;
            g.setColor(GRAYSCALES[200 - 8 * r]);
            g.drawOval(RADIUS - r, RADIUS - r, 2 * r + 1, 2 * r + 1);
        }

        /*
         * <<< spinning LED's >>>
         */
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < LED_COUNT; i++) {
            // Spokes start 16 palette steps apart, and shift advances them all one step every 4
            // ms, so the colors circle once every 1024 ms. The & 0xFF keeps the index in 0..255
            // after wrapping.
            int rainbowIndex = (256 * i) / LED_COUNT;
            rainbowIndex += shift;
            rainbowIndex &= 0xFF;
            // When the icon is off, the spokes stay dark gray, the same as the background.
            if (isOn) {
                g.setColor(RAINBOWS[rainbowIndex]);
            }
            g.drawLine(LED_PXS[i], LED_PYS[i], LED_QXS[i], LED_QYS[i]);
        }
    }

    // ===================================================================
    // ===================================================================
    // ===================================================================
}
