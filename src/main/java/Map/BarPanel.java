/*
 * Draws a vertical level meter of ten stacked pill-shaped slots and lights the bottom ones
 * according to where the last value falls between a min and a max, coloured from a 64-step rainbow
 * gradient. setMinMax fixes the range, setValue stores a reading and restarts a small expanding
 * ring under the bar, and clear hides the fill until the next value. The ring advances only when
 * something repaints the panel.
 */
package Map;

import GUIModule.ColorGradient;

import Util.UtilMath;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

public class BarPanel extends JPanel {

    private static final long serialVersionUID = 1L;
    
    /**
     * Colour of unlit slots, so the empty meter still shows its ten outlines.
     */
    private static Color EMPTY_COLOR = new Color(32, 32, 32);
    
    /**
     * Pixels kept free under the slots; the ring animation is drawn in this strip.
     */
    private static int marginBottom = 16;

    private double min;
    private double max;
    
    private boolean valueAvailable;
    private double value;
    
    private long lastUpdateTime;
    private int animationLevel;
    
    public BarPanel() {
        setBackground(Color.BLACK);
        setPreferredSize(new Dimension(16, 1));
    }
    
    public void setValue(double value) {
        lastUpdateTime = System.currentTimeMillis();
        valueAvailable = true;
        this.value = value;
        // Restarts the ring at full level; paint then counts it down from the time stored above.
        animationLevel = 16;
    }
    
    public void clear() {
        valueAvailable = false;
    }
    
    public void setMinMax(double min, double max) {
        this.min = min;
        this.max = max;
    }
    
    private static int roundToInt(double x) {
        return (int)Math.round(x);
    }
    
    @Override
    public void paint(Graphics g) {
        ColorGradient gradient = ColorGradient.getRainbowScheme(64);

        super.paint(g);
        
        int w = getWidth();
        int h = getHeight();
        
        int slotCount = 10;
        double slotHeight = ((double)(h - marginBottom)) / slotCount;
        
        g.setColor(EMPTY_COLOR);
        
        Color fullColor = new Color(gradient.getARGB(UtilMath.map(value, min, max, 0, 1)));
        // Slot 0 is the top one, so the loop lights slots from slotCount - 1 - maxFullIndex down
        // to 9: maxFullIndex 0 lights only the bottom slot and 9 lights all ten.
        int maxFullIndex = roundToInt(UtilMath.map(value, min, max, 0, slotCount - 1));
        
        for (int i = 0; i < slotCount; i++) {
            // With no value available every slot uses the empty colour, whatever value still
            // holds.
            Color color = valueAvailable && i >= (slotCount - 1 - maxFullIndex) ? fullColor : EMPTY_COLOR;
            g.setColor(color);
            
            double y = i * slotHeight;
            
            // Each slot is a pill: an oval at each end plus a rectangle between their centres,
            // inset one pixel top and bottom to leave a gap between slots.
            g.fillOval(0, roundToInt(y + 1), roundToInt(slotHeight), roundToInt(slotHeight - 2));
            g.fillOval(roundToInt(w - slotHeight), roundToInt(y + 1), roundToInt(slotHeight), roundToInt(slotHeight - 2));
            g.fillRect(roundToInt(slotHeight / 2), roundToInt(y + 1), roundToInt(w - slotHeight), roundToInt(slotHeight - 2));
        }

        g.setColor(Color.DARK_GRAY);
        
        // Bar line.
        g.drawLine(0, h - marginBottom, w, h - marginBottom);
        g.drawLine(0, h, w, h);

        // Circle animation.
        if (animationLevel > 0) {
            // Shifting elapsed milliseconds right by 4 divides by 16, so the level drops one step
            // every 16 ms and reaches 0 about 256 ms after setValue.
            animationLevel = (int)Math.max(0, 16 - ((System.currentTimeMillis() - lastUpdateTime) >> 4));
            
            // The radius grows from 0 to 16 as the level falls, with the ring centred horizontally
            // and w/2 below the bar line.
            int r = 16 - animationLevel;
            
            g.setColor(Color.GRAY);
            g.drawOval(w / 2 - r, h - marginBottom + w / 2 - r, 1 + r * 2, 1 + r * 2);
        }
    }
    
}
